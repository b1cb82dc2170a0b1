/*
 * Binding for a report item row with four text views and a bottom line view. It declares no
 * bindable variables, so a bind pass has no data to write, and the views are reached through the
 * public fields. Static inflate and bind factories build it from R.layout.report_item_view_layout,
 * and the shorter forms use DataBindingUtil's default component.
 */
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

@SuppressWarnings("unchecked")
public abstract class ReportItemViewLayoutBinding extends ViewDataBinding {
  @NonNull
    public final View bottomline;
  @NonNull
    public final TextView tv1;
  @NonNull
    public final TextView tv2;
  @NonNull
    public final TextView tv3;
  @NonNull
    public final TextView tv4;

  /**
   * Each field is assigned once here from views the subclass has already cast out of its bindings
   * array.
   */
  protected ReportItemViewLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomline, TextView tv1, TextView tv2, TextView tv3, TextView tv4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomline = bottomline;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
  }

  @NonNull
  public static ReportItemViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportItemViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The row is attached to root only when attachToRoot is true; otherwise root only serves as
    // the intended parent.
    return ViewDataBinding.<ReportItemViewLayoutBinding>inflateInternal(inflater, R.layout.report_item_view_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ReportItemViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReportItemViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The row is inflated with no parent and is not attached anywhere.
    return ViewDataBinding.<ReportItemViewLayoutBinding>inflateInternal(inflater, R.layout.report_item_view_layout, null, false, component);
  }

  @NonNull
  public static ReportItemViewLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReportItemViewLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of a report_item_view_layout inflation.
    return (ReportItemViewLayoutBinding)bind(component, view, R.layout.report_item_view_layout);
  }
}
