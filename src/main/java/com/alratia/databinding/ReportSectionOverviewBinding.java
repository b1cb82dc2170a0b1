/*
 * Declares the abstract binding for the report_section_overview layout. It keeps final references
 * to the layout's container, its header logo, eight mark views and the TextViews for section
 * details, header and footer. It also holds four bindable variables: a Project, a Section, a page
 * number and a current page number. The setters are abstract, so a subclass stores each value,
 * marks it changed and schedules the rebind that fills the TextViews; the getters here only return
 * the stored field. The static inflate and bind methods create or attach a binding for that layout
 * through ViewDataBinding, using the default binding component when none is given.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.helper.dao.Project;
import com.alratia.robot.helper.dao.Section;

public abstract class ReportSectionOverviewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout infoContainer;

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
  public final TextView tvComments;

  @NonNull
  public final TextView tvCommentsLabel;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDirection;

  @NonNull
  public final TextView tvFooterPage;

  @NonNull
  public final TextView tvHeaderProjectName;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvLength;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvMaterial;

  @NonNull
  public final TextView tvShape;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVideoFile;

  @NonNull
  public final TextView tvWidth;

  /**
   * Last Project passed to setProject; read back by getProject and by the subclass when it fills
   * the header and footer texts.
   */
  @Bindable
  protected Project mProject;

  /**
   * Last Section passed to setSection; null is allowed, and the subclass then formats its detail
   * texts with null arguments.
   */
  @Bindable
  protected Section mSection;

  /**
   * Page number of this section, which the subclass uses for both the title and the subtitle.
   */
  @Bindable
  protected Integer mPage;

  /**
   * Current page number, shown in the footer together with the project's page count.
   */
  @Bindable
  protected Integer mCurrPage;

  /**
   * Receives views that the subclass has already looked up from the inflated layout;
   * _localFieldCount is the number of observable fields the binding may register listeners on, two
   * in the implementation shown.
   */
  protected ReportSectionOverviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout infoContainer, ImageView ivHeaderLogo, View markBLH, View markBLV,
      View markBRH, View markBRV, View markTLH, View markTLV, View markTRH, View markTRV,
      TextView tvComments, TextView tvCommentsLabel, TextView tvDate, TextView tvDirection,
      TextView tvFooterPage, TextView tvHeaderProjectName, TextView tvHeight, TextView tvLength,
      TextView tvLocation, TextView tvMaterial, TextView tvShape, TextView tvSubtitle,
      TextView tvTime, TextView tvTitle, TextView tvVideoFile, TextView tvWidth) {
    super(_bindingComponent, _root, _localFieldCount);
    this.infoContainer = infoContainer;
    this.ivHeaderLogo = ivHeaderLogo;
    this.markBLH = markBLH;
    this.markBLV = markBLV;
    this.markBRH = markBRH;
    this.markBRV = markBRV;
    this.markTLH = markTLH;
    this.markTLV = markTLV;
    this.markTRH = markTRH;
    this.markTRV = markTRV;
    this.tvComments = tvComments;
    this.tvCommentsLabel = tvCommentsLabel;
    this.tvDate = tvDate;
    this.tvDirection = tvDirection;
    this.tvFooterPage = tvFooterPage;
    this.tvHeaderProjectName = tvHeaderProjectName;
    this.tvHeight = tvHeight;
    this.tvLength = tvLength;
    this.tvLocation = tvLocation;
    this.tvMaterial = tvMaterial;
    this.tvShape = tvShape;
    this.tvSubtitle = tvSubtitle;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.tvVideoFile = tvVideoFile;
    this.tvWidth = tvWidth;
  }

  /**
   * Abstract so the subclass decides how a new project reaches the views; getProject only returns
   * the stored field.
   */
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

  public abstract void setCurrPage(@Nullable Integer currPage);

  @Nullable
  public Integer getCurrPage() {
    return mCurrPage;
  }

  /**
   * Inflates a fresh layout with the default component; when attachToRoot is true the new view is
   * added to root.
   */
  @NonNull
  public static ReportSectionOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportSectionOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here, and the layout id fixes which XML is inflated and which
    // binding type is returned.
    return ViewDataBinding.<ReportSectionOverviewBinding>inflateInternal(inflater, R.layout.report_section_overview, root, attachToRoot, component);
  }

  @NonNull
  public static ReportSectionOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportSectionOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the returned root view is not part of any
    // view tree yet.
    return ViewDataBinding.<ReportSectionOverviewBinding>inflateInternal(inflater, R.layout.report_section_overview, null, false, component);
  }

  /**
   * Wraps a view already inflated from report_section_overview instead of inflating a new one.
   */
  public static ReportSectionOverviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportSectionOverviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from report_section_overview, since bind looks up the
    // binding by that layout id.
    return (ReportSectionOverviewBinding)bind(component, view, R.layout.report_section_overview);
  }
}
