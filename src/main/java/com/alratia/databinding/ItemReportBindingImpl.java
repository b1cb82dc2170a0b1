/*
 * Binds a FolderItem to a list row: its name goes to a text view, its checked flag goes to a
 * checkbox in both directions, and its observable selected flag goes to the inner LinearLayout
 * through DataBindingUtilKt.selection. Setters and observer callbacks only set bits in mDirtyFlags
 * and request a rebind. executeBindings later takes those bits and clears them under the object's
 * lock, then pushes only the values the set bits cover. Bit 0x1 means selected changed, 0x2 means
 * a new FolderItem was set, and 0x4 means everything must be redone.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ItemReportBindingImpl extends ItemReportBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cardView, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    // listeners
    private InverseBindingListener customCheckboxandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of folderItem.checked
            //         is folderItem.setChecked((boolean) callbackArg_0)
            boolean callbackArg_0 = customCheckbox.isChecked();
            // localize variables for thread safety
            // folderItem != null
            boolean folderItemJavaLangObjectNull = false;
            // folderItem
            com.alratia.robot.model.FolderItem folderItem = mFolderItem;



            folderItemJavaLangObjectNull = (folderItem) != (null);
            if (folderItemJavaLangObjectNull) {



                folderItem.setChecked(((boolean) (callbackArg_0)));
            }
        }
    };

    public ItemReportBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, 0 to 4, for the root, the inner layout, the checkbox, the name text and
        // cardView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemReportBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed fields; slot 0 holds the selected ObservableBoolean
        // registered in executeBindings.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.customCheckbox.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.tvFolderName.setTag(null);
        setRootTag(root);
        // Starts with only bit 0x4 set, so the first pass fills every view and attaches the
        // checkbox listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x4 alone is enough because every mask tested in
                // executeBindings (0x7, 0x6, 0x4) includes it.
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
        // 4 is the binding id for folderItem; any other id returns false and changes nothing.
        if (4 == variableId) {
            setFolderItem((com.alratia.robot.model.FolderItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFolderItem(@Nullable com.alratia.robot.model.FolderItem FolderItem) {
        // The field is written outside the lock and the bit only marks work to do, so
        // executeBindings reads whichever item was set last.
        this.mFolderItem = FolderItem;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFolderItemSelected((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole boolean value, dirties the selection; returning true
     * makes the base class schedule a rebind.
     */
    private boolean onChangeFolderItemSelected(androidx.databinding.ObservableBoolean FolderItemSelected, int fieldId) {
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
            // Snapshot and reset inside the lock, so bits set while views are being updated stay
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String folderItemName = null;
        com.alratia.robot.model.FolderItem folderItem = mFolderItem;
        androidx.databinding.ObservableBoolean folderItemSelected = null;
        boolean folderItemChecked = false;
        boolean folderItemSelectedGet = false;

        if ((dirtyFlags & 0x7L) != 0) {

                if (folderItem != null) {
                    // read folderItem.selected
                    folderItemSelected = folderItem.getSelected();
                }
                // Registers the current observable in slot 0 even when it is null, which drops the
                // previous item's observable so an old item no longer triggers rebinds.
                updateRegistration(0, folderItemSelected);


                if (folderItemSelected != null) {
                    // read folderItem.selected.get()
                    folderItemSelectedGet = folderItemSelected.get();
                }
            // A selected-only change (0x1) skips reading name and checked. Example: flags 0x1
            // reach only the selection call, and the checkbox and text keep their values.
            if ((dirtyFlags & 0x6L) != 0) {

                    if (folderItem != null) {
                        // read folderItem.checked
                        folderItemChecked = folderItem.getChecked();
                        // read folderItem.name
                        folderItemName = folderItem.getName();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.customCheckbox, folderItemChecked);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFolderName, folderItemName);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The inverse listener is attached only on a full invalidate, which the constructor
            // triggers once, not on every item change.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.customCheckbox, (android.widget.CompoundButton.OnCheckedChangeListener) null, (androidx.databinding.InverseBindingListener) customCheckboxandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Runs for any bit and passes false when the item or its selected observable is null.
            com.alratia.robot.utils.DataBindingUtilKt.selection(this.mboundView1, folderItemSelectedGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): folderItem.selected
        flag 1 (0x2L): folderItem
        flag 2 (0x4L): null
    flag mapping end*/
}
