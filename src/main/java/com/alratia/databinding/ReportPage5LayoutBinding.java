/*
 * Abstract binding for report_page5_layout that names no child views and exists for its static
 * factories. The overloads without a component argument forward
 * DataBindingUtil.getDefaultComponent() to their deprecated twins. Those call
 * ViewDataBinding.inflateInternal, to build a new tree, or ViewDataBinding.bind, to wrap an
 * existing one, always with R.layout.report_page5_layout.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Data binding for report_page5_layout, written from its users (the data-binding compiler would make it).
 */
public abstract class ReportPage5LayoutBinding extends ViewDataBinding {
  /**
   * With no named views there is nothing to store, so all arguments go straight to
   * ViewDataBinding.
   */
  protected ReportPage5LayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ReportPage5LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportPage5LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ReportPage5LayoutBinding>inflateInternal(inflater, R.layout.report_page5_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ReportPage5LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportPage5LayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the root is inflated detached and without parent layout parameters.
    return ViewDataBinding.<ReportPage5LayoutBinding>inflateInternal(inflater, R.layout.report_page5_layout, null, false, component);
  }

  public static ReportPage5LayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportPage5LayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The library result is cast to this type, so view must be the root of an inflated
    // report_page5_layout.
    return (ReportPage5LayoutBinding)bind(component, view, R.layout.report_page5_layout);
  }
}
