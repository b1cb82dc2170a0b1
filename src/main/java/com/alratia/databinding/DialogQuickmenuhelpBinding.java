/*
 * Declares the typed handle for dialog_quickmenuhelp, exposing its close image and the binding of
 * the quickmenuHelpDetail layout included inside it. Static inflate and bind factories wrap the
 * layout id. The overloads without a component pass DataBindingUtil.getDefaultComponent() to their
 * deprecated counterparts, which defer to ViewDataBinding.
 */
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
 * Data binding for dialog_quickmenuhelp, written from its users (the data-binding compiler would make it).
 */
public abstract class DialogQuickmenuhelpBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView img2btnCancelDialog;

  /**
   * Nullable because the concrete constructor stores null when the included layout's view is
   * absent from the tree; check it before use.
   */
  @Nullable
  public final com.alratia.databinding.DialogQuickmenuhelpDetailBinding quickmenuHelpDetail;

  /**
   * Stores the image view and nested binding supplied by the subclass constructor; both fields are
   * final.
   */
  protected DialogQuickmenuhelpBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView img2btnCancelDialog, com.alratia.databinding.DialogQuickmenuhelpDetailBinding quickmenuHelpDetail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.img2btnCancelDialog = img2btnCancelDialog;
    this.quickmenuHelpDetail = quickmenuHelpDetail;
  }

  @NonNull
  public static DialogQuickmenuhelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component so callers need not pick one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogQuickmenuhelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root, if given, only supplies layout parameters and the caller adds
    // the view.
    return ViewDataBinding.<DialogQuickmenuhelpBinding>inflateInternal(inflater, R.layout.dialog_quickmenuhelp, root, attachToRoot, component);
  }

  @NonNull
  public static DialogQuickmenuhelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogQuickmenuhelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the returned root gets no container layout parameters until it
    // is added somewhere.
    return ViewDataBinding.<DialogQuickmenuhelpBinding>inflateInternal(inflater, R.layout.dialog_quickmenuhelp, null, false, component);
  }

  public static DialogQuickmenuhelpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogQuickmenuhelpBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to create for this view; the result is
    // cast to this type.
    return (DialogQuickmenuhelpBinding)bind(component, view, R.layout.dialog_quickmenuhelp);
  }
}
