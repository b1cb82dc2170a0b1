/*
 * Declares the typed view handles and the bindable model slot for the USB copy dialog layout, plus
 * static entry points that either inflate that layout or attach to a view already inflated from
 * it. Each overload without a component argument forwards to the one that takes the default data
 * binding component, and that one hands the layout id to the base class. The model setter is
 * abstract, so the concrete subclass decides how a new model schedules a rebind, while getModel
 * only returns the field that setter writes.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alratia.R;
import com.alratia.robot.ui.dialog.usb.UsbCopyViewModel;

/**
 * Every view field is final and set once in the constructor, so each handle stays tied to the view
 * that was mapped when the binding was created.
 */
public abstract class DialogUsbCopyLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomLinear;

  @NonNull
  public final RecyclerView floderRv;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final View line4;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tv2BtnCandelRemind;

  @NonNull
  public final TextView tv2BtnCreat;

  @NonNull
  public final TextView tv2BtnLast;

  @NonNull
  public final TextView tv2BtnSureRemind;

  @NonNull
  public final TextView tvProgressPercent;

  @NonNull
  public final TextView tvRemindTitle;

  @NonNull
  public final TextView tvUsbFormatUnsupported;

  @NonNull
  public final RecyclerView usbNameRv;

  /**
   * Holds the model last passed to setModel; it stays null until then, and getModel returns it as
   * is.
   */
  @Bindable
  protected UsbCopyViewModel mModel;

  /**
   * Receives the views already located, in a fixed argument order; a subclass must pass them in
   * this order, because each one is stored without any check.
   */
  protected DialogUsbCopyLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomLinear, RecyclerView floderRv, View line1, View line2, View line3,
      View line4, ProgressBar progressBar, TextView tv2BtnCandelRemind, TextView tv2BtnCreat,
      TextView tv2BtnLast, TextView tv2BtnSureRemind, TextView tvProgressPercent,
      TextView tvRemindTitle, TextView tvUsbFormatUnsupported, RecyclerView usbNameRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLinear = bottomLinear;
    this.floderRv = floderRv;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.progressBar = progressBar;
    this.tv2BtnCandelRemind = tv2BtnCandelRemind;
    this.tv2BtnCreat = tv2BtnCreat;
    this.tv2BtnLast = tv2BtnLast;
    this.tv2BtnSureRemind = tv2BtnSureRemind;
    this.tvProgressPercent = tvProgressPercent;
    this.tvRemindTitle = tvRemindTitle;
    this.tvUsbFormatUnsupported = tvUsbFormatUnsupported;
    this.usbNameRv = usbNameRv;
  }

  public abstract void setModel(@Nullable UsbCopyViewModel model);

  @Nullable
  public UsbCopyViewModel getModel() {
    return mModel;
  }

  /**
   * Inflates without a parent, so the caller must add the returned root view to a container
   * itself.
   */
  @NonNull
  public static DialogUsbCopyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogUsbCopyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUsbCopyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes this layout's resource id to the base class, which inflates the layout and creates
    // the binding for it.
    return ViewDataBinding.<DialogUsbCopyLayoutBinding>inflateInternal(inflater, R.layout.dialog_usb_copy_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DialogUsbCopyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogUsbCopyLayoutBinding>inflateInternal(inflater, R.layout.dialog_usb_copy_layout, null, false, component);
  }

  /**
   * Attaches to a view already inflated from this layout instead of inflating a new one; the cast
   * assumes the view really came from this layout.
   */
  public static DialogUsbCopyLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogUsbCopyLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogUsbCopyLayoutBinding)bind(component, view, R.layout.dialog_usb_copy_layout);
  }
}
