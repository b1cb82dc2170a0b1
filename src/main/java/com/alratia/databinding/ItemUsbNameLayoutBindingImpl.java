/*
 * Implements the binding for item_usb_name_layout. The root RadioButton shows the UsbDrive's name
 * and follows its ObservableBoolean checked value. Three dirty bits are kept in mDirtyFlags under
 * a lock: 0x1 when the observed checked value changes, 0x2 when setItem is called, and 0x4 from
 * invalidateAll. executeBindings takes the bits and clears them, then re-registers on the current
 * checked observable. It writes the text only when 0x2 or 0x4 is set, but writes the checked state
 * for any of the three bits, so a change to checked alone leaves the text untouched.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemUsbNameLayoutBindingImpl extends ItemUsbNameLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public ItemUsbNameLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills a one-slot array holding the root, which is the RadioButton itself.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private ItemUsbNameLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field is reserved; slot 0 tracks the item's checked observable.
    super(bindingComponent, root, 1
        , (android.widget.RadioButton) bindings[0]
        );
    this.usbRb.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 falls inside both the text mask 0x6 and the checked mask 0x7, so a full invalidation
        // rewrites both.
        mDirtyFlags = 0x4L;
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
    if (6 == variableId) {
      setItem((com.alratia.robot.ui.dialog.usb.UsbDrive) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(@Nullable com.alratia.robot.ui.dialog.usb.UsbDrive Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is the ObservableBoolean registered in executeBindings, so its change
        // callbacks arrive here.
        return onChangeItemChecked((androidx.databinding.ObservableBoolean) object, fieldId);
    }
    return false;
  }
  private boolean onChangeItemChecked(androidx.databinding.ObservableBoolean ItemChecked, int fieldId) {
    // Only fieldId 0 sets bit 0x1 and returns true, which lets ViewDataBinding schedule a rebind;
    // any other field id is ignored.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String itemName = null;
    com.alratia.robot.ui.dialog.usb.UsbDrive item = mItem;
    androidx.databinding.ObservableBoolean itemChecked = null;
    boolean itemCheckedGet = false;

    if ((dirtyFlags & 0x7L) != 0) {


        if ((dirtyFlags & 0x6L) != 0) {

                if (item != null) {
                    // read item.name
                    itemName = item.getName();
                }
        }

                if (item != null) {
                    // read item.checked
                    itemChecked = item.getChecked();
                }
        // Runs on every pass, with null when the item or its checked value is absent. This moves
        // the listener to the new observable, or drops it, instead of leaving it on the previous
        // drive's value.
        updateRegistration(0, itemChecked);


        // A null item or observable leaves itemCheckedGet false, so the button is shown unchecked.
        if (itemChecked != null) {
            // read item.checked.get()
            itemCheckedGet = itemChecked.get();
        }
    }
    // Example: a callback from checked sets only 0x1. Since 0x1 & 0x6 is 0, the text is skipped,
    // while the 0x7 test below still updates the check mark.
    if ((dirtyFlags & 0x6L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usbRb, itemName);
    }
    if ((dirtyFlags & 0x7L) != 0) {

        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.usbRb, itemCheckedGet);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
