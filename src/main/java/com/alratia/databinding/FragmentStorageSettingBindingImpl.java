/*
 * Binds the storage-setting layout, a root LinearLayout around a progress bar and a
 * NestedScrollableRecyclerView, and hands those two views to the superclass. The constructor maps
 * the view tree once. It then calls invalidateAll, which queues a rebind. Because the layout has
 * no variables, setVariable returns false for every id, and executeBindings only takes and clears
 * the dirty flags under the instance lock.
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
 * Binding implementation for fragment_storage_setting, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * The layout declares no variables, so binding only clears the dirty state.
 */
public class FragmentStorageSettingBindingImpl extends FragmentStorageSettingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // These slot numbers must match the bindings[] indices cast in the private constructor:
    // progressBar lands in bindings[1] and recyclerView in bindings[2].
    sViewsWithIds.put(R.id.progressBar, 1);
    sViewsWithIds.put(R.id.recyclerView, 2);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public FragmentStorageSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks root and fills an array of 3 slots: index 0 for the root itself and one
    // per id in sViewsWithIds. sIncludes is null because no other layout is included.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentStorageSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ProgressBar) bindings[1]
        , (com.alratia.robot.ui.views.NestedScrollableRecyclerView) bindings[2]
        );
    // The root is kept apart from the views given to the superclass. Its tag is cleared, and
    // setRootTag records this binding on the root view so a later lookup on that view finds this
    // object.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // This runs after the field initializer, so the all-ones mDirtyFlags becomes 0x1 before the
    // constructor returns, with a first rebind already queued.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x1 is the only flag used here. requestRebind schedules executeBindings for later
      // instead of running it in this call.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // This is true while any bit is set, that is, from invalidateAll until the next
      // executeBindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    variableSet = false;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The snapshot and the reset share the lock used by invalidateAll, so a flag set
      // concurrently is either taken here or kept for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  /**
   * Every bit starts set, so the object counts as dirty even before invalidateAll runs.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
