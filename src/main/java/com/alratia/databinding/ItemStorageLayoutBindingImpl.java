/*
 * Implements the binding for item_storage_layout. It maps the layout's views into an array, passes
 * them to the abstract parent, and pushes three StorageData flags onto the checkbox and tvEject.
 * Changes are tracked as bits in mDirtyFlags, updated under a lock: setItem sets 0x1 and
 * invalidateAll sets 0x2. executeBindings takes the bits and clears them, then writes the checked
 * state and both visibilities whenever either bit was set. No observable fields are registered, so
 * the views change only after setItem or invalidateAll.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ItemStorageLayoutBindingImpl extends ItemStorageLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views that have an id and no binding expression are mapped to fixed slots of the bindings
    // array, and the constructor reads them from those slots; for example, slot 3 becomes
    // tvINTERNAL.
    sViewsWithIds.put(R.id.tvINTERNAL, 3);
    sViewsWithIds.put(R.id.internalUsageView, 4);
    sViewsWithIds.put(R.id.tvStorageLoading, 5);
    sViewsWithIds.put(R.id.tvFileSystemType, 6);
  }

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public ItemStorageLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks root and fills a 7-slot array. Slots 0 to 2 hold the root, the checkbox
    // and tvEject, and slots 3 to 6 come from sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ItemStorageLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 0 matches onFieldChange always returning false: nothing inside the
    // item is observed.
    super(bindingComponent, root, 0
        , (android.widget.RadioButton) bindings[1]
        , (com.alratia.robot.ui.views.MemoryUsageView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        );
    // Clears the tags of the views that executeBindings writes to, and of the root, before
    // setRootTag stores this binding on the root.
    this.checkbox.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvEject.setTag(null);
    setRootTag(root);
    // Schedules the first bind. With no item set it shows the defaults: the checkbox unchecked and
    // INVISIBLE, and tvEject GONE.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs the flags. 0x2 alone is enough because executeBindings acts on
        // any bit within 0x3. Before this runs, the field's initial all-ones value already makes
        // hasPendingBindings true.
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 6 is accepted. Any other id returns false and leaves the binding unchanged.
    if (6 == variableId) {
      setItem((com.alratia.robot.model.StorageData) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(@Nullable com.alratia.robot.model.StorageData Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Property id 6 is the same id that setVariable accepts. Listeners are notified now, while the
    // views change only when the requested rebind runs.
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
      // The flags are copied and reset inside the lock, so a setItem that arrives during the
      // rebind sets a fresh bit and triggers another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.alratia.robot.model.StorageData item = mItem;
    boolean itemChecked = false;
    boolean itemCanEject = false;
    int itemCanEjectViewVISIBLEViewGONE = 0;
    boolean itemCanSelect = false;
    int itemCanSelectViewVISIBLEViewINVISIBLE = 0;

    if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves all three flags false, which unchecks the checkbox, makes it
                // INVISIBLE and makes tvEject GONE.
                if (item != null) {
                    // read item.canEject
                    itemCanEject = item.getCanEject();
                    // read item.canSelect
                    itemCanSelect = item.getCanSelect();
                    // read item.checked
                    itemChecked = item.getChecked();
                }
        if((dirtyFlags & 0x3L) != 0) {
            if(itemCanEject) {
                    // Bits 0x4 to 0x20 only record which branch was taken, in the local copy.
                    // Nothing later reads them.
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }
        if((dirtyFlags & 0x3L) != 0) {
            if(itemCanSelect) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }
            // read itemCanEject ? View.VISIBLE : View.GONE
            itemCanEjectViewVISIBLEViewGONE = ((itemCanEject) ? (View.VISIBLE) : (View.GONE));
            // read itemCanSelect ? View.VISIBLE : View.INVISIBLE
            itemCanSelectViewVISIBLEViewINVISIBLE = ((itemCanSelect) ? (View.VISIBLE) : (View.INVISIBLE));
    }
    // Example: canSelect true, canEject false and checked true give a checked, VISIBLE checkbox
    // and a GONE tvEject, which frees its layout space. An unselectable checkbox stays INVISIBLE
    // and still takes up its space.
    if ((dirtyFlags & 0x3L) != 0) {

        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox, itemChecked);
        this.checkbox.setVisibility(itemCanSelectViewVISIBLEViewINVISIBLE);
        this.tvEject.setVisibility(itemCanEjectViewVISIBLEViewGONE);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
