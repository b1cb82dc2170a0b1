/*
 * Gives typed access to the single ComposeView in the fragment_simple_section layout, so a
 * fragment can inflate that layout and set Compose content on it. Every static factory passes this
 * layout id to the library's inflate or bind helpers, which create the concrete subclass whose
 * constructor fills the field here.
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

public abstract class FragmentSimpleSectionBinding extends ViewDataBinding {
  /**
   * Non-null only if the inflated layout has a view with this id; the constructor stores whatever
   * it is given.
   */
  @NonNull
  public final ComposeView composeView;

  protected FragmentSimpleSectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
  }

  @NonNull
  public static FragmentSimpleSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSimpleSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSimpleSectionBinding>inflateInternal(inflater, R.layout.fragment_simple_section, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSimpleSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSimpleSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false, so layout parameters on the XML root are not resolved against a
    // container.
    return ViewDataBinding.<FragmentSimpleSectionBinding>inflateInternal(inflater, R.layout.fragment_simple_section, null, false, component);
  }

  public static FragmentSimpleSectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSimpleSectionBinding bind(@NonNull View view, @Nullable Object component) {
    // Cast needed because the library's bind returns the general binding type; the view should be
    // a root of this layout.
    return (FragmentSimpleSectionBinding)bind(component, view, R.layout.fragment_simple_section);
  }
}
