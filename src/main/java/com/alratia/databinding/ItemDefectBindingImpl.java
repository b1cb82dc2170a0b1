/*
 * Shows one DefectItem in a row: mainCode becomes the name text, checked becomes the checkbox
 * state, and selected drives the highlight of llBackgroundDefect through the selection helper. The
 * checkbox is two-way, so user toggles are written back with item.setChecked. item.selected is an
 * ObservableBoolean registered as local field 0. Its changes set dirty bit 0x1 through
 * onFieldChange and re-run only the background part of executeBindings. setItem (bit 0x2) and
 * invalidateAll (bit 0x4) refresh everything they cover.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ItemDefectBindingImpl extends ItemDefectBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only tvCreateTime needs an id slot (3); it is not bound to any value here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvCreateTime, 3);
    }
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener customCheckboxandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of item.checked
            //         is item.setChecked((boolean) callbackArg_0)
            boolean callbackArg_0 = customCheckbox.isChecked();
            // item != null
            boolean itemJavaLangObjectNull = false;
            // item
            com.alratia.robot.model.DefectItem item = mItem;



            itemJavaLangObjectNull = (item) != (null);
            if (itemJavaLangObjectNull) {




                item.setChecked(((boolean) (callbackArg_0)));
            }
        }
    };

    public ItemDefectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemDefectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot is reserved for the observed item.selected.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.customCheckbox.setTag(null);
        this.llBackgroundDefect.setTag(null);
        this.tvDefectName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 refreshes every view and is also the only bit that installs the checkbox
                // listener.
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
        // 6 is the binding id of the "item" variable
        if (6 == variableId) {
            setItem((com.alratia.robot.model.DefectItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.alratia.robot.model.DefectItem Item) {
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
                return onChangeItemSelected((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole observable changed; other ids return false and cause no rebind.
     * Returning true tells the base class to schedule executeBindings.
     */
    private boolean onChangeItemSelected(androidx.databinding.ObservableBoolean ItemSelected, int fieldId) {
        // 0 is the id that stands for any property change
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
        boolean itemSelected = false;
        com.alratia.robot.model.DefectItem item = mItem;
        boolean itemChecked = false;
        androidx.databinding.ObservableBoolean itemSelectedJavaLangObjectNull = null;
        java.lang.String itemMainCode = null;

        if ((dirtyFlags & 0x7L) != 0) {


            // checked and mainCode are read only when the item itself changed or everything was
            // invalidated, because a change of selected alone does not affect them.
            if ((dirtyFlags & 0x6L) != 0 && item != null) {
                // read item.checked
                itemChecked = item.getChecked();
                // read item.mainCode
                itemMainCode = item.getMainCode();
            }
            if ((dirtyFlags & 0x7L) != 0) {

                    if (item != null) {
                        // read item.selected
                        itemSelectedJavaLangObjectNull = item.getSelected();
                    }

                    // Re-registering on each pass moves the listener from the previous item's
                    // selected to the current one. It drops the listener when the item or its
                    // selected is null.
                    updateRegistration(0, itemSelectedJavaLangObjectNull);


                if (itemSelectedJavaLangObjectNull != null) {
                    // read item.selected.get()
                    itemSelected = itemSelectedJavaLangObjectNull.get();
                }
            }
        }
        // Example: selected.set(true) on the current item sets only 0x1, so this block is skipped
        // and only the background is redrawn with true. setItem sets 0x2, so the checkbox, the
        // name and the background are all rewritten.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.customCheckbox, itemChecked);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDefectName, itemMainCode);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The listener is installed only under invalidate-all. It reads mItem when it fires,
            // so it keeps working after later setItem calls.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.customCheckbox, (android.widget.CompoundButton.OnCheckedChangeListener)null, customCheckboxandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.selection(this.llBackgroundDefect, itemSelected);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item.selected
        flag 1 (0x2L): item
        flag 2 (0x4L): null
    flag mapping end*/
}
