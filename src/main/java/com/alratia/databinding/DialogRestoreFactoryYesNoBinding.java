/*
 * Abstract data-binding class for the restore-factory confirmation layout. It holds typed
 * references to two check boxes, a progress bar, two image views and a title text view, and offers
 * static factories that either inflate that layout or bind an existing view. The overloads without
 * a component fetch DataBindingUtil's default component and pass it to their deprecated siblings,
 * which do the actual work through ViewDataBinding. The concrete subclass built by the library
 * fills in the fields.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class DialogRestoreFactoryYesNoBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cBoxDeleteAllData;

  @NonNull
  public final CheckBox cBoxResetSettings;

  @NonNull
  public final ProgressBar pBarForDelete;

  @NonNull
  public final ImageView tv2BtnCandelRemind;

  @NonNull
  public final ImageView tv2BtnSureRemind;

  @NonNull
  public final TextView tvRemindTitle;

  /**
   * Each view is assigned exactly once here and the fields are final, so a binding never points at
   * a different view later. _localFieldCount goes to the base class unchanged.
   */
  protected DialogRestoreFactoryYesNoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox cBoxDeleteAllData, CheckBox cBoxResetSettings,
      ProgressBar pBarForDelete, ImageView tv2BtnCandelRemind, ImageView tv2BtnSureRemind,
      TextView tvRemindTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cBoxDeleteAllData = cBoxDeleteAllData;
    this.cBoxResetSettings = cBoxResetSettings;
    this.pBarForDelete = pBarForDelete;
    this.tv2BtnCandelRemind = tv2BtnCandelRemind;
    this.tv2BtnSureRemind = tv2BtnSureRemind;
    this.tvRemindTitle = tvRemindTitle;
  }

  @NonNull
  public static DialogRestoreFactoryYesNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRestoreFactoryYesNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is what makes the library build this binding type. attachToRoot is forwarded,
    // so with true the inflated view is added to root.
    return ViewDataBinding.<DialogRestoreFactoryYesNoBinding>inflateInternal(inflater, R.layout.dialog_restore_factory_yes_no, root, attachToRoot, component);
  }

  @NonNull
  public static DialogRestoreFactoryYesNoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRestoreFactoryYesNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null root and false means the view gets no parent, so the caller must add
    // getRoot() somewhere itself.
    return ViewDataBinding.<DialogRestoreFactoryYesNoBinding>inflateInternal(inflater, R.layout.dialog_restore_factory_yes_no, null, false, component);
  }

  public static DialogRestoreFactoryYesNoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogRestoreFactoryYesNoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind returns a general ViewDataBinding, so the cast only succeeds when the view was
    // inflated from this same layout.
    return (DialogRestoreFactoryYesNoBinding)bind(component, view, R.layout.dialog_restore_factory_yes_no);
  }
}
