/*
 * Binds report_page6_layout: it gathers the layout's views into slots, keeps a bit set of pending
 * changes, and on rebind writes the project name into the header text and a formatted page string
 * into the footer. Setting the page or the project, or a change in the project's observable name
 * field, sets a dirty bit and asks for a rebind. executeBindings then copies and clears the bits
 * under the lock and refreshes only the text views whose inputs are marked. Section is stored, but
 * it never marks anything dirty or reaches a view.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ReportPage6LayoutBindingImpl extends ReportPage6LayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;

        // Maps view ids to slots 3 to 12 of the bindings array; slots 0 to 2 (the root, the header
        // title and the footer) have no entry here.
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

    public ReportPage6LayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 13 slots: index 0 is the root ConstraintLayout, 1 and 2 are the two bound text
        // views, and 3 to 12 are the id-mapped views above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ReportPage6LayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot, which is used for the project name field; the casts
        // must follow the superclass parameter order, so bindings[7] lands in markBLH and
        // bindings[12] in pipelineView.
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
            , (com.alratia.robot.ui.views.PipeLineView) bindings[12]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags on the root and on the two text views that receive bound values, once
        // they have been mapped.
        this.footTv.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvHeaderProjectName.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first rebind fills both text views; this also
        // replaces the all-ones value set by the field initializer.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x10 is set, and both masks used to apply text (0x19 and 0x1c) include
                // it, so a full refresh updates the header and the footer.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a rebind has been requested but executeBindings has not yet
            // cleared it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 13, 8 and 11 route to setSection, setPage and setProject; a value of the wrong type
        // throws ClassCastException at the cast, and any other id returns false.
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
        // Example: setPage(3) sets only 0x4; in executeBindings 0x4 & 0x1c is nonzero, so the
        // footer is reformatted, while 0x4 & 0x19 is zero, so the header is left alone.
        this.mPage = Page;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setProject(@Nullable com.alratia.robot.helper.dao.Project Project) {
        // Bit 0x8 is in both the 0x19 and 0x1c masks, so a new project refreshes both the header
        // name and the footer page count.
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
    /**
     * Only fieldId 0, the id an ObservableField reports when its value is set, marks the name
     * dirty; other ids return false.
     */
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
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
            // Copying and clearing happen in one locked step, so a change that arrives while the
            // rest of this method runs sets fresh bits and requests another rebind instead of
            // being lost.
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
                        // Points observable slot 0 at the current name field (or at null), so
                        // later sets on that field come back through onFieldChange with id 0; it
                        // runs on every project change, so the registration moves to the new
                        // project's field.
                        updateRegistration(0, projectProjectName);
                        if (projectProjectName != null) {
                            projectProjectNameGet = projectProjectName.get();
                        }
            }
                // The page count stays 0 when project is null. Example: page 3 with a project
                // whose pageCount is 12 gives getString(R.string.aaaOf, 3, 12), and a null page is
                // passed on as null.
                if ((dirtyFlags & 0x1cL) != 0) {
                        if (project != null) {
                            // read project.pageCount
                            projectPageCount = project.getPageCount();
                        }

                // read @string/aaaOf
                formatedPage = footTv.getResources().getString(R.string.aaaOf, page, projectPageCount);
                }
        }
        // Uses the same 0x1c mask as the inner block above, and 0x1c lies inside 0x1d, so
        // formatedPage is always computed before it is applied here.
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.footTv, formatedPage);
        }
        // With no project or no name field, projectProjectNameGet stays null and the header is
        // given null text.
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHeaderProjectName, projectProjectNameGet);
        }
    }
    // dirty flag bits: 0x1 project name, 0x4 page, 0x8 project, 0x10 all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
