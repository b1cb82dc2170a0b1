/*
 * Concrete binding for R.layout.fragment_customization_setting that finds its views by id and
 * binds no data. Its public constructor has mapBindings fill a 46-slot array, with slot 0 for the
 * NestedScrollView root and slots 1–45 from sViewsWithIds. It then casts each slot and passes it
 * positionally to the base constructor. The binding's only state is mDirtyFlags: invalidateAll
 * sets it and requests a rebind, hasPendingBindings reads it, and executeBindings clears it, all
 * under synchronized(this).
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class FragmentCustomizationSettingBindingImpl extends FragmentCustomizationSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to the array slot that mapBindings fills, with slots 1 to 45 used here and
        // slot 0 kept for the root. Adding a view means a new slot here, a larger count in
        // mapBindings and a cast in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_w, 1);
        sViewsWithIds.put(R.id.view_h1_debugModel, 2);
        sViewsWithIds.put(R.id.tvUserTemplates, 3);
        sViewsWithIds.put(R.id.btnUserTemplates, 4);
        sViewsWithIds.put(R.id.vSelectLine1, 5);
        sViewsWithIds.put(R.id.view_h2_fatigue, 6);
        sViewsWithIds.put(R.id.tvDisplayTime, 7);
        sViewsWithIds.put(R.id.edDisplayTime, 8);
        sViewsWithIds.put(R.id.msDisplayTime, 9);
        sViewsWithIds.put(R.id.vSelectLine2, 10);
        sViewsWithIds.put(R.id.tvReportSettings, 11);
        sViewsWithIds.put(R.id.switchDropdownCodes, 12);
        sViewsWithIds.put(R.id.tvDropdownCodesSummary, 13);
        sViewsWithIds.put(R.id.tvloge, 14);
        sViewsWithIds.put(R.id.edMainCode3, 15);
        sViewsWithIds.put(R.id.logeimg, 16);
        sViewsWithIds.put(R.id.btnClear, 17);
        sViewsWithIds.put(R.id.vSelectLine3, 18);
        sViewsWithIds.put(R.id.tvReportTranslationManager, 19);
        sViewsWithIds.put(R.id.btnReportTranslationManager, 20);
        sViewsWithIds.put(R.id.vSelectLineReportTranslation, 21);
        sViewsWithIds.put(R.id.tvSlopeSettings, 22);
        sViewsWithIds.put(R.id.tvSlopeIncludeReport, 23);
        sViewsWithIds.put(R.id.swSlopeIncludeReport, 24);
        sViewsWithIds.put(R.id.line4, 25);
        sViewsWithIds.put(R.id.tvSlopeShowCurve, 26);
        sViewsWithIds.put(R.id.swSlopeShowCurve, 27);
        sViewsWithIds.put(R.id.line5, 28);
        sViewsWithIds.put(R.id.tvSlopeShowTolerance, 29);
        sViewsWithIds.put(R.id.swSlopeShowTolerance, 30);
        sViewsWithIds.put(R.id.line6, 31);
        sViewsWithIds.put(R.id.tvSlopeShowGrid, 32);
        sViewsWithIds.put(R.id.swSlopeShowGrid, 33);
        sViewsWithIds.put(R.id.line7, 34);
        sViewsWithIds.put(R.id.tvSlopeShowPercent, 35);
        sViewsWithIds.put(R.id.swSlopeShowPercent, 36);
        sViewsWithIds.put(R.id.line8, 37);
        sViewsWithIds.put(R.id.tvSlopeShowHeight, 38);
        sViewsWithIds.put(R.id.swSlopeShowHeight, 39);
        sViewsWithIds.put(R.id.lineSlopeHeight, 40);
        sViewsWithIds.put(R.id.tvSlopeTolerance, 41);
        sViewsWithIds.put(R.id.msSlopeTolerance, 42);
        sViewsWithIds.put(R.id.edSlopeTolerance, 43);
        sViewsWithIds.put(R.id.line9, 44);
        sViewsWithIds.put(R.id.swRecordAlwaysResetDistance, 45);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentCustomizationSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 46 is one root slot plus the 45 mapped ids. The count must be at least the highest slot
        // plus one so that every mapped view has room.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private FragmentCustomizationSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: R.id.edSlopeTolerance maps to slot 43, which is cast to AppCompatEditText and
        // passed sixth, matching the edSlopeTolerance parameter. A wrong type at any slot throws
        // ClassCastException here. The local field count is 0, consistent with onFieldChange never
        // reporting a change.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.EditText) bindings[15]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[43]
            , (android.view.View) bindings[25]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[31]
            , (android.view.View) bindings[34]
            , (android.view.View) bindings[37]
            , (android.view.View) bindings[44]
            , (android.view.View) bindings[40]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[42]
            , (androidx.appcompat.widget.SwitchCompat) bindings[45]
            , (android.widget.Switch) bindings[24]
            , (android.widget.Switch) bindings[27]
            , (android.widget.Switch) bindings[33]
            , (android.widget.Switch) bindings[39]
            , (android.widget.Switch) bindings[36]
            , (android.widget.Switch) bindings[30]
            , (android.widget.Switch) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[14]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root, and later
        // lookups of the binding from the view rely on that tag.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so a first pass of executeBindings is
        // scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this class sets. It replaces the initial all-ones value
                // rather than OR-ing into it, and either way hasPendingBindings sees a non-zero
                // value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings first runs, because the field starts
            // non-zero and invalidateAll also sets it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no layout variables, so no id is checked and nothing is stored; the result is
        // true for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, since the local field count is zero, so there is never a
        // change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to write into the views, so a binding pass only clears the dirty flags,
        // after which hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
