/*
 * Declares the data-binding class for the dialog_file_list_options layout, exposing three action
 * text views, two date text views and two radio groups as final public fields set by the
 * constructor. Its static inflate and bind methods pass R.layout.dialog_file_list_options to
 * ViewDataBinding, which returns the binding instance. The overloads without a component supply
 * DataBindingUtil's default component and forward to the deprecated forms that take one.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class DialogFileListOptionsBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnApply;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnReset;

  @NonNull
  public final TextView dateFrom;

  @NonNull
  public final TextView dateUntil;

  @NonNull
  public final RadioGroup sortChoices;

  @NonNull
  public final RadioGroup typeChoices;

  /**
   * Views arrive positionally in the same order as the fields, so a subclass must pass them in
   * exactly this order. The count is handed to ViewDataBinding unchanged.
   */
  protected DialogFileListOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnApply, TextView btnCancel, TextView btnReset, TextView dateFrom,
      TextView dateUntil, RadioGroup sortChoices, RadioGroup typeChoices) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnApply = btnApply;
    this.btnCancel = btnCancel;
    this.btnReset = btnReset;
    this.dateFrom = dateFrom;
    this.dateUntil = dateUntil;
    this.sortChoices = sortChoices;
    this.typeChoices = typeChoices;
  }

  @NonNull
  public static DialogFileListOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFileListOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Attaches to root only when attachToRoot is true; with a null root, no layout parameters are
    // applied.
    return ViewDataBinding.<DialogFileListOptionsBinding>inflateInternal(inflater, R.layout.dialog_file_list_options, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFileListOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFileListOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates detached, with no parent, leaving placement to the caller.
    return ViewDataBinding.<DialogFileListOptionsBinding>inflateInternal(inflater, R.layout.dialog_file_list_options, null, false, component);
  }

  public static DialogFileListOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFileListOptionsBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout ID and narrows the general ViewDataBinding result by
    // cast.
    return (DialogFileListOptionsBinding)bind(component, view, R.layout.dialog_file_list_options);
  }
}
