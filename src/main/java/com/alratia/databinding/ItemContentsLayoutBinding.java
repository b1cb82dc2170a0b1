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
import com.alratia.robot.model.ContentsData;

/**
 * Binding base for the item_contents_layout layout. It holds the bound ContentsData and provides
 * the inflate and bind entry points. The subclass wires the actual views.
 */
public abstract class ItemContentsLayoutBinding extends ViewDataBinding {
  /**
   * Read through getItem. Change it only through setItem, so the subclass can mark it dirty and
   * schedule a rebind.
   */
  @Bindable
  protected ContentsData mItem;

  protected ItemContentsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations store the item and request a rebind. A null item is allowed and renders
   * placeholder values.
   */
  public abstract void setItem(@Nullable ContentsData item);

  @Nullable
  public ContentsData getItem() {
    return mItem;
  }

  @NonNull
  public static ItemContentsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component, so any binding adapters registered there also apply
    // here.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if the
   * Data Binding Library is not set up and app fails to build. It is strongly
   * discouraged from manual casting in app's code since casting is required only
   * when DataBindingComponent needs to be overridden in the project while most
   * projects do not need it.
   *
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   *             instead and leverage default behavior provided by Android Data
   *             Binding Library and use this method only when you have multiple
   *             DataBindingComponents in your project or casting is absolutely
   *             necessary.
   */
  @NonNull
  @Deprecated
  public static ItemContentsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the view is not added to
    // it.
    return ViewDataBinding.<ItemContentsLayoutBinding>inflateInternal(inflater, R.layout.item_contents_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ItemContentsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if the
   * Data Binding Library is not set up and app fails to build. It is strongly
   * discouraged from manual casting in app's code since casting is required only
   * when DataBindingComponent needs to be overridden in the project while most
   * projects do not need it.
   *
   * @deprecated use {@link #inflate(LayoutInflater)} instead and leverage
   *             default behavior provided by Android Data Binding Library and use
   *             this method only when you have multiple DataBindingComponents in
   *             your project or casting is absolutely necessary.
   */
  @NonNull
  @Deprecated
  public static ItemContentsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout params from a container.
    return ViewDataBinding.<ItemContentsLayoutBinding>inflateInternal(inflater, R.layout.item_contents_layout, null, false, component);
  }

  @NonNull
  public static ItemContentsLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if the
   * Data Binding Library is not set up and app fails to build. It is strongly
   * discouraged from manual casting in app's code since casting is required only
   * when DataBindingComponent needs to be overridden in the project while most
   * projects do not need it.
   *
   * @deprecated use {@link #bind(View)} instead and leverage default behavior
   *             provided by Android Data Binding Library and use this method only
   *             when you have multiple DataBindingComponents in your project or
   *             casting is absolutely necessary.
   */
  @NonNull
  @Deprecated
  public static ItemContentsLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from item_contents_layout.
    return (ItemContentsLayoutBinding)bind(component, view, R.layout.item_contents_layout);
  }
}
