/*
 * Gives typed access to the progress bar and the scrolling list of the fragment_storage_setting
 * layout. Every static factory passes this layout id to the library's inflate or bind helpers.
 * Those helpers create the concrete subclass, whose constructor passes the found views here to be
 * stored once in final fields.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.views.NestedScrollableRecyclerView;

public abstract class FragmentStorageSettingBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as the app's own RecyclerView subclass, so the layout must declare that class for the
   * stored view to have this type.
   */
  @NonNull
  public final NestedScrollableRecyclerView recyclerView;

  protected FragmentStorageSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, NestedScrollableRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentStorageSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStorageSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the parent only supplies layout parameters and the caller adds the
    // returned root itself.
    return ViewDataBinding.<FragmentStorageSettingBinding>inflateInternal(inflater, R.layout.fragment_storage_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStorageSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStorageSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false, so layout parameters on the XML root are not resolved against a
    // container.
    return ViewDataBinding.<FragmentStorageSettingBinding>inflateInternal(inflater, R.layout.fragment_storage_setting, null, false, component);
  }

  public static FragmentStorageSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentStorageSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // Cast needed because the library's bind returns the general binding type; the view should be
    // a root of this layout.
    return (FragmentStorageSettingBinding)bind(component, view, R.layout.fragment_storage_setting);
  }
}
