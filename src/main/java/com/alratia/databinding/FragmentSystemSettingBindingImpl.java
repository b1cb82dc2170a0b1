/*
 * Concrete binding for fragment_system_setting: it finds each view once, hands them to
 * FragmentSystemSettingBinding, and keeps a dirty-flag word for the rebind cycle. The public
 * constructor runs mapBindings over the root with 41 slots guided by sViewsWithIds, and the
 * private constructor casts each slot into the superclass's parameter order. The layout declares
 * no variables or observed fields, so setVariable stores nothing, onFieldChange reports no change
 * and executeBindings only clears the flags. invalidateAll, hasPendingBindings and executeBindings
 * share mDirtyFlags under the instance lock.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class FragmentSystemSettingBindingImpl extends FragmentSystemSettingBinding {

    /**
     * No included layouts exist, so mapBindings gets null here and creates no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id in the layout to its slot in the bindings array; slots 1 through 40 are
     * used, and slot 0 is kept for the root, which mapBindings recognises by its tag rather than
     * by an id.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers must stay unique and below the 41 passed to mapBindings; a slot of 41 or
        // more would fall outside the array.
        sViewsWithIds.put(R.id.vSelectDot1, 1);
        sViewsWithIds.put(R.id.tvBrightness, 2);
        sViewsWithIds.put(R.id.tvBrightnessSub, 3);
        sViewsWithIds.put(R.id.tvBrightnessAdd, 4);
        sViewsWithIds.put(R.id.brightness_seekbar, 5);
        sViewsWithIds.put(R.id.vSelectLine1, 6);
        sViewsWithIds.put(R.id.tvAutoPause, 7);
        sViewsWithIds.put(R.id.swAutoPause, 8);
        sViewsWithIds.put(R.id.vSelectLine2, 9);
        sViewsWithIds.put(R.id.tvSoftwareUpdate, 10);
        sViewsWithIds.put(R.id.tvPopUpdate, 11);
        sViewsWithIds.put(R.id.tvAutoFocus, 12);
        sViewsWithIds.put(R.id.swAutoFocus, 13);
        sViewsWithIds.put(R.id.vSelectLine3, 14);
        sViewsWithIds.put(R.id.tvAutoReset, 15);
        sViewsWithIds.put(R.id.swAutoReset, 16);
        sViewsWithIds.put(R.id.vSelectLine4, 17);
        sViewsWithIds.put(R.id.tvRollSafety, 18);
        sViewsWithIds.put(R.id.btnRollSafety, 19);
        sViewsWithIds.put(R.id.vSelectLine5, 20);
        sViewsWithIds.put(R.id.tvRetractAutoStopValue, 21);
        sViewsWithIds.put(R.id.btnRetractAutoStopValueSet, 22);
        sViewsWithIds.put(R.id.vSelectLine6, 23);
        sViewsWithIds.put(R.id.tvPtzSpeedCoefficient, 24);
        sViewsWithIds.put(R.id.btnPtzSpeedCoefficientSet, 25);
        sViewsWithIds.put(R.id.vSelectLinePtzSpeedCoefficient, 26);
        sViewsWithIds.put(R.id.groupPtzSpeedCoefficient, 27);
        sViewsWithIds.put(R.id.tvWirePutSpeedLimit, 28);
        sViewsWithIds.put(R.id.btnWirePutSpeedLimitAdjust, 29);
        sViewsWithIds.put(R.id.sbWirePutSpeedLimit, 30);
        sViewsWithIds.put(R.id.tvWirePutSpeedLimitValue, 31);
        sViewsWithIds.put(R.id.vSelectLineWirePutSpeedLimit, 32);
        sViewsWithIds.put(R.id.groupWirePutSpeedLimit, 33);
        sViewsWithIds.put(R.id.tvCrawlerControlAngle, 34);
        sViewsWithIds.put(R.id.btnCrawlerControlAngle, 35);
        sViewsWithIds.put(R.id.tvMotionSpeedSettings, 36);
        sViewsWithIds.put(R.id.btnMotionSpeedSettings, 37);
        sViewsWithIds.put(R.id.rowEthernetBinding, 38);
        sViewsWithIds.put(R.id.tvEthernetBindingDescription, 39);
        sViewsWithIds.put(R.id.swEthernetBinding, 40);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentSystemSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 41 is the array size: 40 id slots plus slot 0 for the root. mapBindings walks the view
        // tree once and stores each matching view in its slot, and the filled array goes to the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private FragmentSystemSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor wants views in its own parameter order, not slot order, so each
        // argument names its slot: brightnessSeekbar comes from slot 5 and btnCrawlerControlAngle
        // from slot 35. A slot holding a different widget type fails here with ClassCastException,
        // while a wrong slot of the same type silently swaps two fields. The leading 0 is the
        // count of observed local fields.
        super(bindingComponent, root, 0
            , (android.widget.SeekBar) bindings[5]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[29]
            , (androidx.constraintlayout.widget.Group) bindings[27]
            , (androidx.constraintlayout.widget.Group) bindings[33]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.SeekBar) bindings[30]
            , (androidx.appcompat.widget.SwitchCompat) bindings[13]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (androidx.appcompat.widget.SwitchCompat) bindings[16]
            , (androidx.appcompat.widget.SwitchCompat) bindings[40]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[31]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[32]
            );
        // Slot 0 is the root, cast to NestedScrollView, so the layout's root element must keep
        // that type or this cast fails.
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the tag that mapBindings used to recognise the root before setRootTag stores this
        // binding on it.
        this.mboundView0.setTag(null);
        // Storing the binding on root lets a later bind or DataBindingUtil.getBinding on the same
        // view return this instance instead of building another.
        setRootTag(root);
        // Marks everything dirty and schedules a rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is written under the same lock that hasPendingBindings and executeBindings use;
        // 0x1L is the only bit this binding sets.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings instead of running it now, so several
        // invalidations before the next pass lead to one execution.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means invalidateAll has run since the last executeBindings; the field also
            // starts as all ones, so it already reads as pending before the constructor's
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout has no variables, so any variableId is accepted, nothing is stored and true
        // is returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed local fields there is nothing to react to, so no field change ever
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flags to 0, which makes hasPendingBindings return false; no expression
        // is evaluated and no view is touched.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
