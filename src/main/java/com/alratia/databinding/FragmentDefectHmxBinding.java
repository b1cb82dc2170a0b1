/*
 * Declares the typed binding for the fragment_defect_hmx layout. It exposes final references to
 * its recycler view, title and detail text views, image buttons, container layouts and spacer
 * views, and it holds an HmxPipelineViewModel. One field is itself a binding, DefectDetailBinding,
 * for a nested layout, so code can reach those inner views through it. The static inflate and bind
 * methods resolve R.layout.fragment_defect_hmx through ViewDataBinding. The overloads without a
 * component pass DataBindingUtil's default component to the deprecated overloads that take one.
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
import com.alratia.robot.ui.fragments.HmxPipelineViewModel;
import com.alratia.robot.ui.views.NestedScrollableRecyclerView;

public abstract class FragmentDefectHmxBinding extends ViewDataBinding {
  @NonNull
  public final NestedScrollableRecyclerView defectRecyclerView;

  /**
   * A child binding rather than a plain view. It has its own fields and must be given its own data
   * through its own setters.
   */
  @NonNull
  public final DefectDetailBinding includeItemOfDefectDetail;

  @NonNull
  public final TextView llRvTitle;

  @NonNull
  public final View meunFv;

  @NonNull
  public final ImageView tv2btnAdd;

  @NonNull
  public final ImageView tv2btnDelete;

  @NonNull
  public final ImageView tv2btnDismiss;

  @NonNull
  public final ImageView tv2btnHelp;

  @NonNull
  public final TextView tv2btnOpen;

  @NonNull
  public final TextView tvProjectDetails;

  @NonNull
  public final TextView tvProjectTitle;

  @NonNull
  public final TextView tvTitle1;

  @NonNull
  public final TextView tvTitleName;

  @NonNull
  public final View viewBtnW;

  @NonNull
  public final View viewCenter;

  @NonNull
  public final ConstraintLayout viewContainLeft;

  @NonNull
  public final ConstraintLayout viewContainRight;

  @NonNull
  public final View viewContainTopMenu;

  @NonNull
  public final View viewLeftW;

  /**
   * Set only through the subclass's setModel and read back by getModel, which returns null until a
   * model is set.
   */
  @Bindable
  protected HmxPipelineViewModel mModel;

  protected FragmentDefectHmxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NestedScrollableRecyclerView defectRecyclerView, DefectDetailBinding includeItemOfDefectDetail,
      TextView llRvTitle, View meunFv, ImageView tv2btnAdd, ImageView tv2btnDelete,
      ImageView tv2btnDismiss, ImageView tv2btnHelp, TextView tv2btnOpen,
      TextView tvProjectDetails, TextView tvProjectTitle, TextView tvTitle1, TextView tvTitleName,
      View viewBtnW, View viewCenter, ConstraintLayout viewContainLeft,
      ConstraintLayout viewContainRight, View viewContainTopMenu, View viewLeftW) {
    // _localFieldCount is the number of observable fields the concrete subclass watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.defectRecyclerView = defectRecyclerView;
    this.includeItemOfDefectDetail = includeItemOfDefectDetail;
    this.llRvTitle = llRvTitle;
    this.meunFv = meunFv;
    this.tv2btnAdd = tv2btnAdd;
    this.tv2btnDelete = tv2btnDelete;
    this.tv2btnDismiss = tv2btnDismiss;
    this.tv2btnHelp = tv2btnHelp;
    this.tv2btnOpen = tv2btnOpen;
    this.tvProjectDetails = tvProjectDetails;
    this.tvProjectTitle = tvProjectTitle;
    this.tvTitle1 = tvTitle1;
    this.tvTitleName = tvTitleName;
    this.viewBtnW = viewBtnW;
    this.viewCenter = viewCenter;
    this.viewContainLeft = viewContainLeft;
    this.viewContainRight = viewContainRight;
    this.viewContainTopMenu = viewContainTopMenu;
    this.viewLeftW = viewLeftW;
  }

  /**
   * The subclass stores the model and schedules a rebind of the views that use it.
   */
  public abstract void setModel(@Nullable HmxPipelineViewModel Model);

  @Nullable
  public HmxPipelineViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentDefectHmxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDefectHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the inflated root gets no container layout params
    // until the caller adds it somewhere.
    return ViewDataBinding.<FragmentDefectHmxBinding>inflateInternal(inflater, R.layout.fragment_defect_hmx, null, false, component);
  }

  @NonNull
  public static FragmentDefectHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDefectHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the root is added to the given parent, and the parent supplies the
    // layout params in either case.
    return ViewDataBinding.<FragmentDefectHmxBinding>inflateInternal(inflater, R.layout.fragment_defect_hmx, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDefectHmxBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDefectHmxBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from fragment_defect_hmx for the library to map it onto this binding
    // type.
    return (FragmentDefectHmxBinding)bind(component, view, R.layout.fragment_defect_hmx);
  }
}
