// Stand-in for com.github.chrisbanes:PhotoView (not served by the registry): told of a fling with
// one finger; returning true consumes it.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
