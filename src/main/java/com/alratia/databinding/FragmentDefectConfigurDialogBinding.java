/*
 * Declares the typed binding for the fragment_defect_configur_dialog layout. It holds final
 * references to the layout's two buttons, free-text field, three switches and step label, plus the
 * DefectConfigurViewModel those views show. The static inflate and bind methods resolve the layout
 * resource through ViewDataBinding and return an instance of this type. A subclass implements
 * setModel and keeps the views and the model in step.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel;

public abstract class FragmentDefectConfigurDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final ConstraintLayout dialogRoot;

  @NonNull
  public final EditText etFreeText;

  @NonNull
  public final SwitchCompat tvInputClockPosition;

  @NonNull
  public final SwitchCompat tvInputFreeText;

  @NonNull
  public final SwitchCompat tvSaveScreenshot;

  @NonNull
  public final TextView tvStepLabel;

  @Bindable
  protected DefectConfigurViewModel mModel;

  protected FragmentDefectConfigurDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnSave, Button btnStart, ConstraintLayout dialogRoot,
      EditText etFreeText, SwitchCompat tvInputClockPosition, SwitchCompat tvInputFreeText,
      SwitchCompat tvSaveScreenshot, TextView tvStepLabel) {
    // _localFieldCount tells the base class how many observable fields this binding can watch. The
    // subclass passes its own count.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSave = btnSave;
    this.btnStart = btnStart;
    this.dialogRoot = dialogRoot;
    this.etFreeText = etFreeText;
    this.tvInputClockPosition = tvInputClockPosition;
    this.tvInputFreeText = tvInputFreeText;
    this.tvSaveScreenshot = tvSaveScreenshot;
    this.tvStepLabel = tvStepLabel;
  }

  /**
   * The subclass stores the model and schedules a rebind. With null, the bound views fall back to
   * empty text and unchecked switches.
   */
  public abstract void setModel(@Nullable DefectConfigurViewModel Model);

  @Nullable
  public DefectConfigurViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentDefectConfigurDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDefectConfigurDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the inflated root gets no layout params from any
    // container, and the caller must add it to a view tree.
    return ViewDataBinding.<FragmentDefectConfigurDialogBinding>inflateInternal(inflater, R.layout.fragment_defect_configur_dialog, null, false, component);
  }

  @NonNull
  public static FragmentDefectConfigurDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDefectConfigurDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDefectConfigurDialogBinding>inflateInternal(inflater, R.layout.fragment_defect_configur_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDefectConfigurDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDefectConfigurDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of a tree inflated from fragment_defect_configur_dialog for the
    // library to map it onto this binding type.
    return (FragmentDefectConfigurDialogBinding)bind(component, view, R.layout.fragment_defect_configur_dialog);
  }
}
