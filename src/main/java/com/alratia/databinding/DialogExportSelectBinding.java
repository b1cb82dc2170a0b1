/*
 * Declares the data-binding class for the dialog_export_select layout: five check boxes, two text
 * views named as buttons, and a title TextView. All of them are handed in through the constructor
 * and kept as final public fields. The static inflate and bind methods do no view lookup
 * themselves; they pass the layout resource ID to ViewDataBinding, which produces the binding
 * instance. The overloads without a component fill in DataBindingUtil's default component and
 * delegate to the deprecated forms that take one explicitly.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Abstract, so instances come from ViewDataBinding's lookup; DialogExportSelectBindingImpl in this
 * document is a concrete subclass that fills these fields.
 */
public abstract class DialogExportSelectBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cBoxPackage;

  @NonNull
  public final CheckBox cBoxPhoto;

  @NonNull
  public final CheckBox cBoxReport;

  @NonNull
  public final CheckBox cBoxVideo;

  @NonNull
  public final CheckBox cBoxXml;

  @NonNull
  public final TextView tv2BtnCandelRemind;

  @NonNull
  public final TextView tv2BtnSureRemind;

  @NonNull
  public final TextView tvRemindTitle;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; the subclass shown
   * here passes 0 because the layout observes nothing.
   */
  protected DialogExportSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cBoxPackage, CheckBox cBoxPhoto, CheckBox cBoxReport, CheckBox cBoxVideo,
      CheckBox cBoxXml, TextView tv2BtnCandelRemind, TextView tv2BtnSureRemind,
      TextView tvRemindTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cBoxPackage = cBoxPackage;
    this.cBoxPhoto = cBoxPhoto;
    this.cBoxReport = cBoxReport;
    this.cBoxVideo = cBoxVideo;
    this.cBoxXml = cBoxXml;
    this.tv2BtnCandelRemind = tv2BtnCandelRemind;
    this.tv2BtnSureRemind = tv2BtnSureRemind;
    this.tvRemindTitle = tvRemindTitle;
  }

  @NonNull
  public static DialogExportSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogExportSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout, attaches it to root only when attachToRoot is true, and
    // returns the binding typed by the explicit type argument.
    return ViewDataBinding.<DialogExportSelectBinding>inflateInternal(inflater, R.layout.dialog_export_select, root, attachToRoot, component);
  }

  @NonNull
  public static DialogExportSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogExportSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false attach leave the inflated view detached, for the caller to place.
    return ViewDataBinding.<DialogExportSelectBinding>inflateInternal(inflater, R.layout.dialog_export_select, null, false, component);
  }

  public static DialogExportSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogExportSelectBinding bind(@NonNull View view, @Nullable Object component) {
    // The protected static bind on ViewDataBinding takes the layout ID to select the binding for
    // this layout. The cast narrows its general ViewDataBinding return type.
    return (DialogExportSelectBinding)bind(component, view, R.layout.dialog_export_select);
  }
}
