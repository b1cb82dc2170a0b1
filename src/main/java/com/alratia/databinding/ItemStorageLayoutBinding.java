/*
 * Declares the data-binding contract for the item_storage_layout row: six view references, a
 * bindable StorageData item, and factory methods. The class is abstract and leaves setItem to a
 * subclass. The static inflate and bind methods go through ViewDataBinding.inflateInternal and
 * ViewDataBinding.bind, which return the binding registered for the layout id. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent(), and the overloads that
 * take a component are deprecated.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.model.StorageData;
import com.alratia.robot.ui.views.MemoryUsageView;

public abstract class ItemStorageLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton checkbox;

  @NonNull
  public final MemoryUsageView internalUsageView;

  @NonNull
  public final TextView tvEject;

  @NonNull
  public final TextView tvFileSystemType;

  @NonNull
  public final TextView tvINTERNAL;

  @NonNull
  public final TextView tvStorageLoading;

  /**
   * Null until a StorageData is set. Subclasses write it in setItem, and getItem only reads it.
   */
  @Bindable
  protected StorageData mItem;

  /**
   * _localFieldCount is forwarded unchanged to ViewDataBinding as the number of observable fields
   * the subclass tracks. ItemStorageLayoutBindingImpl passes 0.
   */
  protected ItemStorageLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton checkbox, MemoryUsageView internalUsageView, TextView tvEject,
      TextView tvFileSystemType, TextView tvINTERNAL, TextView tvStorageLoading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkbox = checkbox;
    this.internalUsageView = internalUsageView;
    this.tvEject = tvEject;
    this.tvFileSystemType = tvFileSystemType;
    this.tvINTERNAL = tvINTERNAL;
    this.tvStorageLoading = tvStorageLoading;
  }

  @Nullable
  public StorageData getItem() {
    return mItem;
  }

  /**
   * In ItemStorageLayoutBindingImpl this stores the item in mItem, marks it dirty, notifies
   * listeners and requests a rebind.
   */
  public abstract void setItem(@Nullable StorageData item);

  @NonNull
  public static ItemStorageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemStorageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemStorageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates R.layout.item_storage_layout into parent, attaching it only if
    // attachToParent is true, and returns the binding for that layout, typed as this class.
    return ViewDataBinding.<ItemStorageLayoutBinding>inflateInternal(inflater, R.layout.item_storage_layout, parent, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static ItemStorageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemStorageLayoutBinding>inflateInternal(inflater, R.layout.item_storage_layout, null, false, component);
  }

  @NonNull
  public static ItemStorageLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemStorageLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for an already inflated view by the item_storage_layout id, then casts
    // the result to this type.
    return (ItemStorageLayoutBinding)bind(component, view, R.layout.item_storage_layout);
  }
}
