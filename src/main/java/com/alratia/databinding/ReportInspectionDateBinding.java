/*
 * Abstract base binding for the inspection date layout. It holds the layout's views as public
 * final fields, keeps the Project variable for the subclass to render, and provides static inflate
 * and bind factories. The forms that take a component pass it explicitly, and the shorter forms
 * pass DataBindingUtil's default component through to them.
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
import com.alratia.robot.helper.dao.Project;

@SuppressWarnings("unchecked")
public abstract class ReportInspectionDateBinding extends ViewDataBinding {
  @NonNull
    public final TextView footTv;
  @NonNull
    public final ImageView ivHeaderLogo;
  @NonNull
    public final View markBLH;
  @NonNull
    public final View markBLV;
  @NonNull
    public final View markBRH;
  @NonNull
    public final View markBRV;
  @NonNull
    public final View markTLH;
  @NonNull
    public final View markTLV;
  @NonNull
    public final View markTRH;
  @NonNull
    public final View markTRV;
  @NonNull
    public final TextView tvHeaderProjectName;
  /**
   * Only the subclass setProject writes this field; getProject returns whatever was last set,
   * which may be null.
   */
  @Bindable
  protected Project mProject;

  /**
   * _localFieldCount is the number of observable listener slots the subclass can fill through
   * updateRegistration. All views are plain positional arguments, so the eight mark views must be
   * passed in exactly this parameter order.
   */
  protected ReportInspectionDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView footTv, ImageView ivHeaderLogo, View markBLH, View markBLV, View markBRH,
      View markBRV, View markTLH, View markTLV, View markTRH, View markTRV,
      TextView tvHeaderProjectName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.footTv = footTv;
    this.ivHeaderLogo = ivHeaderLogo;
    this.markBLH = markBLH;
    this.markBLV = markBLV;
    this.markBRH = markBRH;
    this.markBRV = markBRV;
    this.markTLH = markTLH;
    this.markTLV = markTLV;
    this.markTRH = markTRH;
    this.markTRV = markTRV;
    this.tvHeaderProjectName = tvHeaderProjectName;
  }

  /**
   * ReportInspectionDateBindingImpl stores the project, marks it dirty and requests a rebind, so
   * the views change on the next bind pass and not during this call.
   */
  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  @NonNull
  public static ReportInspectionDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportInspectionDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.report_inspection_date into root, attaching it only when
    // attachToRoot is true, and returns the binding created for that view.
    return ViewDataBinding.<ReportInspectionDateBinding>inflateInternal(inflater, R.layout.report_inspection_date, root, attachToRoot, component);
  }

  @NonNull
  public static ReportInspectionDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportInspectionDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the layout is inflated without being attached to any view
    // group.
    return ViewDataBinding.<ReportInspectionDateBinding>inflateInternal(inflater, R.layout.report_inspection_date, null, false, component);
  }

  @NonNull
  public static ReportInspectionDateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportInspectionDateBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated report_inspection_date layout, because the result
    // is cast to this type.
    return (ReportInspectionDateBinding)bind(component, view, R.layout.report_inspection_date);
  }
}
