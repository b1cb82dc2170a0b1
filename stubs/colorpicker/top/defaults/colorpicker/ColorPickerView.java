// Stand-in for top.defaults.colorpicker.ColorPickerView (ColorPicker library, not served by the registry):
// a hue/saturation wheel; a touch picks the colour under the finger and tells the subscribed observers.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bare View that draws only a hue wheel, unlike the library's ColorPickerView, a LinearLayout
 * that also holds brightness and alpha sliders which setEnabledBrightness and setEnabledAlpha add
 * or remove; here those calls only store flags.
 */
public class ColorPickerView extends View {
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private boolean alphaEnabled = true;
    private boolean brightnessEnabled = true;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color) {
        this.color = alphaEnabled ? color : (color | 0xFF000000);
        invalidate();
    }

    public void setEnabledAlpha(boolean enabled) {
        alphaEnabled = enabled;
    }

    public void setEnabledBrightness(boolean enabled) {
        brightnessEnabled = enabled;
    }

    public int getColor() {
        return color;
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    public void unsubscribe(ColorObserver observer) {
        observers.remove(observer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        if (r <= 0) return;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        paint.setShader(new SweepGradient(cx, cy, hues, null));
        canvas.drawCircle(cx, cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        if (r <= 0) return false;
        float dx = event.getX() - cx, dy = event.getY() - cy;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) hue += 360f;
        float sat = Math.min(1f, (float) Math.hypot(dx, dy) / r);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float value = brightnessEnabled ? hsv[2] : 1f;
        if (value == 0f) value = 1f;
        color = Color.HSVToColor(alphaEnabled ? Color.alpha(color) : 0xFF, new float[]{hue, sat, value});
        for (ColorObserver o : new ArrayList<>(observers)) {
            o.onColor(color, true, true);
        }
        invalidate();
        return true;
    }
}
