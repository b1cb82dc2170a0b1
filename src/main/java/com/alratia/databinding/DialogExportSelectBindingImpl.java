/*
 * Concrete binding for the export-select layout, built from the view array that mapBindings fills
 * by scanning the inflated tree. The static map gives each ID-bearing view a slot from 1 to 8,
 * with slot 0 reserved for the root FrameLayout. The private constructor casts those slots into
 * the parent's fields. The layout has no variables or observed fields, so the overrides only
 * manage a dirty flag that invalidateAll sets and executeBindings clears.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class DialogExportSelectBindingImpl extends DialogExportSelectBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers must match the indices read in the private constructor. For example,
        // cBoxVideo maps to 3, and bindings[3] is passed as the fourth check box, the cBoxVideo
        // parameter.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_remindTitle, 1);
        sViewsWithIds.put(R.id.cBoxPackage, 2);
        sViewsWithIds.put(R.id.cBoxVideo, 3);
        sViewsWithIds.put(R.id.cBoxPhoto, 4);
        sViewsWithIds.put(R.id.cBoxReport, 5);
        sViewsWithIds.put(R.id.cBoxXml, 6);
        sViewsWithIds.put(R.id.tv2Btn_sureRemind, 7);
        sViewsWithIds.put(R.id.tv2Btn_candelRemind, 8);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public DialogExportSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine is the array size: the root at index 0 plus the eight mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DialogExportSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // The root's tag is cleared before setRootTag records this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because nothing is bound; any nonzero value means a rebind is
                // pending.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all a rebind does here. hasPendingBindings then returns false
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }

    /**
     * The field initializer runs after the superclass constructor and sets every bit;
     * invalidateAll at the end of the constructor then sets the value to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
