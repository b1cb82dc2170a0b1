/*
 * Binds item_folder, a root LinearLayout with four id-mapped views, to one FolderItem variable.
 * setItem, reached directly or through setVariable with id 6, stores the item, sets dirty bit 0x1,
 * notifies property 6 and schedules a rebind. invalidateAll sets bit 0x2 and is called once from
 * the constructor. executeBindings takes and clears the flags under the instance lock, while the
 * item remains readable through getItem.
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
 * Binding implementation for item_folder, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * Variables: item.
 */
public class ItemFolderBindingImpl extends ItemFolderBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cardView, 1);
    sViewsWithIds.put(R.id.customCheckbox, 2);
    sViewsWithIds.put(R.id.imgFolder, 3);
    // Ids map to slots 1 to 4, which the private constructor casts to ConstraintLayout, CheckBox,
    // ImageView and TextView in that order.
    sViewsWithIds.put(R.id.tvFolderName, 4);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ItemFolderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots hold the root at index 0 plus the four ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemFolderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.CheckBox) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[4]
        );
    // The root element must be a LinearLayout. Its tag is cleared, and setRootTag then records
    // this binding on the root view.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Replaces the all-ones initial flags with 0x2 and queues the first executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 stands for a full refresh and never collides with setItem's bit 0x1.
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
    // Id 6 is the id setItem passes to notifyPropertyChanged. Any other id returns false, and a
    // non-FolderItem value fails the cast.
    if (6 == variableId) {
      setItem((com.alratia.robot.model.FolderItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable com.alratia.robot.model.FolderItem item) {
    this.mItem = item;
    synchronized(this) {
      // OR preserves a pending 0x2, so the flags can be 0x3 and still trigger only one pass.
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
    synchronized(this) {
      // The snapshot and the reset share one lock with the setters, so a flag raised concurrently
      // is never dropped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  /**
   * All bits start set, so hasPendingBindings is true until invalidateAll narrows the value to
   * 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
