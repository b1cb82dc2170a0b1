/*
 * Declares the data-binding contract for item_usb_name_layout, a row made of a single RadioButton
 * bound to a UsbDrive item. The class is abstract: a subclass implements setItem, while the static
 * inflate and bind helpers go through ViewDataBinding, which returns the binding for the layout
 * id. The overloads without a component argument use DataBindingUtil.getDefaultComponent(), and
 * those that take a component are deprecated.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.dialog.usb.UsbDrive;

public abstract class ItemUsbNameLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton usbRb;

  /**
   * Null until setItem runs, and getItem returns it as is.
   */
  @Bindable
  protected UsbDrive mItem;

  /**
   * ItemUsbNameLayoutBindingImpl passes 1 for _localFieldCount, reserving one slot for the item's
   * observable checked state.
   */
  protected ItemUsbNameLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton usbRb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.usbRb = usbRb;
  }

  @Nullable
  public UsbDrive getItem() {
    return mItem;
  }

  public abstract void setItem(@Nullable UsbDrive item);

  @NonNull
  public static ItemUsbNameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemUsbNameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemUsbNameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Inflates R.layout.item_usb_name_layout, attaching it to parent only when attachToParent is
    // true, and returns the binding that ViewDataBinding provides for that layout.
    return ViewDataBinding.<ItemUsbNameLayoutBinding>inflateInternal(inflater, R.layout.item_usb_name_layout, parent, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static ItemUsbNameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemUsbNameLayoutBinding>inflateInternal(inflater, R.layout.item_usb_name_layout, null, false, component);
  }

  @NonNull
  public static ItemUsbNameLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemUsbNameLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Selects the binding for an already inflated view by the layout id, then casts it to this
    // type.
    return (ItemUsbNameLayoutBinding)bind(component, view, R.layout.item_usb_name_layout);
  }
}
