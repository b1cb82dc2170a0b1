/*
 * Lets the user pick an opaque color and reports it when the dialog closes. doAfterCreateDialog
 * seeds the picker with defaultColor and subscribes an observer that paints the preview container
 * and records the latest color in mColor. doOnDismiss then pushes mColor into the activity-scoped
 * SoundColorModel and to the optional listener. setDefaultColor only has an effect if it is called
 * before doAfterCreateDialog runs.
 */
package com.alratia.robot.ui.dialogs;

import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import com.alratia.R;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.model.SoundColorModel;

import java.util.Locale;

import top.defaults.colorpicker.ColorObserver;
import top.defaults.colorpicker.ColorPickerView;

public class MyColorPicker extends BaseDialogFragment {

    ColorPickerView colorPicker;

    RelativeLayout colorContain;

    private OnColorResultListener onColorResultListener;

    private SoundColorModel soundColorModel;

    /**
     * Holds the last color the observer reported; it stays 0 until the observer fires.
     */
    private int mColor;

    private int defaultColor = Color.WHITE;

    @Override
    protected int getLayout() {
        return R.layout.dialog_colorpicker;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected float setWidthScale() {
        return 0.4f;
    }

    @Override
    protected float setHeightScale() {
        return 0.55f;
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
    }

    @Override
    protected void doAfterCreateDialog() {
        colorPicker = getRootView().findViewById(R.id.colorPicker);
        colorContain = getRootView().findViewById(R.id.colorContain);
        // Scoping the model to the activity lets other screens of the same activity observe the
        // chosen color.
        soundColorModel = new ViewModelProvider(requireActivity()).get(SoundColorModel.class);

        colorPicker.setEnabledAlpha(false);
        colorPicker.setInitialColor(defaultColor);
        colorPicker.setEnabledBrightness(true);
        colorPicker.subscribe(new ColorObserver() {
            @Override
            public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                colorContain.setBackgroundColor(color);
                Log.e("asfslfdksdlfksl", "onColor: "+colorHex(color) );
                mColor = color;
            }
        });
    }

    /**
     * Formats the color as 0xAARRGGBB with two hex digits per channel, so opaque red gives
     * 0xFFFF0000.
     */
    private String colorHex(int color) {

        return String.format(Locale.getDefault(), "0x%02X%02X%02X%02X", Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));

    }


    @Override
    protected void doOnDismiss() {
        // The model is only set once doAfterCreateDialog has run, so the listener is also skipped
        // if the dialog closes before that.
        if (soundColorModel != null) {
            soundColorModel.setColorLiveData(mColor);
            if (onColorResultListener != null) {
                onColorResultListener.color(mColor);
            }

        }
    }

    public void setOnColorResultListener(OnColorResultListener onColorResultListener) {
        this.onColorResultListener = onColorResultListener;
    }

    public interface OnColorResultListener {
        void color(int color);
    }
}
