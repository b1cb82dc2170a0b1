/*
 * Declares the typed handle for the dialog_hmxmainhelp layout, holding its close image and title
 * text views and offering static factories that inflate the layout or wrap a view already inflated
 * from it. Each factory without a component argument forwards to its deprecated twin with
 * DataBindingUtil.getDefaultComponent(). Those twins pass the layout id to ViewDataBinding, which
 * returns the binding object for that layout.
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
 * Data binding for dialog_hmxmainhelp, written from its users (the data-binding compiler would make it).
 */
public abstract class DialogHmxmainhelpBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView img2btnCancelDialog;

  @NonNull
  public final android.widget.TextView tvTitleLight;

  /**
   * Subclasses pass in views already found in the layout; the fields are final, so these
   * references stay fixed for the life of the binding.
   */
  protected DialogHmxmainhelpBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView img2btnCancelDialog, android.widget.TextView tvTitleLight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.img2btnCancelDialog = img2btnCancelDialog;
    this.tvTitleLight = tvTitleLight;
  }

  @NonNull
  public static DialogHmxmainhelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the app-wide default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogHmxmainhelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters and the caller adds the view itself.
    return ViewDataBinding.<DialogHmxmainhelpBinding>inflateInternal(inflater, R.layout.dialog_hmxmainhelp, root, attachToRoot, component);
  }

  @NonNull
  public static DialogHmxmainhelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogHmxmainhelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the returned root has to be placed in a
    // container by the caller.
    return ViewDataBinding.<DialogHmxmainhelpBinding>inflateInternal(inflater, R.layout.dialog_hmxmainhelp, null, false, component);
  }

  public static DialogHmxmainhelpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogHmxmainhelpBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from dialog_hmxmainhelp, since that layout id
    // selects the binding type returned.
    return (DialogHmxmainhelpBinding)bind(component, view, R.layout.dialog_hmxmainhelp);
  }
}
