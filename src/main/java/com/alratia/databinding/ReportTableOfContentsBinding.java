/*
 * Declares the abstract binding for the report_table_of_contents layout. It holds references to
 * the layout's header logo, eight mark views, a RecyclerView for sections, and the header, title
 * and footer TextViews, plus bindable Project, page and projectPage variables. The setters are
 * abstract so a subclass decides how values reach the views, while the getters return the stored
 * fields. The static inflate and bind methods create or attach a binding for that layout through
 * ViewDataBinding.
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

public abstract class ReportTableOfContentsBinding extends ViewDataBinding {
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
   * This class only keeps the reference and sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView sectionRecycler;

  @NonNull
  public final TextView tvFooterPage;

  @NonNull
  public final TextView tvHeaderProjectName;

  @NonNull
  public final TextView tvTitle;

  /**
   * Project last passed to setProject, returned by getProject.
   */
  @Bindable
  protected Project mProject;

  @Bindable
  protected Integer mPage;

  /**
   * Kept separately from mPage and returned by getProjectPage.
   */
  @Bindable
  protected Integer mProjectPage;

  /**
   * Takes views that the subclass has located in the inflated layout; _localFieldCount sizes the
   * observable listener slots.
   */
  protected ReportTableOfContentsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivHeaderLogo, View markBLH, View markBLV, View markBRH, View markBRV, View markTLH,
      View markTLV, View markTRH, View markTRV, RecyclerView sectionRecycler,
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
    this.sectionRecycler = sectionRecycler;
    this.tvFooterPage = tvFooterPage;
    this.tvHeaderProjectName = tvHeaderProjectName;
    this.tvTitle = tvTitle;
  }

  /**
   * Abstract: the subclass defines what happens when a project is set.
   */
  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  public abstract void setPage(@Nullable Integer page);

  @Nullable
  public Integer getPage() {
    return mPage;
  }

  public abstract void setProjectPage(@Nullable Integer projectPage);

  @Nullable
  public Integer getProjectPage() {
    return mProjectPage;
  }

  /**
   * Uses the default component; attachToRoot decides whether the new view is added to root.
   */
  @NonNull
  public static ReportTableOfContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportTableOfContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id ties these overloads to report_table_of_contents and its binding type.
    return ViewDataBinding.<ReportTableOfContentsBinding>inflateInternal(inflater, R.layout.report_table_of_contents, root, attachToRoot, component);
  }

  @NonNull
  public static ReportTableOfContentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportTableOfContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root view is returned unattached.
    return ViewDataBinding.<ReportTableOfContentsBinding>inflateInternal(inflater, R.layout.report_table_of_contents, null, false, component);
  }

  /**
   * Wraps a view already inflated from report_table_of_contents.
   */
  public static ReportTableOfContentsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportTableOfContentsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for views from report_table_of_contents.
    return (ReportTableOfContentsBinding)bind(component, view, R.layout.report_table_of_contents);
  }
}
