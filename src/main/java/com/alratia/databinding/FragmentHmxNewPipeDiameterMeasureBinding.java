/*
 * Declares the typed view fields and the model slot for the new-pipe diameter measuring layout.
 * Static factories inflate or bind R.layout.fragment_hmx_new_pipe_diameter_measure, using
 * DataBindingUtil's default component when none is passed. The concrete subclass implements
 * setModel to store into mModel and trigger a rebind. getModel reads that same field back. The
 * view fields are final and are assigned once, in the constructor.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentHmxNewPipeDiameterMeasureBinding extends ViewDataBinding {

    public final ImageView img2btnClickMeasureCancel;

    public final ImageView img2btnClickMeasureOk;

    public final ImageView imgMeasureEnd;

    public final ImageView imgPic1;

    public final ImageView imgPic2;

    public final ImageView imgPic3;

    public final ImageView imgWaitProgressC;

    public final ProgressBar progressBarWait;

    public final TextView tvWaitProgressbar;

    /**
     * Written only through the subclass's setModel; it may be null, and getModel returns null
     * until a model is set.
     */
    @Bindable
    protected com.alratia.robot.ui.fragments.measure.DiameterMeasureViewModel mModel;

    /**
     * The subclass passes views in exactly this parameter order. _localFieldCount tells the base
     * class how many observable slots to keep for this layout.
     */
    protected FragmentHmxNewPipeDiameterMeasureBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ImageView img2btnClickMeasureCancel,
            ImageView img2btnClickMeasureOk, ImageView imgMeasureEnd, ImageView imgPic1,
            ImageView imgPic2, ImageView imgPic3, ImageView imgWaitProgressC,
            ProgressBar progressBarWait, TextView tvWaitProgressbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.img2btnClickMeasureCancel = img2btnClickMeasureCancel;
        this.img2btnClickMeasureOk = img2btnClickMeasureOk;
        this.imgMeasureEnd = imgMeasureEnd;
        this.imgPic1 = imgPic1;
        this.imgPic2 = imgPic2;
        this.imgPic3 = imgPic3;
        this.imgWaitProgressC = imgWaitProgressC;
        this.progressBarWait = progressBarWait;
        this.tvWaitProgressbar = tvWaitProgressbar;
    }

    /**
     * Implementations must store Model in mModel and schedule a rebind, or the views keep their
     * old state.
     */
    public abstract void setModel(@Nullable com.alratia.robot.ui.fragments.measure.DiameterMeasureViewModel Model);

    @Nullable
    public com.alratia.robot.ui.fragments.measure.DiameterMeasureViewModel getModel() {
        // Returns whatever was last stored, with no copy.
        return mModel;
    }

    @NonNull
    public static FragmentHmxNewPipeDiameterMeasureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the deprecated overload with the default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentHmxNewPipeDiameterMeasureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds because inflateInternal builds the binding registered for this layout id.
        return (FragmentHmxNewPipeDiameterMeasureBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_hmx_new_pipe_diameter_measure, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentHmxNewPipeDiameterMeasureBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the resulting root view is not attached anywhere.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentHmxNewPipeDiameterMeasureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null parent and attachToRoot false, so the caller must add the returned root to
        // a container itself.
        return (FragmentHmxNewPipeDiameterMeasureBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_hmx_new_pipe_diameter_measure, null, false, component);
    }

    public static FragmentHmxNewPipeDiameterMeasureBinding bind(@NonNull View view) {
        // Uses the default component to look up or create the binding for a view already inflated
        // from this layout.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHmxNewPipeDiameterMeasureBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Expects view to come from fragment_hmx_new_pipe_diameter_measure; the base bind resolves
        // the binding for that layout id.
        return (FragmentHmxNewPipeDiameterMeasureBinding)bind(component, view, R.layout.fragment_hmx_new_pipe_diameter_measure);
    }
}
