/*
 * Provides a typed handle for the report_section_details layout. Public final fields expose the
 * header logo, eight corner mark views, the details RecyclerView, the footer page text, the header
 * project name and the title. Protected fields hold the bindable project, section, page and
 * current page values, and the getters return them while a subclass supplies the setters. Every
 * static inflate and bind overload resolves through ViewDataBinding for this single layout
 * resource.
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
import androidx.recyclerview.widget.RecyclerView;

import com.alratia.R;
import com.alratia.robot.helper.dao.Project;
import com.alratia.robot.helper.dao.Section;

public abstract class ReportSectionDetailsBinding extends ViewDataBinding {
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
   * Exposed so callers can attach their own adapter; none of the bound variables fill it.
   */
  @NonNull
  public final RecyclerView rvDetails;

  @NonNull
  public final TextView tvFooterPage;

  @NonNull
  public final TextView tvHeaderProjectName;

  @NonNull
  public final TextView tvTitle;

  @Bindable
  protected Project mProject;

  /**
   * Readable through getSection, but no view text in this layout is built from it.
   */
  @Bindable
  protected Section mSection;

  /**
   * Boxed and nullable; it decides the title text and whether the title is visible.
   */
  @Bindable
  protected Integer mPage;

  /**
   * Used with the project's page count to build the footer.
   */
  @Bindable
  protected Integer mCurrPage;

  /**
   * The views arrive already cast and are stored once; _localFieldCount sizes the base class's
   * registration slots.
   */
  protected ReportSectionDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivHeaderLogo, View markBLH, View markBLV, View markBRH,
      View markBRV, View markTLH, View markTLV, View markTRH, View markTRV, RecyclerView rvDetails,
      TextView tvFooterPage, TextView tvHeaderProjectName, TextView tvTitle) {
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
    this.rvDetails = rvDetails;
    this.tvFooterPage = tvFooterPage;
    this.tvHeaderProjectName = tvHeaderProjectName;
    this.tvTitle = tvTitle;
  }

  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  /**
   * The subclass sets this.
   */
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

  public abstract void setCurrPage(@Nullable Integer currPage);

  @Nullable
  public Integer getCurrPage() {
    return mCurrPage;
  }

  /**
   * Uses the default component; with attachToRoot false, root only supplies layout params.
   */
  @NonNull
  public static ReportSectionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportSectionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ReportSectionDetailsBinding>inflateInternal(inflater, R.layout.report_section_details, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the caller must add the root view.
   */
  @NonNull
  public static ReportSectionDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportSectionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ReportSectionDetailsBinding>inflateInternal(inflater, R.layout.report_section_details, null, false, component);
  }

  /**
   * Expects a view that was inflated from report_section_details.
   */
  @NonNull
  public static ReportSectionDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportSectionDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ReportSectionDetailsBinding)bind(component, view, R.layout.report_section_details);
  }
}
