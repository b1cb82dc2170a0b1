/*
 * Declares the binding type for item_folder. It exposes a ConstraintLayout, a CheckBox, an
 * ImageView and a TextView, plus one bindable FolderItem whose setter the subclass provides. Every
 * inflate and bind factory resolves R.layout.item_folder through ViewDataBinding. The two-argument
 * and one-argument forms pass DataBindingUtil's default component, and the deprecated forms accept
 * an explicit one.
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
 * Data binding for item_folder, written from its users (the data-binding compiler would make it).
 */
public abstract class ItemFolderBinding extends ViewDataBinding {
  /**
   * This field and the three below are set once in the constructor from the subclass's bindings[]
   * slots 1 to 4, in that order.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout cardView;

  @NonNull
  public final android.widget.CheckBox customCheckbox;

  @NonNull
  public final android.widget.ImageView imgFolder;

  @NonNull
  public final android.widget.TextView tvFolderName;

  /**
   * Only the subclass's setItem writes this field; getItem returns null until an item is set.
   */
  @Bindable
  protected com.alratia.robot.model.FolderItem mItem;

  /**
   * Parameter order must match the order of casts in the subclass constructor, since all four
   * views arrive positionally.
   */
  protected ItemFolderBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.ConstraintLayout cardView, android.widget.CheckBox customCheckbox, android.widget.ImageView imgFolder, android.widget.TextView tvFolderName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.customCheckbox = customCheckbox;
    this.imgFolder = imgFolder;
    this.tvFolderName = tvFolderName;
  }

  public abstract void setItem(@Nullable com.alratia.robot.model.FolderItem item);

  @Nullable
  public com.alratia.robot.model.FolderItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component and forwards to the deprecated four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only contributes layout params, and the caller attaches the
    // returned view.
    return ViewDataBinding.<ItemFolderBinding>inflateInternal(inflater, R.layout.item_folder, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so no container layout params are applied.
    return ViewDataBinding.<ItemFolderBinding>inflateInternal(inflater, R.layout.item_folder, null, false, component);
  }

  public static ItemFolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFolderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view came from item_folder.
    return (ItemFolderBinding)bind(component, view, R.layout.item_folder);
  }
}
