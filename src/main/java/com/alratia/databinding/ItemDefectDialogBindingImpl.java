/*
 * Binds item_defect_dialog rows. Three id-mapped views go to the superclass, and one
 * ReportStandardCodeInfo variable has its code and description shown in two TextViews. setDefect,
 * reached directly or through setVariable with id 3, stores the object, sets dirty bit 0x1,
 * notifies property 3 and schedules a rebind. invalidateAll sets bit 0x2 instead. executeBindings
 * clears the flags under the lock and rewrites both texts when either bit was set.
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
 * Binding implementation for item_defect_dialog, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * Variables: defect.
 */
public class ItemDefectDialogBindingImpl extends ItemDefectDialogBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.llBackgroundDefect, 1);
    sViewsWithIds.put(R.id.tvItemCode, 2);
    // Slots 1 to 3 match the casts in the private constructor; tvItemCode and tvItemCodeName are
    // the views written in executeBindings.
    sViewsWithIds.put(R.id.tvItemCodeName, 3);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ItemDefectDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots cover the root at index 0 plus the three ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ItemDefectDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Turns the all-ones initial flags into 0x2, so the first executeBindings writes both texts
    // even if no defect was set (they become null).
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 marks a full refresh and is distinct from bit 0x1 set by setDefect. Both fall
      // inside the 0x3 mask tested in executeBindings.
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
    // Id 3 is the same id setDefect passes to notifyPropertyChanged. Any other id leaves state
    // untouched and returns false, and a value of another type fails the cast with
    // ClassCastException.
    if (3 == variableId) {
      setDefect((com.alratia.robot.helper.dao.ReportStandardCodeInfo) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setDefect(@Nullable com.alratia.robot.helper.dao.ReportStandardCodeInfo defect) {
    this.mDefect = defect;
    synchronized(this) {
      // OR keeps a pending 0x2, so setting a defect right after construction gives 0x3 and still
      // only one rebind.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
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
    // mDefect is read after the lock is released. If setDefect runs during this pass, it sets bit
    // 0x1 again and the new value is applied on the next rebind.
    com.alratia.robot.helper.dao.ReportStandardCodeInfo defect = mDefect;
    // Example: after setDefect alone the flags are 0x1, and 0x1 & 0x3 = 1, so the texts update.
    // After invalidateAll alone, 0x2 & 0x3 = 2, which also updates them.
    if ((dirtyFlags & 0x3L) != 0) {
      // A null defect writes null to both TextViews instead of skipping them.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemCode, defect != null ? defect.getCode() : null);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemCodeName, defect != null ? defect.getDescription() : null);
    }
  }

  /**
   * All bits start set, so the binding is dirty until the constructor's invalidateAll replaces
   * this with 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
