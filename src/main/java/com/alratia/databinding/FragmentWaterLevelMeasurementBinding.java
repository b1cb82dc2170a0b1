/*
 * Declares the typed views and the model slot for fragment_water_level_measurement: two image
 * buttons, a reset text, a tip text and a WaterLevelView. The static factories inflate that layout
 * or attach to a view already inflated from it and return a concrete subclass. That subclass fills
 * these fields through the protected constructor and implements setModel to record the model and
 * schedule a rebind.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.fragments.measure.WaterLevelMeasurementViewModel;
import com.alratia.robot.ui.views.WaterLevelView;

/**
 * Abstract binding class for the 'fragment_water_level_measurement.xml' layout.
 */
public abstract class FragmentWaterLevelMeasurementBinding extends ViewDataBinding {

  public final ImageView img2btnClickMeasureCancel;

  public final ImageView img2btnClickMeasureOk;

  public final TextView img2btnClickReset;

  public final TextView tipTv;

  public final WaterLevelView waterLevelView;

  /**
   * Model last set through setModel, or null before any is set; getModel returns it as is.
   */
  @Bindable
  protected WaterLevelMeasurementViewModel mModel;

  /**
   * Takes the views the subclass located in its bindings array; the fields are final, so they are
   * fixed once the binding exists.
   */
  protected FragmentWaterLevelMeasurementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView img2btnClickMeasureCancel, ImageView img2btnClickMeasureOk,
      TextView img2btnClickReset, TextView tipTv, WaterLevelView waterLevelView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.img2btnClickMeasureCancel = img2btnClickMeasureCancel;
    this.img2btnClickMeasureOk = img2btnClickMeasureOk;
    this.img2btnClickReset = img2btnClickReset;
    this.tipTv = tipTv;
    this.waterLevelView = waterLevelView;
  }

  /**
   * A null model is accepted; the subclass then treats the model's endMeasure value as false.
   */
  public abstract void setModel(@Nullable WaterLevelMeasurementViewModel model);

  @Nullable
  public WaterLevelMeasurementViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentWaterLevelMeasurementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless one has been set there.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWaterLevelMeasurementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWaterLevelMeasurementBinding>inflateInternal(inflater, R.layout.fragment_water_level_measurement, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWaterLevelMeasurementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWaterLevelMeasurementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root gets no layout parameters from a container and is not
    // attached.
    return ViewDataBinding.<FragmentWaterLevelMeasurementBinding>inflateInternal(inflater, R.layout.fragment_water_level_measurement, null, false, component);
  }

  public static FragmentWaterLevelMeasurementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWaterLevelMeasurementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must come from this layout, since the result is cast to this type.
    return (FragmentWaterLevelMeasurementBinding)bind(component, view, R.layout.fragment_water_level_measurement);
  }
}
