/*
 * Exposes the one WhiteControlIconView that forms the item_camera_ctr_more layout, together with
 * static factories that inflate the layout or attach to a view already inflated from it. There is
 * no model variable, so the binding only gives typed access to that view, and each factory reaches
 * a ViewDataBinding helper keyed by R.layout.item_camera_ctr_more.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.views.WhiteControlIconView;

/**
 * Abstract binding class for the 'item_camera_ctr_more.xml' layout.
 */
public abstract class ItemCameraCtrMoreBinding extends ViewDataBinding {

  public final WhiteControlIconView wciv;

  /**
   * wciv is the layout's root view, since the subclass passes bindings slot 0 here.
   */
  protected ItemCameraCtrMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WhiteControlIconView wciv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wciv = wciv;
  }

  @NonNull
  public static ItemCameraCtrMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCameraCtrMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the parent only supplies layout parameters, and the caller must add
    // the root itself.
    return ViewDataBinding.<ItemCameraCtrMoreBinding>inflateInternal(inflater, R.layout.item_camera_ctr_more, root, attachToRoot, component);
  }

  @NonNull
  public static ItemCameraCtrMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCameraCtrMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the root is neither attached nor given a container's layout parameters.
    return ViewDataBinding.<ItemCameraCtrMoreBinding>inflateInternal(inflater, R.layout.item_camera_ctr_more, null, false, component);
  }

  public static ItemCameraCtrMoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemCameraCtrMoreBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of this layout, since the result is cast to this type.
    return (ItemCameraCtrMoreBinding)bind(component, view, R.layout.item_camera_ctr_more);
  }
}
