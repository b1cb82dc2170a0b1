/*
 * Gives typed, non-null access to the four views of the fragment_test_dialog layout: a Button, a
 * LinearLayout and two TextViews. All inflate overloads end in ViewDataBinding.inflateInternal
 * with R.layout.fragment_test_dialog, and the bind overloads end in ViewDataBinding.bind with the
 * same id. Overloads without a component argument supply DataBindingUtil.getDefaultComponent()
 * first. The fields are final and set once by a concrete subclass through the protected
 * constructor.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentTestDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCameraCgiRefresh;

  @NonNull
  public final LinearLayout layoutCameraCgiControl;

  @NonNull
  public final TextView tvCameraCgiDigitalZoom;

  @NonNull
  public final TextView tvCameraCgiFocusMode;

  /**
   * The arguments are positional, and the two TextView parameters share a type, so passing them in
   * swapped order compiles but ties each view to the other field.
   */
  protected FragmentTestDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCameraCgiRefresh, LinearLayout layoutCameraCgiControl,
      TextView tvCameraCgiDigitalZoom, TextView tvCameraCgiFocusMode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCameraCgiRefresh = btnCameraCgiRefresh;
    this.layoutCameraCgiControl = layoutCameraCgiControl;
    this.tvCameraCgiDigitalZoom = tvCameraCgiDigitalZoom;
    this.tvCameraCgiFocusMode = tvCameraCgiFocusMode;
  }

  /**
   * attachToRoot true adds the inflated views to root; false only uses root to build layout
   * parameters.
   */
  @NonNull
  public static FragmentTestDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_test_dialog, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTestDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTestDialogBinding>inflateInternal(inflater, R.layout.fragment_test_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTestDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add the returned root to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_test_dialog, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTestDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTestDialogBinding>inflateInternal(inflater, R.layout.fragment_test_dialog, null, false, component);
  }

  @NonNull
  public static FragmentTestDialogBinding bind(@NonNull View view) {
    // view must already be the root of an inflated fragment_test_dialog; nothing is inflated here.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTestDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the binding found for view belongs to fragment_test_dialog.
    return (FragmentTestDialogBinding)bind(component, view, R.layout.fragment_test_dialog);
  }
}
