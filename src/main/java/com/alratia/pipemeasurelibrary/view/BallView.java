/*
 * Draws a red circle of radius 30 that follows touch. Down, move and up events each copy the
 * touch's view-local coordinates into x and y. A redraw is requested only when that point lies
 * inside the display bounds, inset by three-fifths of the radius. onDraw paints the circle at the
 * current x and y, and onMeasure takes whatever size the parent offers.
 */
package com.alratia.pipemeasurelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class BallView extends View {
    /**
     * The circle starts centred at (100, 100) before any touch.
     */
    private int x = 100, y = 100, radius = 30;
    private Paint paint;
    Context context;

    public BallView(Context context) {
        super(context);
        this.context = context;
    }

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint is built on every draw, so colour and anti-aliasing are reset each frame.
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                x = (int) event.getX();
                y = (int) event.getY();
                System.out.println("按下时： x坐标：" + event.getRawX() + " y坐标：" + event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE://移动
                x = (int) event.getX();
                y = (int) event.getY();
                System.out.println("移动时： x坐标：" + event.getRawX() + " y坐标：" + event.getRawY());
                break;
            case MotionEvent.ACTION_UP://抬起
                x = (int) event.getX();
                y = (int) event.getY();
                System.out.println("抬起时： x坐标：" + event.getRawX() + " y坐标：" + event.getRawY());
                break;
            default:
                break;
        }
        //验证小球在布局中的位置坐标范围，如果超出范围，小球将无法拖动
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // These bounds come from the whole default display, not from this view's own size.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // With radius 30 the inset is 30*3/5 = 18, so on a 1080-wide display x must be between 18
        // and 1062. x and y are already updated either way, so the next redraw from another cause
        // shows an out-of-range point.
        if (x >= radius * 3 / 5 && y >= radius * 3 / 5 && x <= width - radius * 3 / 5 && y <= height - radius * 3 / 5) {
            this.postInvalidate();
        }

        // Returning true consumes the down event, which is what makes the later move and up events
        // arrive here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The spec sizes are used whatever the mode, so wrap_content fills all the space the
        // parent allows.
        setMeasuredDimension(specWidth, specHeight);
    }
}
