/*
 * Implements the measurement interface as a lazily created singleton. Almost every call forwards
 * its arguments unchanged to the native-backed handler singleton, fetched again on each call, and
 * returns the handler's result. The int-distance diameter overload widens its argument and reuses
 * the double overload. The area-loss result is logged before it is returned.
 */
package com.alratia.pipemeasurelibrary.main;

import android.graphics.Bitmap;
import android.util.Log;

import com.alratia.pipemeasurelibrary.bean.CalculateCenter;
import com.alratia.pipemeasurelibrary.bean.Point;
import com.alratia.pipemeasurelibrary.bean.Point2F;
import com.alratia.pipemeasurelibrary.bean.Point2d;
import com.alratia.pipemeasurelibrary.handler.PipeHandlerUtil;
import com.alratia.pipemeasurelibrary.impl.PipeMeasureImpl;

import java.util.Vector;

/**
 * PipeMeasure实现
 */
public class PipeMeasureUtil implements PipeMeasureImpl {
    /**
     * Typed as the interface so callers only see the interface's methods; it stays null until the
     * first iniPipeMeasure call.
     */
    private static PipeMeasureImpl instance;

    private PipeMeasureUtil() {
    }

    /**
     * The outer null test skips locking once the instance exists, and the inner test under the
     * class lock stops two threads that both saw null from each building an instance.
     */
    public static PipeMeasureImpl iniPipeMeasure() {
        if (instance == null) {
            synchronized (PipeMeasureUtil.class) {
                if (instance == null) {
                    instance = new PipeMeasureUtil();
                }
            }
        }
        return instance;
    }

    private Bitmap measureBitmap;

    @Override
    public void setMeasureImage(Bitmap measureBitmap) {
        this.measureBitmap = measureBitmap;
    }

    @Override
    public void init() {
    }


    @Override
    public double calibrateCameraView(double mmPix, double mmLen) {
        return PipeHandlerUtil.iniPipeHandler().calibrateCameraView(mmPix, mmLen);
    }

    @Override
    public void initMeasure(String filePath) {
        PipeHandlerUtil.iniPipeHandler().initMeasure(filePath);
    }

    @Override
    public Vector<Point2d> measureWaterLevel(double radius) {
        return PipeHandlerUtil.iniPipeHandler().measureWaterLevel(radius);
    }

    @Override
    public double measurePipeDiameter(Vector<String> vertical, int distance) {
        // The int is widened, so a distance of 250 becomes 250.0, and the double overload does the
        // work.
        return measurePipeDiameter(vertical, (double) (distance));
    }

    /**
     * The vector needs at least three entries; with fewer, Vector.get throws
     * ArrayIndexOutOfBoundsException, and any entries after the third are ignored.
     */
    @Override
    public double measurePipeDiameter(Vector<String> bitmapRGB24, double distance) {
        // 1.垂直激光线 2.水平激光线 3.垂直于水平激光线
        return PipeHandlerUtil.iniPipeHandler().measurePipeDiameter(bitmapRGB24.get(0), bitmapRGB24.get(1), bitmapRGB24.get(2), distance);
    }

    @Override
    public Vector<Point2d> getMeasurePipeDiameterRedPoint() {
        return PipeHandlerUtil.iniPipeHandler().getMeasurePipeDiameterRedPoint();
    }

    @Override
    public double measureCrackLength(Vector<Point> vertical, Vector<Point> level, int centerOffset) {
        // vertical goes to the handler's up parameter and level to down; the int centerOffset is
        // widened to double.
        return PipeHandlerUtil.iniPipeHandler().measureCrackLength(vertical, level, centerOffset);
    }

    @Override
    public CalculateCenter calculateCenter(double width, int split, double angle, int offsetX, int offsetY, double x, double y, double centerOffset) {
        return PipeHandlerUtil.iniPipeHandler().calculateCenter(width, split, angle, offsetX, offsetY, x, y, centerOffset);
    }

    @Override
    public double measureLocalDeformation(Vector<Point> vertPnts, double threshhold) {
        return PipeHandlerUtil.iniPipeHandler().measureLocalDeformation(vertPnts, threshhold);
    }

    @Override
    public double measureAreaLoss(Vector<Point> vertPnts, double radius, double threshhold) {
        double crackLength = PipeHandlerUtil.iniPipeHandler().measureAreaLoss(vertPnts, radius, threshhold);
        // The area-loss value is logged at error level under the tag crackLength and returned
        // unchanged.
        Log.e("crackLength", "0000    " + crackLength);
        return crackLength;
    }

    @Override
    public Vector<Point2F> GenerateGuides(double x, double y, int length, double radius, int dx, int dy, double angle) {
        return PipeHandlerUtil.iniPipeHandler().GenerateGuides(x, y, length, radius, dx, dy, angle);
    }

}
