/*
 * Ties the view_record_layout resource to typed fields for its image view and text view. Each
 * inflate or bind overload ends in ViewDataBinding's inflateInternal or bind with that layout id.
 * The overloads without a component argument pass DataBindingUtil's default component to the
 * deprecated ones. Use inflate to build a new hierarchy and bind when a view from this layout
 * already exists.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class ViewRecordLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView tv;

  protected ViewRecordLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView tv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.tv = tv;
  }

  @NonNull
  public static ViewRecordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static ViewRecordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated hierarchy is added to root; root may be null, and
    // then nothing is attached.
    return ViewDataBinding.<ViewRecordLayoutBinding>inflateInternal(inflater, R.layout.view_record_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ViewRecordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ViewRecordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false mean the new view is created detached, so the caller must add it to a
    // parent.
    return ViewDataBinding.<ViewRecordLayoutBinding>inflateInternal(inflater, R.layout.view_record_layout, null, false, component);
  }

  public static ViewRecordLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static ViewRecordLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from view_record_layout, so the binding returned for
    // it is this class.
    return (ViewRecordLayoutBinding)bind(component, view, R.layout.view_record_layout);
  }
}
