/*
 * Abstract data binding for the inspection import dialog layout. It holds seven non-null views:
 * three buttons, an image button, a list, a progress bar and a status text. The static inflate and
 * bind factories pass R.layout.dialog_inspection_import to ViewDataBinding, which builds the
 * concrete binding. The factories that take no component use DataBindingUtil's default component.
 * Callers get the views only through the returned instance, and the base class keeps the rebinding
 * state.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class DialogInspectionImportBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnImport;

  @NonNull
  public final Button btnScanUsb;

  @NonNull
  public final ImageButton btnZip;

  @NonNull
  public final ListView listCandidates;

  @NonNull
  public final ProgressBar progressImport;

  @NonNull
  public final TextView tvStatus;

  /**
   * Passes the binding component, root and count of observed fields to ViewDataBinding, then
   * stores the views a subclass has already looked up; the argument order must match the one the
   * subclass uses when it casts its bindings array.
   */
  protected DialogInspectionImportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCancel, Button btnImport, Button btnScanUsb, ImageButton btnZip,
      ListView listCandidates, ProgressBar progressImport, TextView tvStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnImport = btnImport;
    this.btnScanUsb = btnScanUsb;
    this.btnZip = btnZip;
    this.listCandidates = listCandidates;
    this.progressImport = progressImport;
    this.tvStatus = tvStatus;
  }

  @NonNull
  public static DialogInspectionImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so this is the usual entry point when no custom
    // component is set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogInspectionImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout is inflated into root only when attachToRoot is true; with a null root the
    // inflated view stays unattached.
    return ViewDataBinding.<DialogInspectionImportBinding>inflateInternal(inflater, R.layout.dialog_inspection_import, root, attachToRoot, component);
  }

  @NonNull
  public static DialogInspectionImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogInspectionImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates without a parent and without attaching, so the caller must add getRoot() to
    // a view tree itself.
    return ViewDataBinding.<DialogInspectionImportBinding>inflateInternal(inflater, R.layout.dialog_inspection_import, null, false, component);
  }

  public static DialogInspectionImportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogInspectionImportBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view was inflated from dialog_inspection_import; a view from another layout
    // does not yield this type.
    return (DialogInspectionImportBinding)bind(component, view, R.layout.dialog_inspection_import);
  }
}
