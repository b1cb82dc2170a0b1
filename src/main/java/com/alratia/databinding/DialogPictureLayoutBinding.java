/*
 * Declares the data-binding base type for dialog_picture_layout and exposes its one ViewPager2.
 * Every inflate and bind overload funnels into the library's inflateInternal or bind with this
 * layout id. They use DataBindingUtil's default component unless one is passed in. The library
 * builds the concrete binding, and the result is returned as this type.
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

public abstract class DialogPictureLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 pictureVp;

  /**
   * Subclasses pass in the ViewPager2 they located; _localFieldCount tells the base class how many
   * observable fields to track.
   */
  protected DialogPictureLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 pictureVp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pictureVp = pictureVp;
  }

  @NonNull
  public static DialogPictureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogPictureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent goes straight through to inflateInternal, which inflates with it, so no
    // explicit addView is needed here.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogPictureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The layout id selects which binding the library creates; component may be null.
    return ViewDataBinding.<DialogPictureLayoutBinding>inflateInternal(inflater, R.layout.dialog_picture_layout, parent, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static DialogPictureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogPictureLayoutBinding>inflateInternal(inflater, R.layout.dialog_picture_layout, null, false, component);
  }

  @NonNull
  public static DialogPictureLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPictureLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind returns the base type, hence the cast; this layout id tells
    // it which binding to build for view.
    return (DialogPictureLayoutBinding)bind(component, view, R.layout.dialog_picture_layout);
  }
}
