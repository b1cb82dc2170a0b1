/*
 * Holds the floderName TextView and a UsbDrive item for item_floders_layout. setItem, also reached
 * through setVariable with id 6, stores the item, raises dirty bit 0x1, notifies property 6 and
 * schedules a rebind; invalidateAll sets bit 0x2. The body of executeBindings only snapshots and
 * clears those flags under the instance lock, and the item stays available through getItem.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Binding implementation for item_floders_layout, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * Variables: item.
 */
public class ItemFlodersLayoutBindingImpl extends ItemFlodersLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // floder_name is the only id-mapped view and fills slot 1, which the private constructor casts
    // to TextView.
    sViewsWithIds.put(R.id.floder_name, 1);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ItemFlodersLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots: the root LinearLayout at index 0 and floder_name at index 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ItemFlodersLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        );
    // The root is kept here, and its tag is cleared before setRootTag attaches this binding to the
    // root view.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after the field initializer, turning the all-ones flags into 0x2 and queueing the first
    // pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 marks a full refresh; bit 0x1 is reserved for setItem.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Id 6 matches setItem's notifyPropertyChanged call. Other ids return false, and a value that
    // is not a UsbDrive throws ClassCastException.
    if (6 == variableId) {
      setItem((com.alratia.robot.ui.dialog.usb.UsbDrive) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable com.alratia.robot.ui.dialog.usb.UsbDrive item) {
    this.mItem = item;
    synchronized(this) {
      // OR keeps any pending 0x2, so an invalidation and a new item merge into one rebind.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and zeroing under one lock ensures each flag change is consumed by exactly one pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  /**
   * Starts fully set so the binding counts as pending until invalidateAll narrows it to 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
