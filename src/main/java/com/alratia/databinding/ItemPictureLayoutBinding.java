/*
 * Declares the data binding type for item_picture_layout: a PhotoView, an ImageView named
 * tv2btnDismiss, and two bindable variables, an ObservableBoolean held as mFullSceen and a String
 * held as mItem. The setters are abstract, so storing a value and scheduling the view update
 * happen in the subclass. The getters here only return the last stored value. The static inflate
 * and bind methods delegate to the data binding library, defaulting the component to
 * DataBindingUtil.getDefaultComponent().
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.github.chrisbanes.photoview.PhotoView;

public abstract class ItemPictureLayoutBinding extends ViewDataBinding {
  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ImageView tv2btnDismiss;

  /**
   * Both variables start null and stay null until a setter runs, so the getters can return null on
   * a fresh binding.
   */
  @Bindable
  protected ObservableBoolean mFullSceen;

  @Bindable
  protected String mItem;

  /**
   * The local field count is the number of observables the subclass may register listeners on; the
   * implementation shown passes 1, for mFullSceen.
   */
  protected ItemPictureLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PhotoView photoView, ImageView tv2btnDismiss) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoView = photoView;
    this.tv2btnDismiss = tv2btnDismiss;
  }

  public abstract void setFullSceen(@Nullable ObservableBoolean fullSceen);

  @Nullable
  public ObservableBoolean getFullSceen() {
    return mFullSceen;
  }

  public abstract void setItem(@Nullable String item);

  @Nullable
  public String getItem() {
    return mItem;
  }

  @NonNull
  public static ItemPictureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload, which inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPictureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_picture_layout, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ItemPictureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemPictureLayoutBinding>inflateInternal(inflater, R.layout.item_picture_layout, root, attachToRoot, component);
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_picture_layout, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ItemPictureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPictureLayoutBinding>inflateInternal(inflater, R.layout.item_picture_layout, null, false, component);
  }

  @NonNull
  public static ItemPictureLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(root, component)
   */
  @Deprecated
  public static ItemPictureLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The library resolves the class for the layout id, and the result is cast to this abstract
    // type.
    return (ItemPictureLayoutBinding)bind(component, view, R.layout.item_picture_layout);
  }
}
