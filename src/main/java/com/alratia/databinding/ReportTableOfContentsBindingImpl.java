/*
 * Binds three inputs onto a table-of-contents report layout: a page index, a project page number
 * and a Project whose name is observed for changes. The constructor gathers the layout's views
 * into a 16-slot array, hands them to the base binding, clears their binding tags and marks
 * everything dirty. Each setter, and any change to the observed project name, sets a bit in
 * mDirtyFlags under a lock and asks for a rebind. executeBindings then takes and clears those bits
 * and updates only the views whose inputs changed.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ReportTableOfContentsBindingImpl extends ReportTableOfContentsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each id-only view to its slot in the bindings array. Slots 6 to 15 come from this
        // table, while slots 0 to 5 hold the tagged views that get bound values.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.markTL_H, 6);
        sViewsWithIds.put(R.id.markTL_V, 7);
        sViewsWithIds.put(R.id.markTR_H, 8);
        sViewsWithIds.put(R.id.markTR_V, 9);
        sViewsWithIds.put(R.id.markBL_H, 10);
        sViewsWithIds.put(R.id.markBL_V, 11);
        sViewsWithIds.put(R.id.markBR_H, 12);
        sViewsWithIds.put(R.id.markBR_V, 13);
        sViewsWithIds.put(R.id.ivHeaderLogo, 14);
        sViewsWithIds.put(R.id.section_recycler, 15);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final com.alratia.robot.ui.views.DotSeparatorView mboundView3;
    @NonNull
    private final com.alratia.robot.ui.views.DotSeparatorView mboundView4;

    public ReportTableOfContentsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 16 covers slots 0 to 15. Slot 0 is the root ConstraintLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ReportTableOfContentsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 passed to the base binding is the number of local observable slots. Only slot 0
        // exists here, used for the project name field.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[14]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the binding tags on the bound views leaves the tags free once binding is set
        // up.
        this.mboundView0.setTag(null);
        this.mboundView3 = (com.alratia.robot.ui.views.DotSeparatorView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.alratia.robot.ui.views.DotSeparatorView) bindings[4];
        this.mboundView4.setTag(null);
        this.tvFooterPage.setTag(null);
        this.tvHeaderProjectName.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // This overwrites the all-ones starting value of mDirtyFlags with only the full-refresh
        // bit, so the first pass applies every binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 is part of every mask tested in executeBindings (0x1a, 0x12, 0x14,
                // 0x19), so it alone makes every view block run.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the full-refresh bit, so this stays true until
            // executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 8, 12 and 11 route to page, projectPage and project. Any other id is ignored and
        // reported back as false. A value of the wrong type fails at the cast.
        if (8 == variableId) {
            setPage((java.lang.Integer) variable);
        }
        else if (12 == variableId) {
            setProjectPage((java.lang.Integer) variable);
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
    public void setPage(@Nullable java.lang.Integer Page) {
        this.mPage = Page;
        synchronized(this) {
            // The field is stored before its dirty bit is set, so the next pass reads the new
            // value.
            mDirtyFlags |= 0x2L;
        }
        // Observers of the binding are told about the change before the rebind is scheduled.
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setProjectPage(@Nullable java.lang.Integer ProjectPage) {
        this.mProjectPage = ProjectPage;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setProject(@Nullable com.alratia.robot.helper.dao.Project Project) {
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
                // Local slot 0 is the project name field registered in executeBindings. Other
                // slots are not handled and report no change.
                return onChangeProjectProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
        // Only a field id of 0 marks the name dirty (bit 0x1). Other field ids are not treated as
        // a change.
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
            // The flags are copied and reset inside one lock, so a setter that runs during this
            // pass sets fresh bits and gets another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer page = mPage;
        int javaLangIntegerProjectPageJavaLangObjectNull = 0;
        java.lang.Integer projectPage = mProjectPage;
        java.lang.String aaaPage2pageProject2getPageCount2javaLangStringFormatAaaOfTvFooterPageAndroidStringAaaOfPage2ProjectPageProject = null;
        java.lang.String projectPageJavaLangStringEmpty = null;
        java.lang.String projectProjectNameGet = null;
        int projectPageInt0 = 0;
        int page0 = 0;
        com.alratia.robot.helper.dao.Project project = mProject;
        int page3 = 0;
        int safeUnboxPage = 0;
        boolean projectPageJavaLangObjectNull = false;
        androidx.databinding.ObservableField<java.lang.String> projectProjectName = null;

        // Mask 0x1a means page, project or a full refresh. The page number and footer text depend
        // on both page and project.
        if ((dirtyFlags & 0x1aL) != 0) {

                // read safeUnbox(page)
                safeUnboxPage = safeUnbox(page);
                // read safeUnbox(page) + 3
                page3 = (safeUnboxPage) + (3);
            // A null page is unboxed to 0 and counts as page 0. For example, with page null or 0,
            // the title and both dot separators become VISIBLE. With page 2, they become GONE.
            if((dirtyFlags & 0x12L) != 0) {
                // read safeUnbox(page) == 0
                projectPageJavaLangObjectNull = (safeUnboxPage) == (0);
                if(projectPageJavaLangObjectNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
                // read (page == 0) ? View.VISIBLE : View.GONE
                javaLangIntegerProjectPageJavaLangObjectNull = ((projectPageJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));
                // read (page == 0) ? View.VISIBLE : View.GONE
                page0 = ((projectPageJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));
            }

                // With no project, the page count stays 0.
                if (project != null) {
                    // read project.pageCount
                    projectPageInt0 = project.getPageCount();
                }

                // read @string/aaaOf with page + 3 and project.pageCount
                aaaPage2pageProject2getPageCount2javaLangStringFormatAaaOfTvFooterPageAndroidStringAaaOfPage2ProjectPageProject = tvFooterPage.getResources().getString(R.string.aaaOf, page3, projectPageInt0);
        }
        // Mask 0x14 means projectPage or a full refresh. For example, a projectPage of 4 produces
        // the text "4".
        if ((dirtyFlags & 0x14L) != 0) {

                // read "" + projectPage
                projectPageJavaLangStringEmpty = ("") + (projectPage);
        }
        // Mask 0x19 covers a changed name field, a new project or a full refresh. Any of these
        // rereads the name.
        if ((dirtyFlags & 0x19L) != 0) {

                if (project != null) {
                    // read project.projectName
                    projectProjectName = project.getProjectName();
                }
                // Re-registers slot 0 on the current project's name field. Later changes to that
                // field come back through onFieldChange and set bit 0x1.
                updateRegistration(0, projectProjectName);

                // With no project or no name field, the header text is set to null.
                if (projectProjectName != null) {
                    // read project.projectName.get()
                    projectProjectNameGet = projectProjectName.get();
                }
        }
        // All three visibilities derive from page alone, so they are skipped when only the project
        // or projectPage changed.
        if ((dirtyFlags & 0x12L) != 0) {

            this.mboundView3.setVisibility(javaLangIntegerProjectPageJavaLangObjectNull);
            this.mboundView4.setVisibility(page0);
            this.tvTitle.setVisibility(page0);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // The second dot separator gets the project page text through the app's rightText
            // binding adapter.
            com.alratia.robot.utils.DataBindingUtilKt.rightText(this.mboundView4, projectPageJavaLangStringEmpty);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The footer is rewritten whenever page or project changed, because its text uses
            // both.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFooterPage, aaaPage2pageProject2getPageCount2javaLangStringFormatAaaOfTvFooterPageAndroidStringAaaOfPage2ProjectPageProject);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The header shows the name read from the observed field during this pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHeaderProjectName, projectProjectNameGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): project.projectName
        flag 1 (0x2L): page
        flag 2 (0x4L): projectPage
        flag 3 (0x8L): project
        flag 4 (0x10L): null
        flag 5 (0x20L): page == 0 ? View.VISIBLE : View.GONE
        flag 6 (0x40L): page == 0 ? View.VISIBLE : View.GONE
    flag mapping end*/
}
