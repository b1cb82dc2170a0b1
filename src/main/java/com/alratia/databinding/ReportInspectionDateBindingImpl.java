/*
 * Binds an inspection date page to one Project: its observable project name, its creation day, a
 * footer string built from its page count, and a fixed formatted string. Bit 0x1 marks a
 * name-field change, 0x2 a new project and 0x4 a full invalidation. setProject and the field
 * listener set these bits under the lock, and executeBindings copies and clears them, then writes
 * only the views selected by the masks 0x7, 0x6 and 0x4. The text view in slot 2 depends on no
 * variable, so it is written only on a full invalidation.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.BR;
import com.alratia.R;

public class ReportInspectionDateBindingImpl extends ReportInspectionDateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The eight mark views and the header logo are found by id and placed in slots 5 to 13 of
        // the fourteen-slot array. Slots 0 to 4 hold the root and the four bound text views.
        sViewsWithIds.put(R.id.markTL_H, 5);
        sViewsWithIds.put(R.id.markTL_V, 6);
        sViewsWithIds.put(R.id.markTR_H, 7);
        sViewsWithIds.put(R.id.markTR_V, 8);
        sViewsWithIds.put(R.id.markBL_H, 9);
        sViewsWithIds.put(R.id.markBL_V, 10);
        sViewsWithIds.put(R.id.markBR_H, 11);
        sViewsWithIds.put(R.id.markBR_V, 12);
        sViewsWithIds.put(R.id.ivHeaderLogo, 13);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public ReportInspectionDateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ReportInspectionDateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order, not slot order: for
        // instance, slot 9 goes to markBLH and slot 5 to markTLH.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[13]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[1]
            );
        this.footTv.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.tvHeaderProjectName.setTag(null);
        setRootTag(root);
        // Starting with only 0x4 makes the first pass write every view, because 0x4 is part of all
        // three masks.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 11 is the id setProject passes to notifyPropertyChanged; any other id returns false.
        if (11 == variableId) {
            setProject((com.alratia.robot.helper.dao.Project) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProject(@Nullable com.alratia.robot.helper.dao.Project Project) {
        this.mProject = Project;
        synchronized(this) {
            // Bit 0x2 matches masks 0x7 and 0x6 but not 0x4, so a new project rewrites the footer,
            // the creation day and the header name and leaves the slot-2 text alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProjectProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
        // Only a BR._all notification from the name field sets 0x1; other field ids return false.
        if (fieldId == BR._all) {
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
        // The flags are copied and cleared under the lock, so bits set during the view writes
        // survive for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String footText = null;
        androidx.databinding.ObservableField<java.lang.String> projectProjectName = null;
        java.lang.String projectProjectNameJavaLangObjectNull = null;
        java.lang.String mProjectCreateDay = null;
        com.alratia.robot.helper.dao.Project mProject = this.mProject;
        // With a null project the page count stays 0 and the creation day stays null, so the
        // footer is formatted with 2 and 0 and the day view is cleared.
        int mProjectPageCount = 0;

        if ((dirtyFlags & 0x7L) != 0) {


                // The footer is formatted from R.string.aaaOf with the fixed value 2 and the page
                // count; a project with 5 pages gives the arguments 2 and 5. A change to the name
                // field alone (0x1) fails this mask, so the footer and the day are not recomputed.
                if ((dirtyFlags & 0x6L) != 0) {
                        if (mProject != null) {
                            // read mProject.createDay
                            mProjectCreateDay = mProject.obtainCreateDay();
                            // read mProject.pageCount
                            mProjectPageCount = mProject.getPageCount();
                        }


                        // read @string/aaaOf
                        footText = footTv.getResources().getString(R.string.aaaOf, java.lang.Integer.valueOf(2), java.lang.Integer.valueOf(mProjectPageCount));
                }


                if (mProject != null) {
                    // read mProject.projectName
                    projectProjectName = mProject.getProjectName();
                }
                // Registering slot 0 again moves the listener to the current project's name field,
                // or clears it when that field or the project is null.
                updateRegistration(0, projectProjectName);


                if (projectProjectName != null) {
                    // read mProject.projectName.get()
                    projectProjectNameJavaLangObjectNull = projectProjectName.get();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.footTv, footText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, mProjectCreateDay);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The empty string is the only argument formatted into R.string.aaadate_mh.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, mboundView2.getResources().getString(R.string.aaadate_mh, ""));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Mask 0x7 covers all three bits, so a name-only change (0x1) reaches this line and
            // updates the header without touching the footer or the day.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHeaderProjectName, projectProjectNameJavaLangObjectNull);
        }
    }
    /**
     * Every bit is set until invalidateAll in the constructor replaces the flags with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): project.projectName
        flag 1 (0x2L): project
        flag 2 (0x4L): null
    flag mapping end*/
}
