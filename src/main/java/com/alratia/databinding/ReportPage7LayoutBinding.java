/*
 * Holds references to the three views of report_page7_layout (a view named line0, the photo
 * RecyclerView and the title TextView) and two bindable values, project and section. Static
 * inflate and bind factories create the binding for that layout or attach it to a view already
 * inflated from it. The overloads without a component pass DataBindingUtil's default component.
 * Subclasses implement the setters, and the getters return what was stored.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class ReportPage7LayoutBinding extends ViewDataBinding {
  @NonNull
  public final View line0;

  @NonNull
  public final RecyclerView photoRv;

  @NonNull
  public final TextView titleTv;

  /**
   * Whatever setProject last stored; no view is updated from it in this class.
   */
  @Bindable
  protected Project mProject;

  @Bindable
  protected Section mSection;

  /**
   * Stores the views the subclass pulled from the layout; _localFieldCount is passed to the base
   * class unchanged.
   */
  protected ReportPage7LayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View line0, RecyclerView photoRv, TextView titleTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.line0 = line0;
    this.photoRv = photoRv;
    this.titleTv = titleTv;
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

  @NonNull
  public static ReportPage7LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the library result to this type, so it depends on R.layout.report_page7_layout producing
   * this binding.
   */
  @Deprecated
  @NonNull
  public static ReportPage7LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ReportPage7LayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.report_page7_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ReportPage7LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and no attach, so the caller must add the returned root view.
   */
  @Deprecated
  @NonNull
  public static ReportPage7LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ReportPage7LayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.report_page7_layout, null, false, component);
  }

  /**
   * For a view already inflated from report_page7_layout, using the default component.
   */
  public static ReportPage7LayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportPage7LayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ReportPage7LayoutBinding)bind(component, view, R.layout.report_page7_layout);
  }
}
