/*
 * Declares the binding type for item_defect_image_layout. It holds one bindable String path,
 * leaves setPath to the subclass, and provides static inflate and bind factories. Every factory
 * ends in inflateInternal or bind with R.layout.item_defect_image_layout. It passes
 * DataBindingUtil's default component unless a deprecated overload receives one explicitly.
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
 * Data binding for item_defect_image_layout, written from its users (the data-binding compiler would make it).
 */
public abstract class ItemDefectImageLayoutBinding extends ViewDataBinding {
  /**
   * Only the subclass's setPath writes this field. getPath returns it unchanged and gives null
   * until a path is set.
   */
  @Bindable
  protected java.lang.String mPath;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; the implementation
   * passes 0.
   */
  protected ItemDefectImageLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setPath(@Nullable java.lang.String path);

  @Nullable
  public java.lang.String getPath() {
    return mPath;
  }

  @NonNull
  public static ItemDefectImageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument overload with the app-wide default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDefectImageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params, and the caller must add the
    // returned view to a parent itself.
    return ViewDataBinding.<ItemDefectImageLayoutBinding>inflateInternal(inflater, R.layout.item_defect_image_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDefectImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the parent-less overload below, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDefectImageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so no container layout params are applied to the inflated root.
    return ViewDataBinding.<ItemDefectImageLayoutBinding>inflateInternal(inflater, R.layout.item_defect_image_layout, null, false, component);
  }

  public static ItemDefectImageLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDefectImageLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view came from item_defect_image_layout.
    return (ItemDefectImageLayoutBinding)bind(component, view, R.layout.item_defect_image_layout);
  }
}
