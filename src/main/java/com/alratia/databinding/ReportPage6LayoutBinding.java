/*
 * Holds typed references to the views of report_page6_layout, plus three bindable values (project,
 * section and page), and offers static factories that inflate that layout or attach to a view
 * already inflated from it. Subclasses implement the three setters and decide which changes reach
 * the views; the getters here only return the last stored value. The overloads without a component
 * pass DataBindingUtil's default component to the ones that take one. Every factory path ends in a
 * library call keyed by R.layout.report_page6_layout, and the result is cast to this type.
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
import com.alratia.robot.helper.dao.Section;
import com.alratia.robot.ui.views.PipeLineView;

public abstract class ReportPage6LayoutBinding extends ViewDataBinding {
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
  public final PipeLineView pipelineView;

  @NonNull
  public final TextView tvHeaderProjectName;

  /**
   * Last value passed to setProject; getProject returns it and the subclass reads it when it
   * rebinds.
   */
  @Bindable
  protected Project mProject;

  @Bindable
  protected Section mSection;

  /**
   * Boxed so that null can be stored; getPage hands back exactly what setPage stored.
   */
  @Bindable
  protected Integer mPage;

  /**
   * Receives each view already resolved by the subclass and keeps it for callers; _localFieldCount
   * tells the base class how many observable slots to reserve.
   */
  protected ReportPage6LayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView footTv, ImageView ivHeaderLogo, View markBLH, View markBLV, View markBRH,
      View markBRV, View markTLH, View markTLV, View markTRH, View markTRV, PipeLineView pipelineView,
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
    this.pipelineView = pipelineView;
    this.tvHeaderProjectName = tvHeaderProjectName;
  }

  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  public abstract void setSection(@Nullable Section section);

  @Nullable
  public Section getSection() {
    return mSection;
  }

  public abstract void setPage(@Nullable Integer page);

  @Nullable
  public Integer getPage() {
    return mPage;
  }

  /**
   * Inflates under root; with attachToRoot false, root only supplies layout parameters and the
   * caller must add the returned root view itself.
   */
  @NonNull
  public static ReportPage6LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportPage6LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ReportPage6LayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.report_page6_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the returned root view is detached and
   * has no parent layout parameters.
   */
  @NonNull
  public static ReportPage6LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportPage6LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ReportPage6LayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.report_page6_layout, null, false, component);
  }

  /**
   * Attaches to a view that was already inflated; because the result is cast to this type, the
   * view must come from report_page6_layout.
   */
  public static ReportPage6LayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportPage6LayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ReportPage6LayoutBinding)bind(component, view, R.layout.report_page6_layout);
  }
}
