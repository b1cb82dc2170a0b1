package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Binding for item_report_defect_layout: exposes locationTv and declares no variables.
 */
public abstract class ItemReportDefectLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView locationTv;

  protected ItemReportDefectLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView locationTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.locationTv = locationTv;
  }

  /**
   * Uses the default binding component; the inflated view is attached to root only when
   * attachToRoot is true.
   */
  @NonNull
  public static ItemReportDefectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that contain themselves into the attached view rather than
   * using a mergeInclude. If a mergeInclude is used, this version of inflate cannot be called.
   */
  @NonNull
  @Deprecated
  public static ItemReportDefectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemReportDefectLayoutBinding>inflateInternal(inflater, R.layout.item_report_defect_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must add the root to a view tree itself.
   */
  @NonNull
  public static ItemReportDefectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that use the mergeInclude tag. If this View is intended to
   * be contained in another View, use the inflate(LayoutInflater, ViewGroup, boolean, Object)
   * version.
   */
  @NonNull
  @Deprecated
  public static ItemReportDefectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemReportDefectLayoutBinding>inflateInternal(inflater, R.layout.item_report_defect_layout, null, false, component);
  }

  /**
   * The view must be the root of an item_report_defect_layout inflation; bind looks the binding up
   * by that layout id.
   */
  public static ItemReportDefectLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that contain themselves into the attached view rather than
   * using a mergeInclude. If a mergeInclude is used, this version of inflate cannot be called.
   */
  @Deprecated
  public static ItemReportDefectLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemReportDefectLayoutBinding)bind(component, view, R.layout.item_report_defect_layout);
  }
}
