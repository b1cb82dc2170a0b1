/*
 * Abstract binding for a report page that shows section details. It has pairs of label and value
 * text views, eleven line views, and two bindable variables, a Section and a Project. Subclasses
 * must implement setSection and setProject, and the getters return the protected fields, which are
 * null until a subclass assigns them. Static inflate and bind factories build it from
 * R.layout.report_page3_layout, and the shorter forms use DataBindingUtil's default component.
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

import com.alratia.R;
import com.alratia.robot.helper.dao.Project;
import com.alratia.robot.helper.dao.Section;

@SuppressWarnings("unchecked")
public abstract class ReportPage3LayoutBinding extends ViewDataBinding {
  @NonNull
    public final TextView DirectionInfoTv;
  @NonNull
    public final TextView DirectionTv;
  @NonNull
    public final TextView finishInfoNodeTv;
  @NonNull
    public final TextView finishNodeTv;
  @NonNull
    public final TextView inspectedLenghtInfoTv;
  @NonNull
    public final TextView inspectedLenghtTv;
  @NonNull
    public final View line0;
  @NonNull
    public final View line1;
  @NonNull
    public final View line10;
  @NonNull
    public final View line2;
  @NonNull
    public final View line3;
  @NonNull
    public final View line4;
  @NonNull
    public final View line5;
  @NonNull
    public final View line6;
  @NonNull
    public final View line7;
  @NonNull
    public final View line8;
  @NonNull
    public final View line9;
  @NonNull
    public final TextView numInfoTv;
  @NonNull
    public final TextView numTv;
  @NonNull
    public final TextView pipeLenghtInfoRef;
  @NonNull
    public final TextView pipeLenghtInfoTv;
  @NonNull
    public final TextView pipeLenghtRef;
  @NonNull
    public final TextView pipeLenghtTv;
  @NonNull
    public final TextView shapeTv;
  @NonNull
    public final TextView startInfoNode;
  @NonNull
    public final TextView startNode;
  @NonNull
    public final TextView titleTv;
  @NonNull
    public final TextView totalInfoTv;
  @Bindable
  protected Section mSection;
  /**
   * Like mSection, this is null until setProject runs in a subclass.
   */
  @Bindable
  protected Project mProject;

  /**
   * Every view is a positional View or TextView argument, so swapping two of them still compiles
   * but binds the wrong view. Callers must keep this exact order, with line10 between line1 and
   * line2.
   */
  protected ReportPage3LayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView DirectionInfoTv, TextView DirectionTv, TextView finishInfoNodeTv,
      TextView finishNodeTv, TextView inspectedLenghtInfoTv, TextView inspectedLenghtTv,
      View line0, View line1, View line10, View line2, View line3, View line4, View line5,
      View line6, View line7, View line8, View line9, TextView numInfoTv, TextView numTv,
      TextView pipeLenghtInfoRef, TextView pipeLenghtInfoTv, TextView pipeLenghtRef,
      TextView pipeLenghtTv, TextView shapeTv, TextView startInfoNode, TextView startNode,
      TextView titleTv, TextView totalInfoTv) {
    // The superclass keeps the component, the root and the number of observable listener slots
    // before the views are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.DirectionInfoTv = DirectionInfoTv;
    this.DirectionTv = DirectionTv;
    this.finishInfoNodeTv = finishInfoNodeTv;
    this.finishNodeTv = finishNodeTv;
    this.inspectedLenghtInfoTv = inspectedLenghtInfoTv;
    this.inspectedLenghtTv = inspectedLenghtTv;
    this.line0 = line0;
    this.line1 = line1;
    this.line10 = line10;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.line5 = line5;
    this.line6 = line6;
    this.line7 = line7;
    this.line8 = line8;
    this.line9 = line9;
    this.numInfoTv = numInfoTv;
    this.numTv = numTv;
    this.pipeLenghtInfoRef = pipeLenghtInfoRef;
    this.pipeLenghtInfoTv = pipeLenghtInfoTv;
    this.pipeLenghtRef = pipeLenghtRef;
    this.pipeLenghtTv = pipeLenghtTv;
    this.shapeTv = shapeTv;
    this.startInfoNode = startInfoNode;
    this.startNode = startNode;
    this.titleTv = titleTv;
    this.totalInfoTv = totalInfoTv;
  }

  /**
   * Declared abstract so each subclass decides how storing a section marks it dirty and schedules
   * view updates.
   */
  public abstract void setSection(@Nullable Section section);

  @Nullable
  public Section getSection() {
    return mSection;
  }

  /**
   * Same contract as setSection, for the project variable; getProject reads back the stored value.
   */
  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  @NonNull
  public static ReportPage3LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportPage3LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.report_page3_layout, attaching it to root only when
    // attachToRoot is true, and returns the binding for it.
    return ViewDataBinding.<ReportPage3LayoutBinding>inflateInternal(inflater, R.layout.report_page3_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ReportPage3LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportPage3LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The page is inflated without a parent and is not attached.
    return ViewDataBinding.<ReportPage3LayoutBinding>inflateInternal(inflater, R.layout.report_page3_layout, null, false, component);
  }

  @NonNull
  public static ReportPage3LayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportPage3LayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a report_page3_layout inflation, because the returned binding
    // is cast to this type.
    return (ReportPage3LayoutBinding)bind(component, view, R.layout.report_page3_layout);
  }
}
