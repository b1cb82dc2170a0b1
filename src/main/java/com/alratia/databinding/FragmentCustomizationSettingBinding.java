/*
 * Typed binding base for R.layout.fragment_customization_setting, exposing forty-five views as
 * public final fields: TextViews, edit fields, switches, an ImageView and plain Views. A subclass
 * such as FragmentCustomizationSettingBindingImpl locates each view and passes it to the protected
 * constructor, which only stores it. All inflate overloads end in ViewDataBinding.inflateInternal
 * and both bind overloads in ViewDataBinding's bind, each with this layout id. The overloads
 * without a component use DataBindingUtil.getDefaultComponent().
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentCustomizationSettingBinding extends ViewDataBinding {
  /**
   * Declared as TextView, like the other btn* fields, so only TextView methods are available on it
   * without a cast.
   */
  @NonNull
  public final TextView btnClear;

  @NonNull
  public final TextView btnReportTranslationManager;

  @NonNull
  public final TextView btnUserTemplates;

  /**
   * Despite the ed prefix this is a TextView, not an EditText. getText therefore returns a
   * CharSequence rather than an Editable unless the view is cast.
   */
  @NonNull
  public final TextView edDisplayTime;

  /**
   * A framework EditText, whereas edSlopeTolerance is an AppCompatEditText. The latter extends
   * EditText, so code written against EditText works for both.
   */
  @NonNull
  public final EditText edMainCode3;

  @NonNull
  public final AppCompatEditText edSlopeTolerance;

  /**
   * line4 to line9 and lineSlopeHeight are plain Views that offer only the View API.
   */
  @NonNull
  public final View line4;

  @NonNull
  public final View line5;

  @NonNull
  public final View line6;

  @NonNull
  public final View line7;

  @NonNull
  public final View line8;

  @NonNull
  public final View line9;

  @NonNull
  public final View lineSlopeHeight;

  @NonNull
  public final ImageView logeimg;

  @NonNull
  public final TextView msDisplayTime;

  @NonNull
  public final TextView msSlopeTolerance;

  /**
   * A SwitchCompat, unlike the framework Switch fields below. The two classes share only
   * CompoundButton as an ancestor, so a helper typed to Switch cannot take this one.
   */
  @NonNull
  public final SwitchCompat swRecordAlwaysResetDistance;

  /**
   * The six swSlope* switches and switchDropdownCodes are framework Switch instances.
   */
  @NonNull
  public final Switch swSlopeIncludeReport;

  @NonNull
  public final Switch swSlopeShowCurve;

  @NonNull
  public final Switch swSlopeShowGrid;

  @NonNull
  public final Switch swSlopeShowHeight;

  @NonNull
  public final Switch swSlopeShowPercent;

  @NonNull
  public final Switch swSlopeShowTolerance;

  @NonNull
  public final Switch switchDropdownCodes;

  @NonNull
  public final TextView tvDisplayTime;

  @NonNull
  public final TextView tvDropdownCodesSummary;

  @NonNull
  public final TextView tvReportSettings;

  @NonNull
  public final TextView tvReportTranslationManager;

  @NonNull
  public final TextView tvSlopeIncludeReport;

  @NonNull
  public final TextView tvSlopeSettings;

  @NonNull
  public final TextView tvSlopeShowCurve;

  @NonNull
  public final TextView tvSlopeShowGrid;

  @NonNull
  public final TextView tvSlopeShowHeight;

  @NonNull
  public final TextView tvSlopeShowPercent;

  @NonNull
  public final TextView tvSlopeShowTolerance;

  @NonNull
  public final TextView tvSlopeTolerance;

  @NonNull
  public final TextView tvUserTemplates;

  @NonNull
  public final TextView tvloge;

  /**
   * The vSelectLine* and view* fields are plain Views that expose only the View API.
   */
  @NonNull
  public final View vSelectLine1;

  @NonNull
  public final View vSelectLine2;

  @NonNull
  public final View vSelectLine3;

  @NonNull
  public final View vSelectLineReportTranslation;

  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewW;

  /**
   * Parameters come in the same order as the fields, and FragmentCustomizationSettingBindingImpl
   * passes its bindings slots in exactly this order. With forty-five positional parameters, many
   * of them the same type, a reorder that still compiles would silently assign views to the wrong
   * fields, for example by swapping two Switch parameters.
   */
  protected FragmentCustomizationSettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView btnClear, TextView btnReportTranslationManager,
      TextView btnUserTemplates, TextView edDisplayTime, EditText edMainCode3,
      AppCompatEditText edSlopeTolerance, View line4, View line5, View line6, View line7, View line8,
      View line9, View lineSlopeHeight, ImageView logeimg, TextView msDisplayTime,
      TextView msSlopeTolerance, SwitchCompat swRecordAlwaysResetDistance,
      Switch swSlopeIncludeReport, Switch swSlopeShowCurve, Switch swSlopeShowGrid,
      Switch swSlopeShowHeight, Switch swSlopeShowPercent, Switch swSlopeShowTolerance,
      Switch switchDropdownCodes, TextView tvDisplayTime, TextView tvDropdownCodesSummary,
      TextView tvReportSettings, TextView tvReportTranslationManager, TextView tvSlopeIncludeReport,
      TextView tvSlopeSettings, TextView tvSlopeShowCurve, TextView tvSlopeShowGrid,
      TextView tvSlopeShowHeight, TextView tvSlopeShowPercent, TextView tvSlopeShowTolerance,
      TextView tvSlopeTolerance, TextView tvUserTemplates, TextView tvloge, View vSelectLine1,
      View vSelectLine2, View vSelectLine3, View vSelectLineReportTranslation, View viewH1DebugModel,
      View viewH2Fatigue, View viewW) {
    // Only stores references: no listeners are attached and no values are read from the views.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.btnReportTranslationManager = btnReportTranslationManager;
    this.btnUserTemplates = btnUserTemplates;
    this.edDisplayTime = edDisplayTime;
    this.edMainCode3 = edMainCode3;
    this.edSlopeTolerance = edSlopeTolerance;
    this.line4 = line4;
    this.line5 = line5;
    this.line6 = line6;
    this.line7 = line7;
    this.line8 = line8;
    this.line9 = line9;
    this.lineSlopeHeight = lineSlopeHeight;
    this.logeimg = logeimg;
    this.msDisplayTime = msDisplayTime;
    this.msSlopeTolerance = msSlopeTolerance;
    this.swRecordAlwaysResetDistance = swRecordAlwaysResetDistance;
    this.swSlopeIncludeReport = swSlopeIncludeReport;
    this.swSlopeShowCurve = swSlopeShowCurve;
    this.swSlopeShowGrid = swSlopeShowGrid;
    this.swSlopeShowHeight = swSlopeShowHeight;
    this.swSlopeShowPercent = swSlopeShowPercent;
    this.swSlopeShowTolerance = swSlopeShowTolerance;
    this.switchDropdownCodes = switchDropdownCodes;
    this.tvDisplayTime = tvDisplayTime;
    this.tvDropdownCodesSummary = tvDropdownCodesSummary;
    this.tvReportSettings = tvReportSettings;
    this.tvReportTranslationManager = tvReportTranslationManager;
    this.tvSlopeIncludeReport = tvSlopeIncludeReport;
    this.tvSlopeSettings = tvSlopeSettings;
    this.tvSlopeShowCurve = tvSlopeShowCurve;
    this.tvSlopeShowGrid = tvSlopeShowGrid;
    this.tvSlopeShowHeight = tvSlopeShowHeight;
    this.tvSlopeShowPercent = tvSlopeShowPercent;
    this.tvSlopeShowTolerance = tvSlopeShowTolerance;
    this.tvSlopeTolerance = tvSlopeTolerance;
    this.tvUserTemplates = tvUserTemplates;
    this.tvloge = tvloge;
    this.vSelectLine1 = vSelectLine1;
    this.vSelectLine2 = vSelectLine2;
    this.vSelectLine3 = vSelectLine3;
    this.vSelectLineReportTranslation = vSelectLineReportTranslation;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewW = viewW;
  }

  @NonNull
  public static FragmentCustomizationSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomizationSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflation path reaches this call, and this layout id is what ties the typed fields to
    // R.layout.fragment_customization_setting.
    return ViewDataBinding.<FragmentCustomizationSettingBinding>inflateInternal(inflater, R.layout.fragment_customization_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCustomizationSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomizationSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false for attach mean the root comes back detached.
    return ViewDataBinding.<FragmentCustomizationSettingBinding>inflateInternal(inflater, R.layout.fragment_customization_setting, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, using the default component.
   */
  public static FragmentCustomizationSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCustomizationSettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentCustomizationSettingBinding)bind(component, view, R.layout.fragment_customization_setting);
  }
}
