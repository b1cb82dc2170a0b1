/*
 * Abstract data-binding base for fragment_report_hmx that keeps final references to ten views,
 * including a NestedScrollableRecyclerView gallery and a FragmentContainerView, plus one bindable
 * HmxReportViewModel. Callers obtain an instance through the static inflate or bind overloads,
 * which hand the layout ID to ViewDataBinding and receive the subclass the library maps to it.
 * That subclass must implement setModel. getModel returns mModel, which stays null until a
 * subclass stores a model.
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
import androidx.fragment.app.FragmentContainerView;

import com.alratia.R;
import com.alratia.robot.ui.fragments.HmxReportViewModel;
import com.alratia.robot.ui.views.NestedScrollableRecyclerView;

public abstract class FragmentReportHmxBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnFileOptions;

  @NonNull
  public final NestedScrollableRecyclerView galleryRecyclerView;

  @NonNull
  public final FragmentContainerView reportPreNavigtionContainer;

  @NonNull
  public final ImageView tv2btnDelete;

  @NonNull
  public final TextView tv2btnExport;

  @NonNull
  public final View viewBtnH;

  @NonNull
  public final View viewBtnW;

  @NonNull
  public final View viewLeftLine1;

  @NonNull
  public final View viewLeftLine2;

  @NonNull
  public final View viewLeftW;

  @Bindable
  protected HmxReportViewModel mModel;

  /**
   * A subclass must pass the ten views in this exact parameter order. _localFieldCount is the
   * number of observable fields ViewDataBinding should track.
   */
  protected FragmentReportHmxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnFileOptions, NestedScrollableRecyclerView galleryRecyclerView,
      FragmentContainerView reportPreNavigtionContainer, ImageView tv2btnDelete,
      TextView tv2btnExport, View viewBtnH, View viewBtnW, View viewLeftLine1, View viewLeftLine2,
      View viewLeftW) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFileOptions = btnFileOptions;
    this.galleryRecyclerView = galleryRecyclerView;
    this.reportPreNavigtionContainer = reportPreNavigtionContainer;
    this.tv2btnDelete = tv2btnDelete;
    this.tv2btnExport = tv2btnExport;
    this.viewBtnH = viewBtnH;
    this.viewBtnW = viewBtnW;
    this.viewLeftLine1 = viewLeftLine1;
    this.viewLeftLine2 = viewLeftLine2;
    this.viewLeftW = viewLeftW;
  }

  /**
   * Implementations must accept null, after which getModel returns null.
   */
  public abstract void setModel(@Nullable HmxReportViewModel Model);

  @Nullable
  public HmxReportViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentReportHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so a globally configured component applies.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentReportHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only because the library maps R.layout.fragment_report_hmx to a subclass of
    // this type.
    return ViewDataBinding.<FragmentReportHmxBinding>inflateInternal(inflater, R.layout.fragment_report_hmx, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentReportHmxBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without container layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentReportHmxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument overload with root null and attachToRoot false.
    return ViewDataBinding.<FragmentReportHmxBinding>inflateInternal(inflater, R.layout.fragment_report_hmx, null, false, component);
  }

  @NonNull
  public static FragmentReportHmxBinding bind(@NonNull View view) {
    // The view must be the root of an inflated fragment_report_hmx layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentReportHmxBinding bind(@NonNull View view, @Nullable Object component) {
    // Follows the same path as the one-argument bind, and component may be null.
    return (FragmentReportHmxBinding)bind(component, view, R.layout.fragment_report_hmx);
  }
}
