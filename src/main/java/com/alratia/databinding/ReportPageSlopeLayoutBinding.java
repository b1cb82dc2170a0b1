/*
 * Holds typed references to the views of report_page_slope_layout, including a
 * PipelineGradientView, plus three bindable values: project, section and page. Static factories
 * inflate that layout, or attach to a view already inflated from it, and the overloads without a
 * component pass DataBindingUtil's default component. Subclasses implement the setters and decide
 * what reaches the views; the getters only return stored values. Every factory path casts the
 * library result for R.layout.report_page_slope_layout to this type.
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
import com.alratia.robot.ui.views.PipelineGradientView;

public abstract class ReportPageSlopeLayoutBinding extends ViewDataBinding {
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

  /**
   * Typed as PipelineGradientView, so the layout's pipelineView must be that class or the
   * subclass's cast fails.
   */
  @NonNull
  public final PipelineGradientView pipelineView;

  @NonNull
  public final TextView tvHeaderProjectName;

  /**
   * Last value passed to setProject; getProject returns it and the subclass reads it when
   * rebinding.
   */
  @Bindable
  protected Project mProject;

  @Bindable
  protected Section mSection;

  /**
   * Boxed so that null can be stored; getPage returns exactly what setPage stored.
   */
  @Bindable
  protected Integer mPage;

  /**
   * Receives each view already resolved by the subclass; _localFieldCount tells the base class how
   * many observable slots to reserve.
   */
  protected ReportPageSlopeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView footTv, ImageView ivHeaderLogo, View markBLH, View markBLV, View markBRH,
      View markBRV, View markTLH, View markTLV, View markTRH, View markTRV,
      PipelineGradientView pipelineView, TextView tvHeaderProjectName) {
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
   * caller adds the returned view.
   */
  @NonNull
  public static ReportPageSlopeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportPageSlopeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ReportPageSlopeLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.report_page_slope_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and no attach, so the returned root view is detached.
   */
  @NonNull
  public static ReportPageSlopeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportPageSlopeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ReportPageSlopeLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.report_page_slope_layout, null, false, component);
  }

  /**
   * Attaches to an already inflated view; because of the cast, the view must come from
   * report_page_slope_layout.
   */
  public static ReportPageSlopeLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportPageSlopeLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ReportPageSlopeLayoutBinding)bind(component, view, R.layout.report_page_slope_layout);
  }
}
