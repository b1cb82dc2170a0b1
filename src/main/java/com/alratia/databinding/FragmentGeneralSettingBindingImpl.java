/*
 * Binds the general-settings layout's views to typed fields; the layout has no bindable variables
 * and no observed data. The static table gives each view id a slot in the array that mapBindings
 * fills by walking the root. The private constructor casts each slot to its view type and hands
 * the views to the superclass in the order that constructor expects. The dirty flag therefore only
 * records that the first bind is pending: invalidateAll sets one bit, and executeBindings clears
 * it without writing anything to the views.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alratia.R;

public class FragmentGeneralSettingBindingImpl extends FragmentGeneralSettingBinding {

    /**
     * Null because the layout includes no other layouts that carry their own bindings, so
     * mapBindings gets nothing to resolve for includes.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run from 1 to 21. Slot 0 is left out of the table because the constructor reads
        // the root ConstraintLayout from bindings[0].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvSelectLanguage, 1);
        sViewsWithIds.put(R.id.tvSpLanguage, 2);
        sViewsWithIds.put(R.id.keyboardLanguageSettingContainer, 3);
        sViewsWithIds.put(R.id.tvKeyboardLanguageSummary, 4);
        sViewsWithIds.put(R.id.vSelectLine1, 5);
        sViewsWithIds.put(R.id.tv24HourClock, 6);
        sViewsWithIds.put(R.id.sp24HourClock, 7);
        sViewsWithIds.put(R.id.tv24HourFormat, 8);
        sViewsWithIds.put(R.id.vSelectLine2, 9);
        sViewsWithIds.put(R.id.tvTimezone, 10);
        sViewsWithIds.put(R.id.tvSpTimezone, 11);
        sViewsWithIds.put(R.id.vSelectLine3, 12);
        sViewsWithIds.put(R.id.tvSelectUnit, 13);
        sViewsWithIds.put(R.id.tvSpUnit, 14);
        sViewsWithIds.put(R.id.vSelectLine4, 15);
        sViewsWithIds.put(R.id.tvSelectUnitInclination, 16);
        sViewsWithIds.put(R.id.tvSpUnitInclination, 17);
        sViewsWithIds.put(R.id.vSelectLine5, 18);
        sViewsWithIds.put(R.id.tvSelectUnitLiftHeight, 19);
        sViewsWithIds.put(R.id.tvSpUnitLiftHeight, 20);
        sViewsWithIds.put(R.id.vSelectLine6, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentGeneralSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the array length: slot 0 for the root plus slots 1 through 21 from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentGeneralSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count: nothing observable is watched, which is why
        // onFieldChange returns false. Each bindings[n] index must agree with the id table, and
        // the argument order must match the superclass parameters. A mismatch hands the wrong view
        // to a field or fails the cast.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.Spinner) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[19]
            , (android.widget.Spinner) bindings[2]
            , (android.widget.Spinner) bindings[11]
            , (android.widget.Spinner) bindings[14]
            , (android.widget.Spinner) bindings[17]
            , (android.widget.Spinner) bindings[20]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[21]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that marked the root for mapping, now that it has been matched to slot 0.
        this.mboundView0.setTag(null);
        // Links this binding to the root view, so a later lookup of the binding from that view
        // returns this instance.
        setRootTag(root);
        // Schedules the first bind so hasPendingBindings reports true until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this class uses; it just marks a bind as pending.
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
        // Reports any variableId as set while storing nothing, since the layout declares no
        // variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields were registered (local field count 0), so no change ever requires a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to apply; clearing the flags is all a bind does here, and
            // it makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
