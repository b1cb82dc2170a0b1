/*
 * Declares the data-binding type for dialog_report_translation as an abstract class exposing a
 * single ComposeView. The inflate and bind overloads resolve to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with this layout ID. The ones without a component argument supply
 * DataBindingUtil.getDefaultComponent().
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class DialogReportTranslationBinding extends ViewDataBinding {
  /**
   * Compose content is not set here; it appears only after setContent is called on this field.
   */
  @NonNull
  public final ComposeView composeView;

  /**
   * Protected, so only subclasses construct it; the first three arguments pass through to
   * ViewDataBinding unchanged.
   */
  protected DialogReportTranslationBinding(@NonNull Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
  }

  @NonNull
  public static DialogReportTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogReportTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are forwarded as given, so the library decides on attaching.
    return ViewDataBinding.<DialogReportTranslationBinding>inflateInternal(inflater, R.layout.dialog_report_translation, root, attachToRoot, component);
  }

  @NonNull
  public static DialogReportTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogReportTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogReportTranslationBinding>inflateInternal(inflater, R.layout.dialog_report_translation, null, false, component);
  }

  public static DialogReportTranslationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogReportTranslationBinding bind(@NonNull View view, @Nullable Object component) {
    // The library resolves the binding for this layout ID on view, and the result is cast to this
    // type.
    return (DialogReportTranslationBinding)bind(component, view, R.layout.dialog_report_translation);
  }
}
