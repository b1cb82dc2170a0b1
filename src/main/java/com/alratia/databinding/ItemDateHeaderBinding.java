package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Binding base for item_date_header. It exposes a group checkbox, a date text and a running-line
 * view, plus a bindable date string.
 */
public abstract class ItemDateHeaderBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox groupCheckbox;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final View viewRunningLine;

  /**
   * Only tvDate is driven by this value. Callers drive the checkbox and the line view directly.
   */
  @Bindable
  protected String mDate;

  /**
   * Views arrive already located by the subclass. They are stored in final fields and never
   * reassigned.
   */
  protected ItemDateHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox groupCheckbox, TextView tvDate, View viewRunningLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupCheckbox = groupCheckbox;
    this.tvDate = tvDate;
    this.viewRunningLine = viewRunningLine;
  }

  /**
   * A null date is allowed. Implementations store it and request a rebind.
   */
  public abstract void setDate(@Nullable String date);

  @Nullable
  public String getDate() {
    return mDate;
  }

  @NonNull
  public static ItemDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component, so binding adapters registered there also apply.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if the
   * Data Binding Library is not set up and app fails to build. It is strongly
   * discouraged from manual casting in app's code since casting is required only
   * when DataBindingComponent needs to be overridden in the project while most
   * projects do not need it.
   *
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   *             instead and leverage default behavior provided by Android Data
   *             Binding Library and use this method only when you have multiple
   *             DataBindingComponents in your project or casting is absolutely
   *             necessary.
   */
  @NonNull
  @Deprecated
  public static ItemDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the view is not added to
    // it.
    return ViewDataBinding.<ItemDateHeaderBinding>inflateInternal(inflater, R.layout.item_date_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if the
   * Data Binding Library is not set up and app fails to build. It is strongly
   * discouraged from manual casting in app's code since casting is required only
   * when DataBindingComponent needs to be overridden in the project while most
   * projects do not need it.
   *
   * @deprecated use {@link #inflate(LayoutInflater)} instead and leverage
   *             default behavior provided by Android Data Binding Library and use
   *             this method only when you have multiple DataBindingComponents in
   *             your project or casting is absolutely necessary.
   */
  @NonNull
  @Deprecated
  public static ItemDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout params from a container.
    return ViewDataBinding.<ItemDateHeaderBinding>inflateInternal(inflater, R.layout.item_date_header, null, false, component);
  }

  @NonNull
  public static ItemDateHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if the
   * Data Binding Library is not set up and app fails to build. It is strongly
   * discouraged from manual casting in app's code since casting is required only
   * when DataBindingComponent needs to be overridden in the project while most
   * projects do not need it.
   *
   * @deprecated use {@link #bind(View)} instead and leverage default behavior
   *             provided by Android Data Binding Library and use this method only
   *             when you have multiple DataBindingComponents in your project or
   *             casting is absolutely necessary.
   */
  @NonNull
  @Deprecated
  public static ItemDateHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from item_date_header.
    return (ItemDateHeaderBinding)bind(component, view, R.layout.item_date_header);
  }
}
