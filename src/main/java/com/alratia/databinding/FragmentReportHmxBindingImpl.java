/*
 * Concrete binding for fragment_report_hmx. At construction, mapBindings fills an 11-slot array
 * with the root in slot 0 and the ten IDs of sViewsWithIds in slots 1 to 10, and the private
 * constructor hands those slots to the base. The model can then be set through setModel or through
 * setVariable with id 7. No expression reads the model, so executeBindings only clears the dirty
 * flags.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class FragmentReportHmxBindingImpl extends FragmentReportHmxBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers here must line up with the bindings[...] indexes in the constructor. For
        // example, btnFileOptions goes to slot 4 and is passed as the first view.
        sViewsWithIds.put(R.id.view_left_w, 1);
        sViewsWithIds.put(R.id.view_left_line1, 2);
        sViewsWithIds.put(R.id.view_left_line2, 3);
        sViewsWithIds.put(R.id.btnFileOptions, 4);
        sViewsWithIds.put(R.id.galleryRecyclerView, 5);
        sViewsWithIds.put(R.id.report_pre_navigtion_container, 6);
        sViewsWithIds.put(R.id.view_btn_w, 7);
        sViewsWithIds.put(R.id.view_btn_h, 8);
        sViewsWithIds.put(R.id.tv2btnDelete, 9);
        sViewsWithIds.put(R.id.tv2btnExport, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentReportHmxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root slot plus the ten tagged views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentReportHmxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields are tracked: the model is held as a plain reference, so changes
        // inside it never reach onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (com.alratia.robot.ui.views.NestedScrollableRecyclerView) bindings[5]
            , (androidx.fragment.app.FragmentContainerView) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding as the root's tag so the view can be mapped back to it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // setModel never touches mDirtyFlags, so assigning a model neither marks this
                // binding dirty nor requests a rebind.
                mDirtyFlags = 0x2L;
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
        // 7 is the generated variable id of "model"
        if (7 == variableId) {
            // A variable of any other type throws ClassCastException at this cast.
            setModel((com.alratia.robot.ui.fragments.HmxReportViewModel) variable);
        }
        else {
            // Any other id is reported as unhandled by returning false.
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.alratia.robot.ui.fragments.HmxReportViewModel Model) {
        // Only the reference is stored, and no notification or rebind follows.
        this.mModel = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flags so hasPendingBindings returns false until invalidateAll sets them
            // again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
