/*
 * Declares the data binding type for the item_pdf_page_vertical layout, exposing its single
 * PhotoView, while the concrete subclass supplies the binding behaviour. Every static factory ends
 * in the data binding library: inflate goes through inflateInternal, and binding an existing view
 * uses the inherited bind. The overloads without a component fill in
 * DataBindingUtil.getDefaultComponent().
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
import com.github.chrisbanes.photoview.PhotoView;

public abstract class ItemPdfPageVerticalBinding extends ViewDataBinding {
  @NonNull
  public final PhotoView photoView;

  /**
   * The local field count tells ViewDataBinding how many observable fields the subclass will
   * track; the implementation shown passes 0.
   */
  protected ItemPdfPageVerticalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PhotoView photoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoView = photoView;
  }

  @NonNull
  public static ItemPdfPageVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the component overload below, which inflates with no parent and without
    // attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPdfPageVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_pdf_page_vertical, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ItemPdfPageVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemPdfPageVerticalBinding>inflateInternal(inflater, R.layout.item_pdf_page_vertical, root, attachToRoot, component);
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_pdf_page_vertical, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ItemPdfPageVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPdfPageVerticalBinding>inflateInternal(inflater, R.layout.item_pdf_page_vertical, null, false, component);
  }

  @NonNull
  public static ItemPdfPageVerticalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(root, component)
   */
  @Deprecated
  public static ItemPdfPageVerticalBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library resolves the binding class registered for this layout id, and the result is cast
    // to this type.
    return (ItemPdfPageVerticalBinding)bind(component, view, R.layout.item_pdf_page_vertical);
  }
}
