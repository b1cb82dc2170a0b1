package com.alratia.pipemeasurelibrary.handler;

import com.alratia.pipemeasurelibrary.bean.CalculateCenter;
import com.alratia.pipemeasurelibrary.bean.Point;
import com.alratia.pipemeasurelibrary.bean.Point2F;
import com.alratia.pipemeasurelibrary.bean.Point2d;

import java.util.Vector;

/**
 * JNI 调用
 */
public class PipeHandlerUtil {
    static {
        // Runs once, when the class initialises. If libpipemeasurelibrary cannot be loaded, this
        // throws UnsatisfiedLinkError and no native method below can be called.
        System.loadLibrary("pipemeasurelibrary");
    }

    private static PipeHandlerUtil instance;

    /**
     * Private, so callers must get the shared instance through iniPipeHandler.
     */
    private PipeHandlerUtil() {
    }

    /**
     * Creates the instance on first use, and every later call returns the same object.
     */
    public static PipeHandlerUtil iniPipeHandler() {
        if (instance == null) {
            synchronized (PipeHandlerUtil.class) {
                // Checked again under the lock, so two threads that both passed the outer check
                // still create only one instance.
                if (instance == null) {
                    instance = new PipeHandlerUtil();
                }
            }
        }
        return instance;
    }


    /**
     * 1.相机视界标定.
     *
     * @param mmPix 相机的视界宽度(像素)
     * @param mmLen 相机同等像素的物理真实宽度
     * @return mm 相机的初始化视界物理实际宽度(毫米为单位)
     */
    public native double calibrateCameraView(double mmPix, double mmLen);


    /**
     * 系统初始化
     *
     * @param filePath
     */
    public native void initMeasure(String filePath);

    /**
     * 2.查看水位.
     * 描述：算法会把激光线实际图片与参考线实际图片进行匹配算法,输出结果为激光线在参考线上的水位
     *
     * @param radius 当前管节为圆，radius 为管节半径(毫米为单位)
     * @return 水位点集
     */
    public native Vector<Point2d> measureWaterLevel(double radius);


    /**
     * 3.管节直径测量
     *
     * @param vertical     垂直激光线
     * @param horizontal   水平激光线
     * @param perpendicula 垂直于水平激光线
     * @param distance     准直激光线到水平激光线的间距(毫米为单位)
     * @return double 管节直径(毫米为单位)
     */
    public native double measurePipeDiameter(String vertical, String horizontal, String perpendicula, double distance);

    /**
     * 3-2 管节直径红点
     */
    public native Vector<Point2d> getMeasurePipeDiameterRedPoint();

    /**
     * 4.裂缝检测
     * 说明：所有测量的坐标点为所有裂缝的最左(上)到最右(下)边缘点
     * 描述：中心点到每个坐标点的距离的最远距离为半径
     *
     * @param centerOffset 中心点距离网格中点的距离
     */
    public native double measureCrackLength(Vector<Point> up, Vector<Point> down, double centerOffset);

    /**
     * 5.计算中心点
     *
     * @return 中心点的x，y
     */
    public native CalculateCenter calculateCenter(double width, int split, double angle, int offsetX, int offsetY, double x, double y, double centerOffset);


    /**
     * 局部变形
     *
     * @param vertPnts 待测点集
     * @param radius   当前管节半径(毫米为单位)
     */
    public native double measureLocalDeformation(Vector<Point> vertPnts, double radius);

    /**
     * 面积损失
     * 顶点数据结构体，每个元素为一个顶点坐标，好比用手抠图片对着画
     *
     * @param radius     当前管节半径(毫米为单位)
     * @param threshhold 阈值
     */
    public native double measureAreaLoss(Vector<Point> vertPnts, double radius, double threshhold);

    /**
     * 根据指定的定位点和长度利用规格化互相关方法产生矩形的导向线集合
     *
     * @param x      声呐所在坐标系的点(单像素, x -height,positive)
     * @param y      声呐所在坐标系的点(单像素, y positive width,)
     * @param length 当前管节长度(毫米)
     * @param radius 当前管节半径(毫米为单位)
     * @param dx     与点(x,y)相距的偏移量(单像素)
     * @param dy     与点(x,y)相距偏移量(单像素)
     * @param angle  夹角弧度制(顺时针为正,均以坐标系y轴正方向为基准，right为true.left为false)
     */
    public native Vector<Point2F> GenerateGuides(double x, double y, int length, double radius, int dx, int dy, double angle);
}
