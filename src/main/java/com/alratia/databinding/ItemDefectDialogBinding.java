package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.helper.dao.ReportStandardCodeInfo;

/**
 * Binding base for item_defect_dialog: a background row and two code texts, driven by a
 * ReportStandardCodeInfo.
 */
public abstract class ItemDefectDialogBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llBackgroundDefect;

  @NonNull
  public final TextView tvItemCode;

  @NonNull
  public final TextView tvItemCodeName;

  /**
   * Read through getDefect. Change it only through setDefect, so the subclass can mark it dirty
   * and schedule a rebind.
   */
  @Bindable
  protected ReportStandardCodeInfo mDefect;

  /**
   * Views arrive already located by the subclass. They are stored in final fields and never
   * reassigned.
   */
  protected ItemDefectDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llBackgroundDefect, TextView tvItemCode, TextView tvItemCodeName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llBackgroundDefect = llBackgroundDefect;
    this.tvItemCode = tvItemCode;
    this.tvItemCodeName = tvItemCodeName;
  }

  /**
   * A null defect is allowed. Implementations store it and request a rebind.
   */
  public abstract void setDefect(@Nullable ReportStandardCodeInfo defect);

  @Nullable
  public ReportStandardCodeInfo getDefect() {
    return mDefect;
  }

  @NonNull
  public static ItemDefectDialogBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ItemDefectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the view is not added to
    // it.
    return ViewDataBinding.<ItemDefectDialogBinding>inflateInternal(inflater, R.layout.item_defect_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDefectDialogBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ItemDefectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout params from a container.
    return ViewDataBinding.<ItemDefectDialogBinding>inflateInternal(inflater, R.layout.item_defect_dialog, null, false, component);
  }

  @NonNull
  public static ItemDefectDialogBinding bind(@NonNull View view) {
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
  public static ItemDefectDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from item_defect_dialog.
    return (ItemDefectDialogBinding)bind(component, view, R.layout.item_defect_dialog);
  }
}
