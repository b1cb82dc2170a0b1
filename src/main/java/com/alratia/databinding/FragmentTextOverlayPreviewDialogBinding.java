/*
 * Wraps the fragment_text_overlay_preview_dialog layout, whose only exposed view is a ComposeView,
 * so its content comes from Compose code set on previewCompose rather than from classic child
 * views. Inflate overloads end in ViewDataBinding.inflateInternal with that layout id and bind
 * overloads in ViewDataBinding.bind. The overloads without a component argument forward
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

public abstract class FragmentTextOverlayPreviewDialogBinding extends ViewDataBinding {
  /**
   * A ComposeView shows nothing until setContent is called on it; the binding only holds the
   * reference.
   */
  @NonNull
  public final ComposeView previewCompose;

  /**
   * A concrete subclass passes the ComposeView it found in the inflated layout; the superclass
   * constructor ties the binding to _root first.
   */
  protected FragmentTextOverlayPreviewDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ComposeView previewCompose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.previewCompose = previewCompose;
  }

  @NonNull
  public static FragmentTextOverlayPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the default component; attachToRoot decides whether the inflated root is added to
    // root or root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_text_overlay_preview_dialog, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTextOverlayPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTextOverlayPreviewDialogBinding>inflateInternal(inflater, R.layout.fragment_text_overlay_preview_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTextOverlayPreviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller adds the returned root to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_text_overlay_preview_dialog, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTextOverlayPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTextOverlayPreviewDialogBinding>inflateInternal(inflater, R.layout.fragment_text_overlay_preview_dialog, null, false, component);
  }

  @NonNull
  public static FragmentTextOverlayPreviewDialogBinding bind(@NonNull View view) {
    // For a root view already inflated from this layout; no inflation happens.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTextOverlayPreviewDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the binding found for view belongs to
    // fragment_text_overlay_preview_dialog.
    return (FragmentTextOverlayPreviewDialogBinding)bind(component, view, R.layout.fragment_text_overlay_preview_dialog);
  }
}
