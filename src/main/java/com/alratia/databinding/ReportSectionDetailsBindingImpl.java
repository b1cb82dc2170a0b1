/*
 * Fills the section details page: the footer from the current page and the project's page count,
 * the header from the project's observable name, and the title from the page. The constructor maps
 * the views, passes the shared ones to the base class, keeps the root layout and marks everything
 * dirty. Setters set a dirty bit and request a rebind, and executeBindings clears the bits under
 * the lock and rewrites only the views that depend on them. The section is stored but no view text
 * is built from it.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ReportSectionDetailsBindingImpl extends ReportSectionDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views found only by id take slots 4 to 13; slots 0 to 3 hold the root, header name,
        // title and footer.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.markTL_H, 4);
        sViewsWithIds.put(R.id.markTL_V, 5);
        sViewsWithIds.put(R.id.markTR_H, 6);
        sViewsWithIds.put(R.id.markTR_V, 7);
        sViewsWithIds.put(R.id.markBL_H, 8);
        sViewsWithIds.put(R.id.markBL_V, 9);
        sViewsWithIds.put(R.id.markBR_H, 10);
        sViewsWithIds.put(R.id.markBR_V, 11);
        sViewsWithIds.put(R.id.ivHeaderLogo, 12);
        sViewsWithIds.put(R.id.rvDetails, 13);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ReportSectionDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the highest slot, 13, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ReportSectionDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 of the single registration slot tracks the project's observable name.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[12]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Each bound view's tag is cleared once the views are mapped, so the layout's binding tags
        // do not stay on the views.
        this.rootLayout.setTag(null);
        this.tvFooterPage.setTag(null);
        this.tvHeaderProjectName.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 5 appears in every mask below (0x28, 0x35, 0x34 and 0x31), so invalidating
                // rewrites the footer, the header and the title.
                mDirtyFlags = 0x20L;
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
        // Four ids are handled; any other id returns false.
        if (8 == variableId) {
            setPage((java.lang.Integer) variable);
        }
        else if (13 == variableId) {
            setSection((com.alratia.robot.helper.dao.Section) variable);
        }
        else if (1 == variableId) {
            setCurrPage((java.lang.Integer) variable);
        }
        else if (11 == variableId) {
            setProject((com.alratia.robot.helper.dao.Project) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSection(@Nullable com.alratia.robot.helper.dao.Section Section) {
        // Only stores the value: no bit is set and no rebind is requested.
        this.mSection = Section;
    }
    public void setCurrPage(@Nullable java.lang.Integer CurrPage) {
        this.mCurrPage = CurrPage;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setPage(@Nullable java.lang.Integer Page) {
        this.mPage = Page;
        synchronized(this) {
            // Bit 3 matches only the 0x28 mask, so a page change rebuilds just the title and its
            // visibility.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setProject(@Nullable com.alratia.robot.helper.dao.Project Project) {
        this.mProject = Project;
        synchronized(this) {
            // Bit 4 matches the 0x35, 0x34 and 0x31 masks but not 0x28, so the footer and header
            // change while the title stays.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; events from other slots are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeProjectProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
        // Only fieldId 0 sets bit 0, which the 0x31 mask turns into a header rewrite.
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
        // Copying and clearing together means a bit set during this pass is kept for the next
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer currPage = mCurrPage;
        java.lang.Integer page = mPage;
        com.alratia.robot.helper.dao.Project project = mProject;
        java.lang.String picturesAndDetailsPage = null;
        int pageVisibility = 0;
        java.lang.String aaaOfCurrPageProjectPageCount = null;
        java.lang.String projectProjectNameGet = null;

        // 0x28 means page or invalidate. Page 2 gives VISIBLE; a null page unboxes to 0 and gives
        // GONE, while the title string is still formatted with that null.
        if ((dirtyFlags & 0x28L) != 0) {
            picturesAndDetailsPage = tvTitle.getResources().getString(R.string.pictures_and_details, page);
            // the title is only shown for a positive page number
            boolean pageGreaterThanZero = androidx.databinding.ViewDataBinding.safeUnbox(page) > 0;
            if ((dirtyFlags & 0x28L) != 0) {
                if (pageGreaterThanZero) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            pageVisibility = pageGreaterThanZero ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // 0x35 gathers every bit that affects the footer or the header.
        if ((dirtyFlags & 0x35L) != 0) {
            if ((dirtyFlags & 0x34L) != 0) {
                // The page count falls back to 0 when there is no project.
                int projectPageCount = 0;
                if (project != null) {
                    projectPageCount = project.getPageCount();
                }
                aaaOfCurrPageProjectPageCount = tvFooterPage.getResources().getString(R.string.aaaOf, currPage, projectPageCount);
            }
            if ((dirtyFlags & 0x31L) != 0) {
                androidx.databinding.ObservableField<java.lang.String> projectProjectName = null;
                if (project != null) {
                    projectProjectName = project.getProjectName();
                }
                // Rebinds slot 0 to the current name field, or clears it when the project or field
                // is null, so header updates follow the current project.
                updateRegistration(0, projectProjectName);

                if (projectProjectName != null) {
                    projectProjectNameGet = projectProjectName.get();
                }
            }
        }

        // Each view is written only when its own mask matched, so a currPage change (0x4) rewrites
        // just the footer.
        if ((dirtyFlags & 0x34L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFooterPage, aaaOfCurrPageProjectPageCount);
        }
        if ((dirtyFlags & 0x31L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHeaderProjectName, projectProjectNameGet);
        }
        if ((dirtyFlags & 0x28L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, picturesAndDetailsPage);
            this.tvTitle.setVisibility(pageVisibility);
        }
    }
    // bit 0: project.projectName, bit 2: currPage, bit 3: page, bit 4: project, bit 5: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
