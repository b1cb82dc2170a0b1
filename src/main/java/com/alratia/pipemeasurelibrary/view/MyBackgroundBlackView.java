/*
 * A plain view that consumes every touch event, so touches that land on it never reach the views
 * beneath it. It draws nothing and keeps no state of its own.
 */
package com.alratia.pipemeasurelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyBackgroundBlackView extends View {
    public MyBackgroundBlackView(Context context) {
        super(context);
    }

    public MyBackgroundBlackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBackgroundBlackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action, including down, claims the whole gesture.
        return true;
    }

}
