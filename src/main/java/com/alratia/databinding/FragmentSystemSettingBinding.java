/*
 * Holds typed, non-null references to the views of the fragment_system_setting layout and offers
 * static ways to get them, either by inflating that layout or by binding a root view that is
 * already inflated. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.fragment_system_setting, and both bind overloads end in ViewDataBinding.bind with the
 * same id, so the concrete subclass picked there supplies the views. The overloads without a
 * component argument look up DataBindingUtil.getDefaultComponent() and forward to the deprecated
 * Object-typed overloads. The fields are final and set once in the constructor, so the references
 * stay fixed for the life of the binding.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentSystemSettingBinding extends ViewDataBinding {
  @NonNull
  public final SeekBar brightnessSeekbar;

  @NonNull
  public final TextView btnCrawlerControlAngle;

  @NonNull
  public final TextView btnMotionSpeedSettings;

  @NonNull
  public final TextView btnPtzSpeedCoefficientSet;

  @NonNull
  public final TextView btnRetractAutoStopValueSet;

  @NonNull
  public final TextView btnRollSafety;

  @NonNull
  public final TextView btnWirePutSpeedLimitAdjust;

  /**
   * A ConstraintLayout Group applies visibility changes to every view it references, so hiding
   * this one group hides all of those views together instead of one by one.
   */
  @NonNull
  public final Group groupPtzSpeedCoefficient;

  /**
   * Like groupPtzSpeedCoefficient, this Group switches its referenced views as a unit, and the
   * group's own visibility can override a visibility set directly on one of those views.
   */
  @NonNull
  public final Group groupWirePutSpeedLimit;

  @NonNull
  public final LinearLayout rowEthernetBinding;

  @NonNull
  public final SeekBar sbWirePutSpeedLimit;

  @NonNull
  public final SwitchCompat swAutoFocus;

  @NonNull
  public final SwitchCompat swAutoPause;

  @NonNull
  public final SwitchCompat swAutoReset;

  @NonNull
  public final SwitchCompat swEthernetBinding;

  @NonNull
  public final TextView tvAutoFocus;

  @NonNull
  public final TextView tvAutoPause;

  @NonNull
  public final TextView tvAutoReset;

  @NonNull
  public final TextView tvBrightness;

  @NonNull
  public final TextView tvBrightnessAdd;

  @NonNull
  public final TextView tvBrightnessSub;

  @NonNull
  public final TextView tvCrawlerControlAngle;

  @NonNull
  public final TextView tvEthernetBindingDescription;

  @NonNull
  public final TextView tvMotionSpeedSettings;

  @NonNull
  public final TextView tvPopUpdate;

  @NonNull
  public final TextView tvPtzSpeedCoefficient;

  @NonNull
  public final TextView tvRetractAutoStopValue;

  @NonNull
  public final TextView tvRollSafety;

  @NonNull
  public final TextView tvSoftwareUpdate;

  @NonNull
  public final TextView tvWirePutSpeedLimit;

  @NonNull
  public final TextView tvWirePutSpeedLimitValue;

  /**
   * These selector views are typed as plain View, so only View methods are available on them
   * without a cast.
   */
  @NonNull
  public final View vSelectDot1;

  @NonNull
  public final View vSelectLine1;

  @NonNull
  public final View vSelectLine2;

  @NonNull
  public final View vSelectLine3;

  @NonNull
  public final View vSelectLine4;

  @NonNull
  public final View vSelectLine5;

  @NonNull
  public final View vSelectLine6;

  @NonNull
  public final View vSelectLinePtzSpeedCoefficient;

  @NonNull
  public final View vSelectLineWirePutSpeedLimit;

  /**
   * Only subclasses call this, passing each view already found in the inflated layout in exactly
   * this parameter order; FragmentSystemSettingBindingImpl passes 0 for _localFieldCount because
   * it observes no fields. The parameters are positional and many share the TextView or View type,
   * so a swapped argument still compiles and silently ties the wrong view to a field.
   */
  protected FragmentSystemSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar brightnessSeekbar, TextView btnCrawlerControlAngle, TextView btnMotionSpeedSettings,
      TextView btnPtzSpeedCoefficientSet, TextView btnRetractAutoStopValueSet,
      TextView btnRollSafety, TextView btnWirePutSpeedLimitAdjust, Group groupPtzSpeedCoefficient,
      Group groupWirePutSpeedLimit, LinearLayout rowEthernetBinding, SeekBar sbWirePutSpeedLimit,
      SwitchCompat swAutoFocus, SwitchCompat swAutoPause, SwitchCompat swAutoReset,
      SwitchCompat swEthernetBinding, TextView tvAutoFocus, TextView tvAutoPause,
      TextView tvAutoReset, TextView tvBrightness, TextView tvBrightnessAdd, TextView tvBrightnessSub,
      TextView tvCrawlerControlAngle, TextView tvEthernetBindingDescription,
      TextView tvMotionSpeedSettings, TextView tvPopUpdate, TextView tvPtzSpeedCoefficient,
      TextView tvRetractAutoStopValue, TextView tvRollSafety, TextView tvSoftwareUpdate,
      TextView tvWirePutSpeedLimit, TextView tvWirePutSpeedLimitValue, View vSelectDot1,
      View vSelectLine1, View vSelectLine2, View vSelectLine3, View vSelectLine4, View vSelectLine5,
      View vSelectLine6, View vSelectLinePtzSpeedCoefficient, View vSelectLineWirePutSpeedLimit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brightnessSeekbar = brightnessSeekbar;
    this.btnCrawlerControlAngle = btnCrawlerControlAngle;
    this.btnMotionSpeedSettings = btnMotionSpeedSettings;
    this.btnPtzSpeedCoefficientSet = btnPtzSpeedCoefficientSet;
    this.btnRetractAutoStopValueSet = btnRetractAutoStopValueSet;
    this.btnRollSafety = btnRollSafety;
    this.btnWirePutSpeedLimitAdjust = btnWirePutSpeedLimitAdjust;
    this.groupPtzSpeedCoefficient = groupPtzSpeedCoefficient;
    this.groupWirePutSpeedLimit = groupWirePutSpeedLimit;
    this.rowEthernetBinding = rowEthernetBinding;
    this.sbWirePutSpeedLimit = sbWirePutSpeedLimit;
    this.swAutoFocus = swAutoFocus;
    this.swAutoPause = swAutoPause;
    this.swAutoReset = swAutoReset;
    this.swEthernetBinding = swEthernetBinding;
    this.tvAutoFocus = tvAutoFocus;
    this.tvAutoPause = tvAutoPause;
    this.tvAutoReset = tvAutoReset;
    this.tvBrightness = tvBrightness;
    this.tvBrightnessAdd = tvBrightnessAdd;
    this.tvBrightnessSub = tvBrightnessSub;
    this.tvCrawlerControlAngle = tvCrawlerControlAngle;
    this.tvEthernetBindingDescription = tvEthernetBindingDescription;
    this.tvMotionSpeedSettings = tvMotionSpeedSettings;
    this.tvPopUpdate = tvPopUpdate;
    this.tvPtzSpeedCoefficient = tvPtzSpeedCoefficient;
    this.tvRetractAutoStopValue = tvRetractAutoStopValue;
    this.tvRollSafety = tvRollSafety;
    this.tvSoftwareUpdate = tvSoftwareUpdate;
    this.tvWirePutSpeedLimit = tvWirePutSpeedLimit;
    this.tvWirePutSpeedLimitValue = tvWirePutSpeedLimitValue;
    this.vSelectDot1 = vSelectDot1;
    this.vSelectLine1 = vSelectLine1;
    this.vSelectLine2 = vSelectLine2;
    this.vSelectLine3 = vSelectLine3;
    this.vSelectLine4 = vSelectLine4;
    this.vSelectLine5 = vSelectLine5;
    this.vSelectLine6 = vSelectLine6;
    this.vSelectLinePtzSpeedCoefficient = vSelectLinePtzSpeedCoefficient;
    this.vSelectLineWirePutSpeedLimit = vSelectLineWirePutSpeedLimit;
  }

  /**
   * attachToRoot true adds the inflated views to root, while false only uses root to build layout
   * parameters; the default component from DataBindingUtil is forwarded to the four-argument
   * overload.
   */
  @NonNull
  public static FragmentSystemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_system_setting, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSystemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_system_setting and returns the binding made for
    // that layout's root, typed here through the explicit type argument.
    return ViewDataBinding.<FragmentSystemSettingBinding>inflateInternal(inflater, R.layout.fragment_system_setting, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root carries no parent-derived layout parameters and
   * the caller must add it to a hierarchy.
   */
  @NonNull
  public static FragmentSystemSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_system_setting, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSystemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The fixed null root and false attach flag make up the no-parent path that the one-argument
    // inflate reaches.
    return ViewDataBinding.<FragmentSystemSettingBinding>inflateInternal(inflater, R.layout.fragment_system_setting, null, false, component);
  }

  /**
   * For a layout that is already inflated: nothing is inflated here, and view must be the root of
   * fragment_system_setting.
   */
  @NonNull
  public static FragmentSystemSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSystemSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind resolves the binding for view against
    // R.layout.fragment_system_setting, and the cast holds only when the result belongs to that
    // layout.
    return (FragmentSystemSettingBinding)bind(component, view, R.layout.fragment_system_setting);
  }
}
