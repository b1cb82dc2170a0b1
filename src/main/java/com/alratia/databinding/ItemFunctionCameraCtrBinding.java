/*
 * Abstract binding for the item_function_camera_ctr layout. It exposes the layout's one named view
 * as wciv and supplies the static ways to get a binding. The inflate overloads build the view tree
 * from the layout, and the bind overloads wrap a tree that is already inflated. Each overload
 * without a component argument passes DataBindingUtil.getDefaultComponent() to its deprecated
 * twin, which calls ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.item_function_camera_ctr.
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
 * Data binding for item_function_camera_ctr, written from its users (the data-binding compiler would make it).
 */
public abstract class ItemFunctionCameraCtrBinding extends ViewDataBinding {
  @NonNull
  public final com.alratia.robot.ui.views.WhiteControlIconView wciv;

  protected ItemFunctionCameraCtrBinding(Object _bindingComponent, View _root, int _localFieldCount, com.alratia.robot.ui.views.WhiteControlIconView wciv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wciv = wciv;
  }

  @NonNull
  public static ItemFunctionCameraCtrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFunctionCameraCtrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only lends layout parameters and the new tree is not added
    // to it.
    return ViewDataBinding.<ItemFunctionCameraCtrBinding>inflateInternal(inflater, R.layout.item_function_camera_ctr, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFunctionCameraCtrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFunctionCameraCtrBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemFunctionCameraCtrBinding>inflateInternal(inflater, R.layout.item_function_camera_ctr, null, false, component);
  }

  public static ItemFunctionCameraCtrBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFunctionCameraCtrBinding bind(@NonNull View view, @Nullable Object component) {
    // The library result is cast to this type, so view has to be the root of an inflated
    // item_function_camera_ctr.
    return (ItemFunctionCameraCtrBinding)bind(component, view, R.layout.item_function_camera_ctr);
  }
}
