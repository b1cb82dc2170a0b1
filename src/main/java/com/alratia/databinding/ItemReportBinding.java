/*
 * Ties the item_report row layout to a FolderItem. It exposes the card ConstraintLayout, the
 * checkbox, the folder-name text and the current FolderItem, while setFolderItem is left for a
 * concrete subclass to implement. The inflate and bind factories resolve to ViewDataBinding with
 * R.layout.item_report and the default binding component, unless the caller supplies one.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.model.FolderItem;

public abstract class ItemReportBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout cardView;

  @NonNull
  public final CheckBox customCheckbox;

  @NonNull
  public final TextView tvFolderName;

  /**
   * Only setFolderItem in a subclass can assign this field, so getFolderItem returns null until an
   * item has been set.
   */
  @Bindable
  protected FolderItem mFolderItem;

  protected ItemReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout cardView, CheckBox customCheckbox, TextView tvFolderName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.customCheckbox = customCheckbox;
    this.tvFolderName = tvFolderName;
  }

  public abstract void setFolderItem(@Nullable FolderItem folderItem);

  @Nullable
  public FolderItem getFolderItem() {
    return mFolderItem;
  }

  @NonNull
  public static ItemReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params and the inflated row stays
    // unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_report and returns the binding created for that layout, cast
    // to this type.
    return ViewDataBinding.<ItemReportBinding>inflateInternal(inflater, R.layout.item_report, root, attachToRoot, component);
  }

  @NonNull
  public static ItemReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, no parent layout params apply and the row is returned unattached.
    return ViewDataBinding.<ItemReportBinding>inflateInternal(inflater, R.layout.item_report, null, false, component);
  }

  public static ItemReportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemReportBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view already inflated from item_report, rather than inflating a
    // new one.
    return (ItemReportBinding)bind(component, view, R.layout.item_report);
  }
}
