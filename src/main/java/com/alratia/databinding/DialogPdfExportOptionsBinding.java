/*
 * Holds typed references to the twelve controls of the dialog_pdf_export_options layout: two
 * buttons, a checkbox and nine switches. Static factories inflate that layout or bind an existing
 * view tree through the data binding library. The overloads without a component argument pass
 * DataBindingUtil's default component to the ones that take it. The class exposes the controls but
 * does not read or set their checked states.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

@SuppressWarnings("unchecked")
public abstract class DialogPdfExportOptionsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnCreate;

  @NonNull
  public final CheckBox cbRemember;

  @NonNull
  public final Switch swContents;

  @NonNull
  public final Switch swCurve;

  @NonNull
  public final Switch swGrid;

  @NonNull
  public final Switch swOverview;

  @NonNull
  public final Switch swPhotos;

  @NonNull
  public final Switch swProject;

  @NonNull
  public final Switch swReport;

  @NonNull
  public final Switch swSlope;

  @NonNull
  public final Switch swTolerance;

  /**
   * Each control reference is final and set once here, from the views the concrete subclass maps
   * out of the layout.
   */
  protected DialogPdfExportOptionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnCancel, Button btnCreate, CheckBox cbRemember,
      Switch swContents, Switch swCurve, Switch swGrid, Switch swOverview, Switch swPhotos,
      Switch swProject, Switch swReport, Switch swSlope, Switch swTolerance) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnCreate = btnCreate;
    this.cbRemember = cbRemember;
    this.swContents = swContents;
    this.swCurve = swCurve;
    this.swGrid = swGrid;
    this.swOverview = swOverview;
    this.swPhotos = swPhotos;
    this.swProject = swProject;
    this.swReport = swReport;
    this.swSlope = swSlope;
    this.swTolerance = swTolerance;
  }

  @NonNull
  public static DialogPdfExportOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated view is added to root. When it is false, root only
    // shapes the layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogPdfExportOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates through DataBindingUtil. The type argument yields this type without
    // a cast.
    return ViewDataBinding.<DialogPdfExportOptionsBinding>inflateInternal(inflater, R.layout.dialog_pdf_export_options, root, attachToRoot, component);
  }

  @NonNull
  public static DialogPdfExportOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached, so the caller must add getRoot() to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogPdfExportOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false means the root gets no parent layout params.
    return ViewDataBinding.<DialogPdfExportOptionsBinding>inflateInternal(inflater, R.layout.dialog_pdf_export_options, null, false, component);
  }

  public static DialogPdfExportOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPdfExportOptionsBinding bind(@NonNull View view, @Nullable Object component) {
    // The library finds the binding registered for this layout id. The cast relies on it being
    // this class or a subclass of it.
    return (DialogPdfExportOptionsBinding)bind(component, view, R.layout.dialog_pdf_export_options);
  }
}
