package com.alratia.robot.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: 0 at the bottom, max at the top. Touches along the height set the
 * progress as a user change.
 */
public class Vertical_seekbar extends AppCompatSeekBar {

    public Vertical_seekbar(Context context) {
        super(context);
    }

    public Vertical_seekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Vertical_seekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        resetThumbView();
    }

    /**
     * Lays the bar out again for its current size, so the thumb is drawn at the current progress
     * (needed after the bar was shown or its progress set while it was not laid out).
     */
    public void resetThumbView() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (getOnSeekBarChangeListenerCompat() != null) {
                    getOnSeekBarChangeListenerCompat().onStartTrackingTouch(this);
                }
                setPressed(true);
                // fall through: the touch point sets the progress at once
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (getOnSeekBarChangeListenerCompat() != null) {
                    getOnSeekBarChangeListenerCompat().onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (getOnSeekBarChangeListenerCompat() != null) {
                    getOnSeekBarChangeListenerCompat().onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private OnSeekBarChangeListener mListener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    private OnSeekBarChangeListener getOnSeekBarChangeListenerCompat() {
        return mListener;
    }

    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (available <= 0) {
            return;
        }
        float fromBottom = getHeight() - getPaddingBottom() - event.getY();
        float scale = Math.max(0f, Math.min(1f, fromBottom / available));
        int progress = Math.round(getMin() + scale * (getMax() - getMin()));
        if (progress != getProgress()) {
            // The listener is held back during the plain set (which would report fromUser = false)
            // and told once, as a user change.
            super.setOnSeekBarChangeListener(null);
            super.setProgress(progress);
            super.setOnSeekBarChangeListener(mListener);
            resetThumbView();
            if (mListener != null) {
                mListener.onProgressChanged(this, progress, true);
            }
        }
    }
}
