/*
 * Provides a typed handle for the report_project_information layout. Public final fields expose
 * its header logo, eight corner mark views, the title, the header project name and the footer page
 * text. The bindable project and current page values sit in protected fields that the getters
 * read, and a subclass supplies the setters. Every inflate and bind overload ends in
 * ViewDataBinding for this one layout resource, so callers obtain an instance there and then set
 * project and currPage to fill the texts.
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

public abstract class ReportProjectInformationBinding extends ViewDataBinding {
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
  public final TextView tvFooterPage;

  @NonNull
  public final TextView tvHeaderProjectName;

  @NonNull
  public final TextView tvTitle;

  /**
   * Kept in the base class so getProject works without the subclass; only the subclass setter
   * marks it dirty and schedules a rebind.
   */
  @Bindable
  protected Project mProject;

  /**
   * Boxed so it may be null; the footer text receives it as a format argument.
   */
  @Bindable
  protected Integer mCurrPage;

  /**
   * _localFieldCount is the number of observable registration slots the base class allocates; the
   * views arrive already cast and are stored once, so each field stays fixed for the binding's
   * life.
   */
  protected ReportProjectInformationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivHeaderLogo, View markBLH, View markBLV, View markBRH,
      View markBRV, View markTLH, View markTLV, View markTRH, View markTRV, TextView tvFooterPage,
      TextView tvHeaderProjectName, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivHeaderLogo = ivHeaderLogo;
    this.markBLH = markBLH;
    this.markBLV = markBLV;
    this.markBRH = markBRH;
    this.markBRV = markBRV;
    this.markTLH = markTLH;
    this.markTLV = markTLV;
    this.markTRH = markTRH;
    this.markTRV = markTRV;
    this.tvFooterPage = tvFooterPage;
    this.tvHeaderProjectName = tvHeaderProjectName;
    this.tvTitle = tvTitle;
  }

  /**
   * The subclass stores the value and schedules a rebind, so writing mProject directly would leave
   * the views stale.
   */
  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  public abstract void setCurrPage(@Nullable Integer currPage);

  @Nullable
  public Integer getCurrPage() {
    return mCurrPage;
  }

  /**
   * Uses the default component; with attachToRoot true the inflated tree is added to root,
   * otherwise root only supplies layout params.
   */
  @NonNull
  public static ReportProjectInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportProjectInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ReportProjectInformationBinding>inflateInternal(inflater, R.layout.report_project_information, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the caller must add the root view itself.
   */
  @NonNull
  public static ReportProjectInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportProjectInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ReportProjectInformationBinding>inflateInternal(inflater, R.layout.report_project_information, null, false, component);
  }

  /**
   * Expects a view that was inflated from report_project_information.
   */
  @NonNull
  public static ReportProjectInformationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportProjectInformationBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ReportProjectInformationBinding)bind(component, view, R.layout.report_project_information);
  }
}
