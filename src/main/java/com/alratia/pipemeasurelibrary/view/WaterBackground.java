/*
 * Draws measurement overlays on a pipe background image: outlined circles, a closed water-line
 * outline, a filled loss-area circle when no water line is set, and a text label at the top right.
 * Every input coordinate is in background-image pixels and is scaled to the view by
 * width/bPicWidth and height/bPicHeight, so setBPicSize must supply nonzero sizes before data is
 * drawn. updateCircleImage stores the shapes and calls postInvalidate, which schedules onDraw and
 * may be called off the UI thread; onDraw then reads the stored fields.
 */
package com.alratia.pipemeasurelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alratia.pipemeasurelibrary.bean.Point2F;
import com.alratia.pipemeasurelibrary.bean.Point2d;

import java.util.Vector;

/**
 * 管道检测的背景和水位检测的矢量图
 */
public class WaterBackground extends View {
    /**
     * Refreshed from getWidth and getHeight at each onDraw, though the drawing code calls those
     * getters directly.
     */
    private int mWidth;
    private int mHeight;

    private String measureText;//测量长度

    private Paint mPaint;
    private Paint mPaintText;
    private static final int RING_WIDTH = 3;

    private final String TAG = "WaterBackground";


    /**
     * Circles in image pixels, each drawn as a yellow outline; null skips them.
     */
    private Vector<Point2F> circleBacks;

    /**
     * Water-line points in image pixels; when non-null it needs at least four entries, and its
     * presence suppresses the loss-area circle.
     */
    private Vector<Point2d> waterLines;

    /**
     * Loss-area circle in image pixels, drawn only when waterLines is null.
     */
    private Point2F point2F;

    private int bPicHeight;//校准点数据值跟bPic的比例


    private float panddingTop;//就需要用这个 偏移量，将原始图片底部多出来的白边去除
    private float panddingLeft;
    private float measageFitWidthPX;
    private float measageFitHeightPX;

    private int bPicWidth;

    public WaterBackground(Context context) {
        super(context);
        initPaint();
    }

    public WaterBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置背景图片的尺寸
     *
     * @param bPicWidth
     * @param bPicHeight
     */
    public void setBPicSize(int bPicWidth, int bPicHeight) {
        // These two values divide every coordinate and radius scaled in onDraw and
        // drowLossAreaCircle.
        this.bPicHeight = bPicHeight;
        this.bPicWidth = bPicWidth;
    }

    /**
     * Init paint
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.YELLOW);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setColor(Color.RED);
        mPaintText.setTextSize(40);
        mPaintText.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recreating the paints each frame resets mPaint to yellow, undoing the red set for the
        // water line in the previous draw.
        initPaint();
        mWidth = getWidth();
        mHeight = getHeight();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(RING_WIDTH);
        if (measureText != null) {
            float measureText1 = mPaintText.measureText(measureText);
            // Right-aligns the label with a 10 px margin, baseline at y = 100.
            canvas.drawText(measureText, getWidth() - measureText1 - 10, 100, mPaintText);
        }

        if (circleBacks != null) {
            for (int i = 0; i < circleBacks.size(); i++) {
                double left = circleBacks.get(i).getX();
                // The int cast drops the fraction of y before scaling, e.g. 12.7 becomes 12, while
                // x and r keep theirs.
                float top = (int) circleBacks.get(i).getY();
                double radis = circleBacks.get(i).getR();
                Log.e("panddingLeft", "  " + panddingLeft);
                // Example: x = 500 in a 1000 px wide image on a 600 px wide view gives 300.
                left = left * getWidth() / bPicWidth;
                top = top * getHeight() / bPicHeight;
                // The radius scales by the width ratio only, so circles stay round even if view
                // and image aspect ratios differ.
                radis = radis * getWidth() / bPicWidth;

                Log.e("WaterBackground", "onDraw: " + left + " " + top + " " + radis);
                canvas.drawCircle((float) left, top, (float) radis, mPaint);
            }
        }

        if (waterLines != null) {
            // Set after the circles are drawn, so only the water line is red.
            mPaint.setColor(Color.RED);
            Path path = new Path();
            double x = waterLines.get(0).getX();
            double y = waterLines.get(0).getY();
            x = x * getWidth() / bPicWidth;
            y = y * getHeight() / bPicHeight;
            // The loop starts at i = 0, so its first lineTo repeats this point; at i = 2 it reads
            // index 3, so fewer than four points throws.
            path.moveTo((float) x, (float) y);

            // 第3、4个点交换顺序连接，使路径闭合成四边形
            for (int i = 0; i < waterLines.size(); i++) {
                float x1;
                float y1;
                if (i == 2) {
                    // Loop points are truncated to int before scaling, unlike point 0 above, which
                    // keeps its fraction.
                    x1 = (int) waterLines.get(3).getX();
                    y1 = (int) waterLines.get(3).getY();
                } else if (i == 3) {
                    x1 = (int) waterLines.get(2).getX();
                    y1 = (int) waterLines.get(2).getY();
                } else {
                    x1 = (int) waterLines.get(i).getX();
                    y1 = (int) waterLines.get(i).getY();
                }
                x1 = x1 * getWidth() / bPicWidth;
                y1 = y1 * getHeight() / bPicHeight;
                path.lineTo(x1, y1);
            }
            // Closes the outline back to point 0; mPaint is in STROKE style, so only the edges are
            // drawn.
            path.lineTo((float) x, (float) y);
            canvas.drawPath(path, mPaint);
        }

        // The water line and the loss-area circle are never both drawn; a null point2F draws
        // neither here.
        if (waterLines == null) {
            drowLossAreaCircle(canvas, point2F);
        }

    }

    /**
     * 画中心的百分比
     *
     * @param canvas
     */
    private void drowText(Canvas canvas) {
        // The percent is the share of the first circle's diameter below water-line point 0: circle
        // y 100, r 50 gives a top of 50; a water line at y 75 leaves 25 above, so (1 − 25/100) ×
        // 100 = 75%. Needs a non-null circleBacks with an entry and two water-line points.
        if (waterLines != null) {
            int centerTextW = (int) ((waterLines.get(0).getX() + waterLines.get(1).getX()) / 2);

            int centerTextH = (int) ((waterLines.get(0).getY() + waterLines.get(1).getY()) / 2);
            double top_Area = (circleBacks.get(0).getY() - circleBacks.get(0).getR());
            double radiusTop = (waterLines.get(0).getY() - top_Area);
            double resultP = (1.0 - (radiusTop / (circleBacks.get(0).getR() * 2))) * 100.0;
            String percent = Math.round(resultP) + "%";
            Log.e("centerTextH", "onDraw: " + waterLines.get(0).getY() + "     " + percent);
            String centerPercent = "水位高度:" + percent;
            float centerPercentMeasureText = mPaintText.measureText(centerPercent);


            // Centres the label horizontally on the midpoint of water-line points 0 and 1, 50 px
            // below it.
            canvas.drawText(centerPercent, centerTextW - centerPercentMeasureText / 2, centerTextH + 50, mPaintText);
        }


    }


