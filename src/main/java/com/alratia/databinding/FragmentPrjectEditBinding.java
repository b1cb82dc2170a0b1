/*
 * Declares the typed binding for fragment_prject_edit, with one ComposeView field filled by the
 * subclass constructor. The inflate methods create the tree from R.layout.fragment_prject_edit via
 * ViewDataBinding.inflateInternal, and the bind methods attach a binding to a view already
 * inflated from that layout. The overloads without a component argument pass DataBindingUtil's
 * default component on to the deprecated ones.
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
 * Data binding for fragment_prject_edit, written from its users (the data-binding compiler would make it).
 */
public abstract class FragmentPrjectEditBinding extends ViewDataBinding {
  @NonNull
  public final androidx.compose.ui.platform.ComposeView composeView;

  protected FragmentPrjectEditBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.compose.ui.platform.ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once here; the field is final, so the view cannot be replaced later.
    this.composeView = composeView;
  }

  @NonNull
  public static FragmentPrjectEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component, so callers need no component of their own.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPrjectEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPrjectEditBinding>inflateInternal(inflater, R.layout.fragment_prject_edit, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPrjectEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPrjectEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the caller must add the returned root to a container itself.
    return ViewDataBinding.<FragmentPrjectEditBinding>inflateInternal(inflater, R.layout.fragment_prject_edit, null, false, component);
  }

  public static FragmentPrjectEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPrjectEditBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_prject_edit.
    return (FragmentPrjectEditBinding)bind(component, view, R.layout.fragment_prject_edit);
  }
}
