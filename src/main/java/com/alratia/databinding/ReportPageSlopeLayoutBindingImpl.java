/*
 * Binds report_page_slope_layout: it gathers the views into slots, tracks pending changes as bits,
 * and on rebind puts the project name in the header and a formatted page string in the footer.
 * setPage, setProject and sets on the project's observable name field each set a bit and request a
 * rebind. executeBindings snapshots and clears the bits under the lock, then updates only the text
 * views whose inputs are marked. The section is stored only; it never sets a bit and is never read
 * during rebind.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ReportPageSlopeLayoutBindingImpl extends ReportPageSlopeLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;

        // Ids map to slots 3 to 12; slots 0 to 2 (the root, the header title and the footer) have
        // no entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.markTL_H, 3);
        sViewsWithIds.put(R.id.markTL_V, 4);
        sViewsWithIds.put(R.id.markTR_H, 5);
        sViewsWithIds.put(R.id.markTR_V, 6);
        sViewsWithIds.put(R.id.markBL_H, 7);
        sViewsWithIds.put(R.id.markBL_V, 8);
        sViewsWithIds.put(R.id.markBR_H, 9);
        sViewsWithIds.put(R.id.markBR_V, 10);
        sViewsWithIds.put(R.id.ivHeaderLogo, 11);
        sViewsWithIds.put(R.id.pipelineView, 12);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ReportPageSlopeLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots: 0 is the root ConstraintLayout, 1 and 2 are the bound text views, and 3
        // to 12 are the id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ReportPageSlopeLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot is reserved, for the project name field; the casts follow the
        // superclass parameter order, so bindings[12] must be a PipelineGradientView and
        // bindings[1] becomes tvHeaderProjectName.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (com.alratia.robot.ui.views.PipelineGradientView) bindings[12]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags on the root and on both bound text views after mapping.
        this.footTv.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvHeaderProjectName.setTag(null);
        setRootTag(root);
        // Forces a full refresh for the first rebind and overwrites the all-ones value from the
        // field initializer.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 is part of both 0x19 and 0x1c, so a full refresh rewrites the header
                // and the footer.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero flags mean a rebind was requested but has not cleared them yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 13, 8 and 11 route to setSection, setPage and setProject; a wrong value type fails
        // at the cast, and any other id returns false.
        if (13 == variableId) {
            setSection((com.alratia.robot.helper.dao.Section) variable);
        }
        else if (8 == variableId) {
            setPage((java.lang.Integer) variable);
        }
        else if (11 == variableId) {
            setProject((com.alratia.robot.helper.dao.Project) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSection(@Nullable com.alratia.robot.helper.dao.Section Section) {
        this.mSection = Section;
    }

    @Override
    public void setPage(@Nullable java.lang.Integer Page) {
        // Example: setPage(null) sets 0x4, so the next rebind reformats the footer with a null
        // page and the current page count, and leaves the header untouched because 0x4 & 0x19 is
        // zero.
        this.mPage = Page;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setProject(@Nullable com.alratia.robot.helper.dao.Project Project) {
        // Bit 0x8 lies in both masks, so a new project rewrites the header name and the footer
        // page count, and moves the name registration.
        this.mProject = Project;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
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
        // Only fieldId 0, which an ObservableField reports when its value is set, marks the name
        // dirty with 0x1; the header then refreshes, but the footer does not, because 0x1 & 0x1c
        // is zero.
        if (fieldId == 0) {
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
        synchronized(this) {
            // The snapshot and the reset happen together under the lock, so a setter that runs
            // during this method sets new bits and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer page = mPage;
        int projectPageCount = 0;
        androidx.databinding.ObservableField<java.lang.String> projectProjectName = null;
        java.lang.String projectProjectNameGet = null;
        java.lang.String formatedPage = null;
        com.alratia.robot.helper.dao.Project project = mProject;

        if ((dirtyFlags & 0x1dL) != 0) {
                if ((dirtyFlags & 0x19L) != 0) {

                        if (project != null) {
                            // read project.projectName
                            projectProjectName = project.getProjectName();
                        }
                        // Re-points observable slot 0 at the current project's name field, or at
                        // null when there is none, so that sets on the field come back through
                        // onFieldChange.
                        updateRegistration(0, projectProjectName);
                        if (projectProjectName != null) {
                            projectProjectNameGet = projectProjectName.get();
                        }
            }
                // A null project leaves the count at 0. Example: page 2 with pageCount 5 calls
                // getString(R.string.aaaOf, 2, 5).
                if ((dirtyFlags & 0x1cL) != 0) {
                        if (project != null) {
                            // read project.pageCount
                            projectPageCount = project.getPageCount();
                        }

                // read @string/aaaOf
                formatedPage = footTv.getResources().getString(R.string.aaaOf, page, projectPageCount);
                }
        }
        // Uses the same 0x1c mask as the inner block, which lies inside 0x1d, so formatedPage has
        // always been computed before it is applied.
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.footTv, formatedPage);
        }
        // With no project or no name field, the header is given null text.
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHeaderProjectName, projectProjectNameGet);
        }
    }
    // dirty flag bits: 0x1 project name, 0x4 page, 0x8 project, 0x10 all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
