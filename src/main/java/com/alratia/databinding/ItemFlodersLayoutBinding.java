/*
 * Declares the binding type for item_floders_layout. It exposes one TextView, floderName, and one
 * bindable UsbDrive item whose setter the subclass supplies. Each static inflate and bind factory
 * resolves R.layout.item_floders_layout through ViewDataBinding, using DataBindingUtil's default
 * component unless a deprecated overload is given one.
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
 * Data binding for item_floders_layout, written from its users (the data-binding compiler would make it).
 */
public abstract class ItemFlodersLayoutBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the view the subclass found under R.id.floder_name.
   */
  @NonNull
  public final android.widget.TextView floderName;

  /**
   * Written only through setItem in the subclass; null until then.
   */
  @Bindable
  protected com.alratia.robot.ui.dialog.usb.UsbDrive mItem;

  /**
   * The subclass passes the slot-1 view cast to TextView and a local field count of 0.
   */
  protected ItemFlodersLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView floderName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.floderName = floderName;
  }

  public abstract void setItem(@Nullable com.alratia.robot.ui.dialog.usb.UsbDrive item);

  @Nullable
  public com.alratia.robot.ui.dialog.usb.UsbDrive getItem() {
    return mItem;
  }

  @NonNull
  public static ItemFlodersLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFlodersLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the caller adds the view
    // itself.
    return ViewDataBinding.<ItemFlodersLayoutBinding>inflateInternal(inflater, R.layout.item_floders_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFlodersLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFlodersLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so no container layout params apply.
    return ViewDataBinding.<ItemFlodersLayoutBinding>inflateInternal(inflater, R.layout.item_floders_layout, null, false, component);
  }

  public static ItemFlodersLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFlodersLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view was inflated from item_floders_layout.
    return (ItemFlodersLayoutBinding)bind(component, view, R.layout.item_floders_layout);
  }
}
