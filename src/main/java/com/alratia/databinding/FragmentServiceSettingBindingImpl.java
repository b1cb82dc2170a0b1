/*
 * Concrete binding for the fragment_service_setting layout: it finds every view with a known id in
 * one pass over the inflated tree and hands them to the abstract parent in that class's field
 * order. A static table maps each view id to a slot in a 53-element array, with slot 0 holding the
 * root. The public constructor fills that array through mapBindings, and the private constructor
 * unpacks it by slot. The layout has no variables or observable fields, so the rebind cycle only
 * moves a dirty flag: invalidateAll sets it and asks for a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class FragmentServiceSettingBindingImpl extends FragmentServiceSettingBinding  {

    /**
     * No included layouts, so mapBindings only has the plain view tree to walk.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array. Slots 1 to 52 are assigned here and slot 0
     * is left for the root, which is why the array needs 53 entries.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.view_h, 1);
        sViewsWithIds.put(R.id.view_w, 2);
        sViewsWithIds.put(R.id.view_h1_debugModel, 3);
        sViewsWithIds.put(R.id.tvDebugMode, 4);
        sViewsWithIds.put(R.id.swDebugMode, 5);
        sViewsWithIds.put(R.id.vSelectLine1, 6);
        sViewsWithIds.put(R.id.view_h2_fatigue, 7);
        sViewsWithIds.put(R.id.tvFatigeTest, 8);
        sViewsWithIds.put(R.id.btnFatigeTest, 9);
        sViewsWithIds.put(R.id.vSelectLine2, 10);
        sViewsWithIds.put(R.id.view_h3, 11);
        sViewsWithIds.put(R.id.tvCallibration, 12);
        sViewsWithIds.put(R.id.btnCallibration, 13);
        sViewsWithIds.put(R.id.vSelectLine3, 14);
        sViewsWithIds.put(R.id.view_h4, 15);
        sViewsWithIds.put(R.id.tvCurrentMotor, 16);
        sViewsWithIds.put(R.id.btnCurrentMotor, 17);
        sViewsWithIds.put(R.id.vSelectLine4, 18);
        sViewsWithIds.put(R.id.vSelectLine5, 19);
        sViewsWithIds.put(R.id.view_h6, 20);
        sViewsWithIds.put(R.id.tvLightSettings, 21);
        sViewsWithIds.put(R.id.btnLightSettings, 22);
        sViewsWithIds.put(R.id.vSelectLine6, 23);
        sViewsWithIds.put(R.id.vSelectLine70, 24);
        sViewsWithIds.put(R.id.view_h80, 25);
        sViewsWithIds.put(R.id.tvWhiteBalance, 26);
        sViewsWithIds.put(R.id.btnWhiteBalanceAjust, 27);
        sViewsWithIds.put(R.id.vSelectLine7, 28);
        sViewsWithIds.put(R.id.view_h8_maxBackwards, 29);
        sViewsWithIds.put(R.id.tvBackwards, 30);
        sViewsWithIds.put(R.id.btnBackwards, 31);
        sViewsWithIds.put(R.id.vSelectLine8, 32);
        sViewsWithIds.put(R.id.view_h9, 33);
        sViewsWithIds.put(R.id.tvFactoryReset, 34);
        sViewsWithIds.put(R.id.btnFactoryReset, 35);
        sViewsWithIds.put(R.id.vSelectLine9, 36);
        sViewsWithIds.put(R.id.view_h10_player, 37);
        sViewsWithIds.put(R.id.tvPlayerEngine, 38);
        sViewsWithIds.put(R.id.btnPlayerEngine, 39);
        sViewsWithIds.put(R.id.vSelectLine9Player, 40);
        sViewsWithIds.put(R.id.view_export_diagnostics, 41);
        sViewsWithIds.put(R.id.tvExportDiagnostics, 42);
        sViewsWithIds.put(R.id.btnExportDiagnostics, 43);
        sViewsWithIds.put(R.id.vSelectLineDiagnostics, 44);
        sViewsWithIds.put(R.id.view_h10, 45);
        sViewsWithIds.put(R.id.tvExitApp, 46);
        sViewsWithIds.put(R.id.btnExitApp, 47);
        sViewsWithIds.put(R.id.vSelectLine10, 48);
        sViewsWithIds.put(R.id.view_h11_shutdown, 49);
        sViewsWithIds.put(R.id.tvHardShutdown, 50);
        sViewsWithIds.put(R.id.btnHardShutdown, 51);
        sViewsWithIds.put(R.id.vSelectLine11, 52);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * Collects the views: mapBindings walks the tree under root and stores each view whose id
     * appears in sViewsWithIds at the mapped slot. For example, R.id.btnBackwards goes to slot 31.
     * An id missing from the layout leaves its slot null.
     */
    public FragmentServiceSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    /**
     * Unpacks the collected views in the parent's parameter order and casts each one; a layout
     * view whose type does not match its cast throws ClassCastException here.
     */
    private FragmentServiceSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the parent there are no observable fields to track. Slot numbers follow
        // sViewsWithIds: the first argument, btnBackwards, is bindings[31] because its id was put
        // at 31, and the last, viewW, is bindings[2].
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[51]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[26]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[48]
            , (android.view.View) bindings[52]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[36]
            , (android.view.View) bindings[40]
            , (android.view.View) bindings[44]
            , (android.view.View) bindings[41]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[45]
            , (android.view.View) bindings[37]
            , (android.view.View) bindings[49]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[25]
            , (android.view.View) bindings[29]
            , (android.view.View) bindings[33]
            , (android.view.View) bindings[2]
            );
        // Slot 0 holds the root ConstraintLayout, which has no entry in the id table and is kept
        // only in this private field.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's plain tag once mapping is done with it, so no leftover marker stays on
        // the view.
        this.mboundView0.setTag(null);
        // Records this binding on the root so the view can later be traced back to it.
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is shared by invalidateAll, hasPendingBindings and executeBindings, so every
        // access locks on this object to keep reads and writes consistent.
        synchronized(this) {
                // One bit is enough because the layout has no variables that would each need a bit
                // of their own.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock; it asks the library to schedule executeBindings rather than
        // running the bindings here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so nothing is stored for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false reports no change, in line with the zero local field count passed to the
        // parent.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so running the bindings only clears the flag,
        // which makes hasPendingBindings return false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
