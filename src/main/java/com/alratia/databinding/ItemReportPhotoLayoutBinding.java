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
 * Binding for item_report_photo_layout with one String variable, item, used as the argument of the
 * caption text.
 */
public abstract class ItemReportPhotoLayoutBinding extends ViewDataBinding {
  /**
   * Change it only through setItem so the change is flagged for rebinding; a direct assignment
   * would not refresh the view.
   */
  @Bindable
  protected String mItem;

  protected ItemReportPhotoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations must store the value, mark it dirty and request a rebind.
   */
  public abstract void setItem(@Nullable String item);

  @Nullable
  public String getItem() {
    // Returns the last value passed to setItem, or null before any call.
    return mItem;
  }

  /**
   * Uses the default binding component; the view joins root only when attachToRoot is true.
   */
  @NonNull
  public static ItemReportPhotoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that contain themselves into the attached view rather than
   * using a mergeInclude. If a mergeInclude is used, this version of inflate cannot be called.
   */
  @NonNull
  @Deprecated
  public static ItemReportPhotoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemReportPhotoLayoutBinding>inflateInternal(inflater, R.layout.item_report_photo_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ItemReportPhotoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that use the mergeInclude tag. If this View is intended to
   * be contained in another View, use the inflate(LayoutInflater, ViewGroup, boolean, Object)
   * version.
   */
  @NonNull
  @Deprecated
  public static ItemReportPhotoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemReportPhotoLayoutBinding>inflateInternal(inflater, R.layout.item_report_photo_layout, null, false, component);
  }

  public static ItemReportPhotoLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that contain themselves into the attached view rather than
   * using a mergeInclude. If a mergeInclude is used, this version of inflate cannot be called.
   */
  @Deprecated
  public static ItemReportPhotoLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemReportPhotoLayoutBinding)bind(component, view, R.layout.item_report_photo_layout);
  }
}
