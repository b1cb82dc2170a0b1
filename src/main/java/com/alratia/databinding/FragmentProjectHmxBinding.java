/*
 * Declares the bound views of the fragment_project_hmx layout as public final fields, plus one
 * bindable HmxPipelineViewModel variable, and leaves setModel to a concrete subclass. Every static
 * inflate and bind entry point goes through the ViewDataBinding base helpers with that layout
 * resource and casts the result to this type. Callers inflate or bind first and then call
 * setModel. Views are available as soon as the object is built, while values taken from the model
 * appear only after a pending rebind runs.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.alratia.R;
import com.alratia.robot.ui.fragments.HmxPipelineViewModel;

public abstract class FragmentProjectHmxBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final ImageView downProject;

  @NonNull
  public final EditText editQuery;

  @NonNull
  public final ViewPager2 fragmentVp;

  @NonNull
  public final View meunFv;

  @NonNull
  public final RadioGroup rb;

  @NonNull
  public final RadioButton tvGalleryTitle;

  @NonNull
  public final RadioButton tvProjectTitle;

  @NonNull
  public final RadioButton tvReportTitle;

  @NonNull
  public final View viewBgEdit;

  @NonNull
  public final View viewCenter;

  @NonNull
  public final View viewContainTopMenu;

  @NonNull
  public final View viewEdH;

  @NonNull
  public final View viewLeftW;

  /**
   * Holds the current model and is returned by getModel; it stays null until setModel stores one.
   */
  @Bindable
  protected HmxPipelineViewModel mModel;

  /**
   * Receives each view already located by the subclass and stores it once; _localFieldCount tells
   * the base class how many observable fields this binding may track.
   */
  protected FragmentProjectHmxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnSearch, ImageView downProject, EditText editQuery, ViewPager2 fragmentVp,
      View meunFv, RadioGroup rb, RadioButton tvGalleryTitle, RadioButton tvProjectTitle,
      RadioButton tvReportTitle, View viewBgEdit, View viewCenter, View viewContainTopMenu,
      View viewEdH, View viewLeftW) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSearch = btnSearch;
    this.downProject = downProject;
    this.editQuery = editQuery;
    this.fragmentVp = fragmentVp;
    this.meunFv = meunFv;
    this.rb = rb;
    this.tvGalleryTitle = tvGalleryTitle;
    this.tvProjectTitle = tvProjectTitle;
    this.tvReportTitle = tvReportTitle;
    this.viewBgEdit = viewBgEdit;
    this.viewCenter = viewCenter;
    this.viewContainTopMenu = viewContainTopMenu;
    this.viewEdH = viewEdH;
    this.viewLeftW = viewLeftW;
  }

  /**
   * In FragmentProjectHmxBindingImpl this stores the model, marks it dirty and requests a rebind;
   * null is accepted.
   */
  public abstract void setModel(@Nullable HmxPipelineViewModel model);

  @Nullable
  public HmxPipelineViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentProjectHmxBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default DataBindingComponent set on DataBindingUtil, which is null when none was
    // set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentProjectHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProjectHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root; with root null the root view
    // gets no layout params from a parent.
    return ViewDataBinding.<FragmentProjectHmxBinding>inflateInternal(inflater, R.layout.fragment_project_hmx, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentProjectHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the root view gets no parent layout params and is left unattached.
    return ViewDataBinding.<FragmentProjectHmxBinding>inflateInternal(inflater, R.layout.fragment_project_hmx, null, false, component);
  }

  @NonNull
  public static FragmentProjectHmxBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProjectHmxBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of fragment_project_hmx, the layout id handed to the base
    // bind helper.
    return (FragmentProjectHmxBinding)bind(component, view, R.layout.fragment_project_hmx);
  }
}
