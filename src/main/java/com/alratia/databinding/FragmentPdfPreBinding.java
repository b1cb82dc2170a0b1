/*
 * Declares the typed binding for fragment_pdf_pre, exposing the ViewPager2 and a bindable model of
 * type HmxReportViewModel. Here the model field is only read, through getModel; writing it is left
 * to the subclass's setModel, which also marks the binding dirty. Static inflate and bind methods
 * create or attach the binding, and the shorter overloads pass DataBindingUtil's default component
 * on to the deprecated ones.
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
 * Data binding for fragment_pdf_pre, written from its users (the data-binding compiler would make it).
 */
public abstract class FragmentPdfPreBinding extends ViewDataBinding {
  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 viewPager;

  /**
   * Null until setModel is called; getModel returns whatever the subclass last stored.
   */
  @Bindable
  protected com.alratia.robot.ui.fragments.HmxReportViewModel mModel;

  protected FragmentPdfPreBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.viewpager2.widget.ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
  }

  /**
   * Implementations must store the value in mModel, since getModel reads that field.
   */
  public abstract void setModel(@Nullable com.alratia.robot.ui.fragments.HmxReportViewModel model);

  @Nullable
  public com.alratia.robot.ui.fragments.HmxReportViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentPdfPreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPdfPreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPdfPreBinding>inflateInternal(inflater, R.layout.fragment_pdf_pre, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPdfPreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPdfPreBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses no parent and does not attach, so the caller adds the returned root view itself.
    return ViewDataBinding.<FragmentPdfPreBinding>inflateInternal(inflater, R.layout.fragment_pdf_pre, null, false, component);
  }

  public static FragmentPdfPreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPdfPreBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_pdf_pre.
    return (FragmentPdfPreBinding)bind(component, view, R.layout.fragment_pdf_pre);
  }
}
