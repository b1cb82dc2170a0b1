/*
 * Concrete binding for the manual white balance layout. It maps the layout's root and its 21
 * identified views into one array and hands them to the abstract parent in constructor order. No
 * variables or expressions are bound, so its only state is a dirty flag. invalidateAll sets the
 * flag and schedules a rebind, executeBindings clears it, and hasPendingBindings reports whether
 * it is set. Every read or write of the flag locks on the instance.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class DialogManualwhitebalanceajustBindingImpl extends DialogManualwhitebalanceajustBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view resource ids and values are slots in the array that mapBindings fills.
        // Slot 0 is taken by the root ConstraintLayout, so the ids start at 1.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.viewHoldBLeft, 1);
        sViewsWithIds.put(R.id.viewHoldBCenter, 2);
        sViewsWithIds.put(R.id.viewHoldBRight, 3);
        sViewsWithIds.put(R.id.viewHoldLeft, 4);
        sViewsWithIds.put(R.id.viewHoldRight, 5);
        sViewsWithIds.put(R.id.flVideoContain, 6);
        sViewsWithIds.put(R.id.viewHoldForB1, 7);
        sViewsWithIds.put(R.id.viewHoldForB2, 8);
        sViewsWithIds.put(R.id.viewHoldForB3, 9);
        sViewsWithIds.put(R.id.tv2btnSave, 10);
        sViewsWithIds.put(R.id.tv2btnCancel, 11);
        sViewsWithIds.put(R.id.tvGainRedTitle, 12);
        sViewsWithIds.put(R.id.tvGainBlueTitle, 13);
        sViewsWithIds.put(R.id.img2btnGainRedSub, 14);
        sViewsWithIds.put(R.id.img2btnGainRedAdd, 15);
        sViewsWithIds.put(R.id.img2btnGainBlueSub, 16);
        sViewsWithIds.put(R.id.img2btnGainBlueAdd, 17);
        sViewsWithIds.put(R.id.tvGainRed2, 18);
        sViewsWithIds.put(R.id.sbGainRed, 19);
        sViewsWithIds.put(R.id.tvGainBlue2, 20);
        sViewsWithIds.put(R.id.sbGainBlue, 21);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogManualwhitebalanceajustBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the array size: the root plus the 21 entries in sViewsWithIds. It must stay one
        // more than the largest slot number used above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private DialogManualwhitebalanceajustBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. Each cast reads the slot recorded for that
        // id, for example flVideoContain at slot 6 and sbGainBlue at slot 21.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.SeekBar) bindings[21]
            , (android.widget.SeekBar) bindings[19]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            );
        // Slot 0 holds the layout root, which mapBindings fills without an entry in sViewsWithIds.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag the layout placed on the root. setRootTag then stores this binding on the
        // root so that a later bind on the same view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only bit this binding uses. The field starts with all bits set.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-bits initial value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is accepted and ignored, and returning true reports it as handled.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never ask for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to write to the views, so executing only clears the flag that
            // hasPendingBindings reads.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
