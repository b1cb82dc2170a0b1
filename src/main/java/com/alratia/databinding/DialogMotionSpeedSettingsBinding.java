/*
 * Holds typed references to the four views of the dialog_motion_speed_settings layout, with
 * factories that inflate that layout or bind an existing tree of it through the data binding
 * library. The overloads without a component argument supply DataBindingUtil's default component
 * and delegate to the ones that take it. As a result, every path ends in inflateInternal or the
 * library's bind, called with this layout's id.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

@SuppressWarnings("unchecked")
public abstract class DialogMotionSpeedSettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final LinearLayout speedRows;

  /**
   * The fields are final and set only here, from views the concrete subclass takes from its mapped
   * array.
   */
  protected DialogMotionSpeedSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView btnCancel, ImageView btnClose, TextView btnSave,
      LinearLayout speedRows) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnClose = btnClose;
    this.btnSave = btnSave;
    this.speedRows = speedRows;
  }

  @NonNull
  public static DialogMotionSpeedSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, root becomes the parent of the inflated view. When it is false,
    // root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogMotionSpeedSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogMotionSpeedSettingsBinding>inflateInternal(inflater, R.layout.dialog_motion_speed_settings, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMotionSpeedSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogMotionSpeedSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing no parent and false leaves the result detached, so the caller must add getRoot() to
    // a hierarchy.
    return ViewDataBinding.<DialogMotionSpeedSettingsBinding>inflateInternal(inflater, R.layout.dialog_motion_speed_settings, null, false, component);
  }

  public static DialogMotionSpeedSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogMotionSpeedSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the library returning this layout's binding class for the id.
    return (DialogMotionSpeedSettingsBinding)bind(component, view, R.layout.dialog_motion_speed_settings);
  }
}
