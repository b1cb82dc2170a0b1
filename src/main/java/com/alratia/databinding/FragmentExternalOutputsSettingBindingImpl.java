/*
 * Wires the external outputs settings layout into Android data binding. This binding has no
 * variables and observes nothing. The public constructor uses mapBindings and sViewsWithIds to
 * collect the inflated views into an 11-slot array. The private constructor hands the typed views
 * to the base class, stores this binding on the root view and schedules a first pass.
 * invalidateAll sets the single dirty bit, and executeBindings only clears it, so
 * hasPendingBindings is true until that first pass runs.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alratia.R;

public class FragmentExternalOutputsSettingBindingImpl extends FragmentExternalOutputsSettingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each id maps to a slot in the bindings array. Slot 0 belongs to the root
        // ConstraintLayout, so numbering here starts at 1.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.contentTopGuide, 1);
        sViewsWithIds.put(R.id.sectionLineGuide, 2);
        sViewsWithIds.put(R.id.tvHdmiOutputMode, 3);
        sViewsWithIds.put(R.id.tvHdmiOutputModeDesc, 4);
        sViewsWithIds.put(R.id.spExternalOutputMode, 5);
        sViewsWithIds.put(R.id.vSelectLine1, 6);
        sViewsWithIds.put(R.id.viewExternalOutputsNoteBg, 7);
        sViewsWithIds.put(R.id.viewExternalOutputsNoteAccent, 8);
        sViewsWithIds.put(R.id.imgExternalOutputsInfo, 9);
        sViewsWithIds.put(R.id.tvExternalOutputsNote, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentExternalOutputsSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 11 covers the root in slot 0 plus the ten ids above, so the highest index used
        // (10) stays in range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentExternalOutputsSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable source is ever registered. The casts follow
        // the base constructor's parameter order, not slot order: bindings[9] comes second because
        // the ImageView parameter is second.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.Spinner) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag the layout gave the root once mapBindings has captured it. setRootTag
        // then stores this binding on the root so it can be found from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 exists here, so assigning 1 marks the whole binding dirty.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId)  {
            default:
                // No variables are declared, so every id reaches the default branch and nothing is
                // stored.
                return true;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to apply, so clearing the flags is the whole effect.
            // Afterwards hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
