/*
 * Abstract binding for the inclination measurement layout, holding typed references to its views
 * plus a slot for an InclinationMeasurementViewModel. These views include a PipelineGradientView,
 * five switches, two seek bars with text views beside them, layout containers, a reset button, a
 * dismiss image and a tolerance unit label. The static inflate and bind overloads all resolve to
 * R.layout.fragment_inclination_measurement, and the default DataBindingUtil component is used
 * when none is given. The subclass created by those calls implements setModel; getModel only reads
 * the stored field.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel;
import com.alratia.robot.ui.views.PipelineGradientView;

public abstract class FragmentInclinationMeasurementBinding extends ViewDataBinding {

    /**
     * Final like the other view fields: assigned once by the constructor and never replaced
     * afterward.
     */
    public final PipelineGradientView gradientView;

    public final SwitchCompat showCurve;

    public final SwitchCompat showGrid;

    public final SwitchCompat showHeight;

    public final SwitchCompat showPercent;

    public final SwitchCompat showTolerance;

    public final SeekBar slopeHorizontalScale;

    public final TextView slopeHorizontalValue;

    public final LinearLayout slopeOptionsRow;

    public final LinearLayout slopeScaleCard;

    public final LinearLayout slopeScaleControls;

    public final TextView slopeScaleHint;

    public final AppCompatButton slopeScaleReset;

    public final SeekBar slopeVerticalScale;

    public final TextView slopeVerticalValue;

    public final LinearLayout toleranceOffset;

    public final ImageView tv2btnDismiss;

    public final TextView tvToleranceUnit;

    /**
     * Written through the subclass's setModel; null is allowed, and getModel returns null until a
     * model is set.
     */
    @Bindable
    protected InclinationMeasurementViewModel mModel;

    /**
     * The subclass must pass views in exactly this order, since every parameter after
     * _localFieldCount is stored positionally into its field. _localFieldCount sets how many
     * observable slots the base class reserves.
     */
    protected FragmentInclinationMeasurementBinding(Object _bindingComponent, View _root,
            int _localFieldCount, PipelineGradientView gradientView, SwitchCompat showCurve,
            SwitchCompat showGrid, SwitchCompat showHeight, SwitchCompat showPercent,
            SwitchCompat showTolerance, SeekBar slopeHorizontalScale,
            TextView slopeHorizontalValue, LinearLayout slopeOptionsRow,
            LinearLayout slopeScaleCard, LinearLayout slopeScaleControls,
            TextView slopeScaleHint, AppCompatButton slopeScaleReset, SeekBar slopeVerticalScale,
            TextView slopeVerticalValue, LinearLayout toleranceOffset, ImageView tv2btnDismiss,
            TextView tvToleranceUnit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.gradientView = gradientView;
        this.showCurve = showCurve;
        this.showGrid = showGrid;
        this.showHeight = showHeight;
        this.showPercent = showPercent;
        this.showTolerance = showTolerance;
        this.slopeHorizontalScale = slopeHorizontalScale;
        this.slopeHorizontalValue = slopeHorizontalValue;
        this.slopeOptionsRow = slopeOptionsRow;
        this.slopeScaleCard = slopeScaleCard;
        this.slopeScaleControls = slopeScaleControls;
        this.slopeScaleHint = slopeScaleHint;
        this.slopeScaleReset = slopeScaleReset;
        this.slopeVerticalScale = slopeVerticalScale;
        this.slopeVerticalValue = slopeVerticalValue;
        this.toleranceOffset = toleranceOffset;
        this.tv2btnDismiss = tv2btnDismiss;
        this.tvToleranceUnit = tvToleranceUnit;
    }

    /**
     * Implementations must store Model in mModel and request a rebind, otherwise the views keep
     * their previous state.
     */
    public abstract void setModel(@Nullable InclinationMeasurementViewModel Model);

    @Nullable
    public InclinationMeasurementViewModel getModel() {
        // Returns the stored reference as is, with no copy.
        return mModel;
    }

    @NonNull
    public static FragmentInclinationMeasurementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the deprecated overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentInclinationMeasurementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true and a non-null root, the inflated view is added to root; the cast
        // holds because inflateInternal builds the binding for this layout id.
        return (FragmentInclinationMeasurementBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_inclination_measurement, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentInclinationMeasurementBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the returned root is not attached to any container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentInclinationMeasurementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null parent and attachToRoot false; the caller must add the returned root to a
        // container itself.
        return (FragmentInclinationMeasurementBinding)ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_inclination_measurement, null, false, component);
    }

    public static FragmentInclinationMeasurementBinding bind(@NonNull View view) {
        // Looks up or creates the binding for a view already inflated from this layout, using the
        // default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentInclinationMeasurementBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The base bind resolves the binding by layout id, so view must come from
        // fragment_inclination_measurement.
        return (FragmentInclinationMeasurementBinding)bind(component, view, R.layout.fragment_inclination_measurement);
    }
}
