/*
 * Concrete binding for the restore-factory layout that finds its seven views once and has no bound
 * variables, so its rebind cycle only clears a dirty flag. The public constructor asks mapBindings
 * for a seven-slot array, using sViewsWithIds to place each child, and hands the slots to the
 * parent's fields.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class DialogRestoreFactoryYesNoBindingImpl extends DialogRestoreFactoryYesNoBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 1 to 6 come from this map and slot 0 is the root FrameLayout, which is why mapBindings
    // is asked for 7 entries.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_remindTitle, 1);
    sViewsWithIds.put(R.id.cBoxResetSettings, 2);
    sViewsWithIds.put(R.id.cBoxDeleteAllData, 3);
    sViewsWithIds.put(R.id.pBarForDelete, 4);
    sViewsWithIds.put(R.id.tv2Btn_sureRemind, 5);
    sViewsWithIds.put(R.id.tv2Btn_candelRemind, 6);
  }

  @NonNull
  private final FrameLayout mboundView0;

  public DialogRestoreFactoryYesNoBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private DialogRestoreFactoryYesNoBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A count of 0 means no observable fields are tracked, which is why onFieldChange below always
    // returns false. The casts read slots in map order, for example slot 3 is
    // R.id.cBoxDeleteAllData.
    super(bindingComponent, root, 0
        , (CheckBox) bindings[3]
        , (CheckBox) bindings[2]
        , (ProgressBar) bindings[4]
        , (ImageView) bindings[6]
        , (ImageView) bindings[5]
        , (TextView) bindings[1]
        );
    this.mboundView0 = (FrameLayout) bindings[0];
    // Clears the root's tag once mapBindings has read it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any nonzero value makes hasPendingBindings report true until executeBindings resets it.
        mDirtyFlags = 0x1L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // There are no expressions to evaluate, so a rebind only marks the binding as clean.
        mDirtyFlags = 0;
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
