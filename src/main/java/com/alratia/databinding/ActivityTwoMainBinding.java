/*
 * Abstract data-binding holder for the activity_two_main layout, whose single exposed view is the
 * ViewPager2 mainVp. The non-deprecated inflate and bind overloads add
 * DataBindingUtil.getDefaultComponent() and forward to deprecated twins. Those twins call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.activity_two_main, and a
 * subclass must find mainVp and pass it to the constructor.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.alratia.R;

public abstract class ActivityTwoMainBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 mainVp;

  /**
   * mainVp is stored as given, and _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected ActivityTwoMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 mainVp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainVp = mainVp;
  }

  @NonNull
  public static ActivityTwoMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwoMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTwoMainBinding>inflateInternal(inflater, R.layout.activity_two_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwoMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwoMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and no attachment, so the caller places the root itself.
    return ViewDataBinding.<ActivityTwoMainBinding>inflateInternal(inflater, R.layout.activity_two_main, null, false, component);
  }

  public static ActivityTwoMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwoMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns ViewDataBinding, hence the cast to this class.
    return (ActivityTwoMainBinding)bind(component, view, R.layout.activity_two_main);
  }
}