    /**
     * 画  损失角的圆
     *
     * @param canvas
     * @param point2F
     */
    private void drowLossAreaCircle(Canvas canvas, Point2F point2F) {
        // Scales centre and radius like the circles in onDraw, but keeps the fractional y.
        if (point2F != null) {
            double left = point2F.getX();
            double top = point2F.getY();
            double radis = point2F.getR();//原始圆的半径
            Log.e("drowLossAreaCircle", left + "  " + panddingLeft);
            Log.e("drowLossAreaCircle", top + "  " + panddingTop);
            left = left * getWidth() / bPicWidth;
            top = top * getHeight() / bPicHeight;
            radis = radis * getWidth() / bPicWidth;
            // A new Paint defaults to FILL, so the first drawCircle fills with the translucent
            // colour and the second outlines the same circle with a 2 px stroke.
            Paint p = new Paint();
            p.setAntiAlias(true);// 设置画笔的锯齿效果
            p.setColor(Color.parseColor("#4433b5e5"));// 蓝色实心
            canvas.drawCircle((float) left, (float) top, (float) radis, p);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(getResources().getColor(android.R.color.holo_blue_dark));//蓝色边框
            p.setStrokeWidth(2);
            canvas.drawCircle((float) left, (float) top, (float) radis, p);//画圆圈
        }
    }

    /**
     * 更新 圆数据 和 水位线的位置
     *
     * @param measureText
     */
    public void updateCircleImage(Vector<Point2F> circles, Vector<Point2d> lines, Point2F circle, String measureText) {
        // Stores the caller's Vector references, so later changes to them appear on the next
        // redraw.
        this.circleBacks = circles;
        this.waterLines = lines;
        this.point2F = circle;
        this.measureText = measureText;
        postInvalidate();
    }

    /**
     * 更新 图片内部边距，图片的底边有一些白边，
     * 需要将 白边区域减去左右各一部分，减去上面一部分，减去下面一部分
     * 避免 坐标计算上出现误差
     *
     * @param panddingPxTop
     * @param panddingPxLeft
     * @param measageFitWidthPX
     * @param measageFitHeightPX
     */
    public void updateCircleImagePandding(float panddingPxTop, float panddingPxLeft,
                                          float measageFitWidthPX, float measageFitHeightPX) {
        // Only stores the values; unlike updateCircleImage it does not request a redraw.
        this.panddingTop = panddingPxTop;
        this.panddingLeft = panddingPxLeft;
        this.measageFitWidthPX = measageFitWidthPX;
        this.measageFitHeightPX = measageFitHeightPX;
    }
}
