/*
 * Concrete binding for activity_menu_setting that locates the views by id and keeps a one-bit
 * dirty state. A static table maps each view id to a slot in a bindings array. The public
 * constructor fills that array with mapBindings, and the private one passes the slots to the
 * parent constructor in its own parameter order. No variables or observed fields exist, so
 * setVariable and onFieldChange change nothing and executeBindings only clears the flags.
 * invalidateAll, hasPendingBindings and executeBindings all read or write mDirtyFlags while
 * holding this object's lock.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alratia.R;

public class ActivityMenuSettingBindingImpl extends ActivityMenuSettingBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 26 are listed here. Slot 0 is not in the table; the private constructor reads
        // it back as the root ConstraintLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.viewForLeftMenu, 1);
        sViewsWithIds.put(R.id.viewRgHead, 2);
        sViewsWithIds.put(R.id.viewRadioGroup, 3);
        sViewsWithIds.put(R.id.radiogroup, 4);
        sViewsWithIds.put(R.id.rbtnGeneral, 5);
        sViewsWithIds.put(R.id.rbtnSystem, 6);
        sViewsWithIds.put(R.id.rbtnConnection, 7);
        sViewsWithIds.put(R.id.rbtnDisplay, 8);
        sViewsWithIds.put(R.id.rbtnService, 9);
        sViewsWithIds.put(R.id.rbtnMedia, 10);
        sViewsWithIds.put(R.id.rbtnExternalOutputs, 11);
        sViewsWithIds.put(R.id.rbtnStorage, 12);
        sViewsWithIds.put(R.id.rbtnTextOverlay, 13);
        sViewsWithIds.put(R.id.rbtnUpdate, 14);
        sViewsWithIds.put(R.id.rbtnCustomization, 15);
        sViewsWithIds.put(R.id.viewForTitleLeft, 16);
        sViewsWithIds.put(R.id.viewForTitleTop, 17);
        sViewsWithIds.put(R.id.tvGeneral_H, 18);
        sViewsWithIds.put(R.id.tvGeneral, 19);
        sViewsWithIds.put(R.id.viewContainHome0, 20);
        sViewsWithIds.put(R.id.viewContainHome1, 21);
        sViewsWithIds.put(R.id.viewContainHome, 22);
        sViewsWithIds.put(R.id.img2btnClickHome, 23);
        sViewsWithIds.put(R.id.viewForFM_L, 24);
        sViewsWithIds.put(R.id.viewForFM_R, 25);
        sViewsWithIds.put(R.id.setting_fragment, 26);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityMenuSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is the array size: slot 0 for the root plus the 26 table entries. A smaller count
        // would leave bindings[26] out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivityMenuSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order. For example,
        // img2btnClickHome comes first but reads slot 23, and viewRgHead comes last but reads slot
        // 2. The 0 means no observable local fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[23]
            , (android.widget.RadioGroup) bindings[4]
            , (android.widget.RadioButton) bindings[7]
            , (android.widget.RadioButton) bindings[15]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[13]
            , (android.widget.RadioButton) bindings[14]
            , (android.widget.FrameLayout) bindings[26]
            , (android.widget.TextView) bindings[19]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[25]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag attaches this binding to root, after the root's own tag from the inflated
        // layout is cleared just above.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag 0 exists, so 0x1 marks everything dirty. The rebind request is made
                // after the lock is released.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and stores nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
