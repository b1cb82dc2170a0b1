// Stand-in for com.github.chrisbanes:PhotoView (not served by the registry): an ImageView that
// shows its image fitted to the view and scaled by PhotoViewAttacher (pinch-free: scale is set by
// code and by double tap; a drag pans the scaled image).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
        // Unlike PhotoView, nothing here handles a pinch: touches go only to the attacher's
        // gesture detector, so only a double tap or code changes the scale.
        super.setOnTouchListener(attacher);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public float getMinimumScale() {
        return attacher.minScale;
    }

    public void setMinimumScale(float scale) {
        attacher.minScale = scale;
    }

    public float getMediumScale() {
        return attacher.midScale;
    }

    public void setMediumScale(float scale) {
        attacher.midScale = scale;
    }

    public float getMaximumScale() {
        return attacher.maxScale;
    }

    public void setMaximumScale(float scale) {
        attacher.maxScale = scale;
    }

    public float getScale() {
        return attacher.scale;
    }

    public void setScale(float scale) {
        attacher.setScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void setScale(float scale, boolean animate) {
        // The animate flag is ignored and the scale jumps at once, unlike PhotoView, which
        // animates the change.
        attacher.setScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        attacher.setScale(scale, focalX, focalY);
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        attacher.flingListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        attacher.detector.setOnDoubleTapListener(listener);
    }
}
