// Stand-in for com.github.chrisbanes:PhotoView (not served by the registry): keeps the scale and
// the pan of a PhotoView and turns touches into them (drag pans, double tap cycles the scales,
// a fling goes to the OnSingleFlingListener).
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    private final ImageView view;
    private final Matrix base = new Matrix();
    private final Matrix supp = new Matrix();
    final GestureDetector detector;
    OnSingleFlingListener flingListener;
    float minScale = 1f;
    float midScale = 1.75f;
    float maxScale = 3f;
    float scale = 1f;

    PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        detector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans have no bounds, so the image can be dragged out of the view, unlike
                // PhotoView, which holds it to the edges.
                supp.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return flingListener != null && flingListener.onFling(e1, e2, vx, vy);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float next = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
                setScale(next, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /** Fits the drawable into the view (centred) and applies the current scale. */
    void update() {
        Drawable d = view.getDrawable();
        // The zoom and pan kept in supp and scale survive a new image or a new size, unlike
        // PhotoView, which resets them.
        base.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && view.getWidth() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    void setScale(float newScale, float focalX, float focalY) {
        if (newScale < minScale || newScale > maxScale) {
            throw new IllegalArgumentException("Scale must be within the range of minScale and maxScale");
        }
        supp.postScale(newScale / scale, newScale / scale, focalX, focalY);
        scale = newScale;
        apply();
    }

    private void apply() {
        Matrix m = new Matrix(base);
        m.postConcat(supp);
        view.setImageMatrix(m);
    }

    RectF getDisplayRect() {
        Drawable d = view.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }
}
