/*
 * Declares the data-binding type for the report_inspection_cover layout, with its six child views
 * as public fields and two bindable variables, a Project and a tagline string. The setters are
 * abstract and left to a subclass, while the getters simply return the protected fields. The
 * static inflate and bind methods go through ViewDataBinding and use DataBindingUtil's default
 * component unless a component is passed explicitly.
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

public abstract class ReportInspectionCoverBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvProjectLabel;

  @NonNull
  public final TextView tvProjectName;

  @NonNull
  public final TextView tvTagline;

  @NonNull
  public final TextView tvTitle;

  @Bindable
  protected Project mProject;

  @Bindable
  protected String mTagline;

  /**
   * Calls the ViewDataBinding constructor first, then stores the view references, which are never
   * reassigned.
   */
  protected ReportInspectionCoverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivLogo, TextView tvCompanyName, TextView tvProjectLabel, TextView tvProjectName,
      TextView tvTagline, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogo = ivLogo;
    this.tvCompanyName = tvCompanyName;
    this.tvProjectLabel = tvProjectLabel;
    this.tvProjectName = tvProjectName;
    this.tvTagline = tvTagline;
    this.tvTitle = tvTitle;
  }

  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  public abstract void setTagline(@Nullable String tagline);

  @Nullable
  public String getTagline() {
    return mTagline;
  }

  @NonNull
  public static ReportInspectionCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportInspectionCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id, parent and attach flag are all passed straight through to inflateInternal.
    return ViewDataBinding.<ReportInspectionCoverBinding>inflateInternal(inflater, R.layout.report_inspection_cover, root, attachToRoot, component);
  }

  @NonNull
  public static ReportInspectionCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportInspectionCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach the result.
    return ViewDataBinding.<ReportInspectionCoverBinding>inflateInternal(inflater, R.layout.report_inspection_cover, null, false, component);
  }

  public static ReportInspectionCoverBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportInspectionCoverBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited three-argument bind returns a ViewDataBinding, so the cast here relies on the
    // view belonging to report_inspection_cover.
    return (ReportInspectionCoverBinding)bind(component, view, R.layout.report_inspection_cover);
  }
}
