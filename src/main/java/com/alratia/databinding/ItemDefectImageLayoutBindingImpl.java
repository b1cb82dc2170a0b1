/*
 * Binds item_defect_image_layout, whose root ImageView is the only view, to one String variable,
 * path. setPath, reached directly or through setVariable with id 9, stores the value, sets dirty
 * bit 0x1, notifies property 9 and schedules a rebind. invalidateAll uses bit 0x2. executeBindings
 * clears the flags under the lock and, if either bit was set, passes the ImageView and the current
 * path to DataBindingUtilKt.srcPath.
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
 * Binding implementation for item_defect_image_layout, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * Variables: path.
 */
public class ItemDefectImageLayoutBindingImpl extends ItemDefectImageLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Only the root is bound, so there is no id map and mapBindings fills a single slot.
    sViewsWithIds = null;
  }

  @NonNull
  private final android.widget.ImageView mboundView0;

  public ItemDefectImageLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private ItemDefectImageLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    // The layout's root element must be an ImageView for this cast to hold.
    this.mboundView0 = (android.widget.ImageView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Replaces the all-ones initial flags with 0x2, so the first pass calls srcPath even while
    // path is still null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // Id 9 matches the id passed to notifyPropertyChanged in setPath. Other ids return false
    // without changing anything.
    if (9 == variableId) {
      setPath((java.lang.String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPath(@Nullable java.lang.String path) {
    this.mPath = path;
    synchronized(this) {
      // OR keeps a pending 0x2 bit from invalidateAll, so the two requests merge into one pass.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(9);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read outside the lock. A path set during this pass raises bit 0x1 again and is applied on
    // the next rebind.
    java.lang.String path = mPath;
    // Example: setPath("a") leaves the flags at 0x1, and 0x1 & 0x3 is nonzero, so srcPath gets the
    // ImageView and "a". Zero flags skip the call.
    if ((dirtyFlags & 0x3L) != 0) {
      com.alratia.robot.utils.DataBindingUtilKt.srcPath(this.mboundView0, path);
    }
  }

  /**
   * The all-ones start keeps the binding dirty until the constructor's invalidateAll sets 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
