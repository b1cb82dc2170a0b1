/*
 * An ImageView that paints a red anti-aliased circle of radius 10, centred at (15, 15), on top of
 * its image. getRadius exposes that radius to callers.
 */
package com.alratia.pipemeasurelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	private int lastX, lastY;
	private int x = 15, y = 15, radius = 10; 
	private Paint paint;
	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public int getRadius() {
		return radius;
	}

	@Override  
    protected void onDraw(Canvas canvas) {  
        // The image is drawn first, so the circle appears over it.
        super.onDraw(canvas);  
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        canvas.drawCircle(x, y, radius, paint);
    }  
}
