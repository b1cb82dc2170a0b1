/*
 * Implements the section overview binding. Setters and observable-field callbacks record what
 * changed as bits in mDirtyFlags and ask for a rebind. executeBindings later reads and clears
 * those bits, recomputes only the texts whose inputs changed and writes them into the TextViews.
 * Bit 0 is the section's name field, bit 1 the project's name field, bits 2 to 5 the section,
 * page, current page and project variables, and bit 6 a full invalidation. Every mask used in
 * executeBindings includes bit 6, so invalidateAll refreshes the whole page, and all access to
 * mDirtyFlags is synchronized on the binding.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.alratia.R;
import com.alratia.robot.helper.dao.Project;
import com.alratia.robot.helper.dao.Section;

public class ReportSectionOverviewBindingImpl extends ReportSectionOverviewBinding  {

    /**
     * There are no included layouts, so mapBindings receives null for the includes table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 16 to 26 of the bindings array for views that have an id but no
        // binding expression; slots 1 to 15 hold the bound TextViews and slot 0 the root, 27 slots
        // in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.markTL_H, 16);
        sViewsWithIds.put(R.id.markTL_V, 17);
        sViewsWithIds.put(R.id.markTR_H, 18);
        sViewsWithIds.put(R.id.markTR_V, 19);
        sViewsWithIds.put(R.id.markBL_H, 20);
        sViewsWithIds.put(R.id.markBL_V, 21);
        sViewsWithIds.put(R.id.markBR_H, 22);
        sViewsWithIds.put(R.id.markBR_V, 23);
        sViewsWithIds.put(R.id.ivHeaderLogo, 24);
        sViewsWithIds.put(R.id.infoContainer, 25);
        sViewsWithIds.put(R.id.tvCommentsLabel, 26);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ReportSectionOverviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills the 27-slot array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ReportSectionOverviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable fields tracked, matching registration ids 0 and 1 in
        // executeBindings. The slot order below must follow the base constructor's parameter
        // order; for example, slot 25 is infoContainer and slot 13 is tvComments.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (android.widget.ImageView) bindings[24]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[19]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[12]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags used to locate the bound views while mapping, so the views keep no
        // binding markers.
        this.mboundView0.setTag(null);
        this.tvComments.setTag(null);
        this.tvDate.setTag(null);
        this.tvDirection.setTag(null);
        this.tvFooterPage.setTag(null);
        this.tvHeaderProjectName.setTag(null);
        this.tvHeight.setTag(null);
        this.tvLength.setTag(null);
        this.tvLocation.setTag(null);
        this.tvMaterial.setTag(null);
        this.tvShape.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvTime.setTag(null);
        this.tvTitle.setTag(null);
        this.tvVideoFile.setTag(null);
        this.tvWidth.setTag(null);
        // Stores this binding on the root view so a later bind call on that view can find it.
        setRootTag(root);
        // Schedules the first full binding; until it runs, mDirtyFlags already starts with every
        // bit set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them in: bit 6 alone satisfies every mask
                // in executeBindings, so all texts are recomputed.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial all-ones value, means executeBindings still has
            // work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // variable ids: 13 section, 8 page, 1 currPage, 11 project
        boolean variableSet = true;
        // Each branch casts to the setter's type, so a value of the wrong class throws
        // ClassCastException; an unmatched id returns false, telling the caller the variable does
        // not belong to this layout.
        if (13 == variableId) {
            setSection((Section) variable);
        }
        else if (8 == variableId) {
            setPage((java.lang.Integer) variable);
        }
        else if (1 == variableId) {
            setCurrPage((java.lang.Integer) variable);
        }
        else if (11 == variableId) {
            setProject((Project) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter stores the value first, then sets its own dirty bit under the lock, notifies
     * observers with the property id and requests a rebind; views change later in executeBindings.
     * Bit 2 for the section is part of both the title mask 0x4d and the details mask 0x44.
     */
    public void setSection(@Nullable Section Section) {
        this.mSection = Section;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Bit 3 for the page is part of the title mask 0x4d and the subtitle mask 0x48.
     */
    public void setPage(@Nullable Integer Page) {
        this.mPage = Page;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    /**
     * Bit 4 for the current page only reaches the footer masks 0x70 and 0x72.
     */
    public void setCurrPage(@Nullable Integer CurrPage) {
        this.mCurrPage = CurrPage;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Bit 5 for the project reaches both the footer mask 0x70 and the header-name mask 0x62.
     */
    public void setProject(@Nullable Project Project) {
        this.mProject = Project;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Runs when a registered observable changes. localFieldId is the slot given to
     * updateRegistration: 0 for the section name and 1 for the project name. Returning true asks
     * for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSectionSectionName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeProjectProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSectionSectionName(androidx.databinding.ObservableField<java.lang.String> SectionSectionName, int fieldId) {
        // Only fieldId 0 sets bit 0; any other id reports no change, so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
        // Same rule for the project name, setting bit 1, which belongs to the header mask 0x62.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a setter that runs during this pass
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.String> sectionName1 = null;
        // Variables are read once into locals, so one pass works from one set of values.
        com.alratia.robot.helper.dao.Section Section = mSection;
        java.lang.Integer Page = mPage;
        java.lang.Integer currPage = mCurrPage;
        java.lang.String comments = null;
        com.alratia.robot.helper.dao.Project Project = mProject;
        java.lang.String locationJavaLangStringNull = null;
        java.lang.String heightJavaLangStringNull = null;
        java.lang.String dateJavaLangStringNull = null;
        java.util.List<java.lang.String> videoFilesJavaLangStringNull = null;
        androidx.databinding.ObservableField<java.lang.String> projectNameProjectJavaLangObjectNull = null;
        java.lang.String lengthWithUnit = null;
        java.lang.String widthJavaLangStringNull = null;
        java.lang.String timeJavaLangStringNull = null;
        java.lang.String shapeJavaLangStringNull = null;
        java.lang.String directionJavaLangStringNull = null;
        java.lang.String materialJavaLangStringNull = null;
        java.lang.String lengthJavaLangStringNull = null;
        java.lang.String unit = null;
        java.lang.String name = null;
        java.lang.String timeMh = null;
        java.lang.String locationMh = null;
        java.lang.String videoFileNameMh = null;
        java.lang.String heightMh = null;
        java.lang.String materialMh = null;
        java.lang.String directionMh = null;
        java.lang.String aaadateMh = null;
        java.lang.String widthMh = null;
        java.lang.String shapeMh = null;
        java.lang.String lengthMh = null;
        java.lang.String aaa1Overview = null;
        int reportUtil_getProjectTotalPage = 0;
        java.lang.String aA1Of = null;
        java.lang.String programName = null;

        // Mask 0x4d (section name, section, page or full invalidation) rebuilds the title. For
        // example, page 3 and section name Intro give "3.  Intro", and a null page or name is
        // concatenated as the text null.
        if ((dirtyFlags & 0x4dL) != 0) {

                if (Section != null) {
                    // read Section.sectionName
                    sectionName1 = Section.getSectionName();
                }
                // Moves listener slot 0 onto the current section's name field, or drops it when
                // the section is null, so later edits to that name set bit 0 and rebuild the
                // title.
                updateRegistration(0, sectionName1);


                // read Page + "." + "  "
                java.lang.String pagePageId0javaLangStringDot = (Page) + ".  ";
                // read (Page + "." + "  ") + ((Section.sectionName != null) ? (Section.sectionName.get()) : (null))
                name = pagePageId0javaLangStringDot + (sectionName1 != null ? sectionName1.get() : null);
        }
        // Mask 0x44 reacts only to a new section or a full invalidation; changes inside an already
        // set Section, other than its name, show only after setSection or invalidateAll.
        if ((dirtyFlags & 0x44L) != 0) {

                // With a null section every value stays null, and each format string receives a
                // null argument. The length text joins length and unit directly; for example,
                // length 12 and unit m give 12m before it goes into length_mh.
                if (Section != null) {
                    // read Section.obtainCreateMinute()
                    timeJavaLangStringNull = Section.obtainCreateMinute();
                    // read Section.location
                    locationJavaLangStringNull = Section.getLocation();
                    // read Section.transforPath()
                    videoFilesJavaLangStringNull = Section.transforPath();
                    // read Section.height
                    heightJavaLangStringNull = Section.getHeight();
                    // read Section.material
                    materialJavaLangStringNull = Section.getMaterial();
                    // read Section.comment
                    comments = Section.getComment();
                    // read Section.flowDirection()
                    directionJavaLangStringNull = Section.flowDirection();
                    // read Section.obtainCreateDate()
                    dateJavaLangStringNull = Section.obtainCreateDate();
                    // read Section.obtainUnit(false)
                    unit = Section.obtainUnit(false);
                    // read Section.width
                    widthJavaLangStringNull = Section.getWidth();
                    // read Section.length
                    lengthJavaLangStringNull = Section.getLength();
                    // read Section.shape
                    shapeJavaLangStringNull = Section.getShape();
                }

                // read @string/time_mh
                timeMh = tvTime.getResources().getString(R.string.time_mh, timeJavaLangStringNull);


                // read @string/location_mh
                locationMh = tvLocation.getResources().getString(R.string.location_mh, locationJavaLangStringNull);


                // read @string/video_file_name_mh
                videoFileNameMh = tvVideoFile.getResources().getString(R.string.video_file_name_mh, videoFilesJavaLangStringNull);


                // read @string/height_mh
                heightMh = tvHeight.getResources().getString(R.string.height_mh, heightJavaLangStringNull);


                // read @string/material_mh
                materialMh = tvMaterial.getResources().getString(R.string.material_mh, materialJavaLangStringNull);


                // read @string/direction_mh
                directionMh = tvDirection.getResources().getString(R.string.direction_mh, directionJavaLangStringNull);


                // read @string/aaadate_mh
                aaadateMh = tvDate.getResources().getString(R.string.aaadate_mh, dateJavaLangStringNull);


                // read @string/width_mh
                widthMh = tvWidth.getResources().getString(R.string.width_mh, widthJavaLangStringNull);
                // read (Section.length) + (unit)
                lengthWithUnit = lengthJavaLangStringNull + unit;


                // read @string/shape_mh
                shapeMh = tvShape.getResources().getString(R.string.shape_mh, new Object[]{shapeJavaLangStringNull});


                // read @string/length_mh
                lengthMh = tvLength.getResources().getString(R.string.length_mh, lengthWithUnit);
        }
        // Mask 0x48: the subtitle depends only on the page number.
        if ((dirtyFlags & 0x48L) != 0) {

                // read @string/aaa1_overview
                aaa1Overview = tvSubtitle.getResources().getString(R.string.aaa1_overview, Page);
        }
        // Mask 0x72 groups the footer and header work, which share the project variable.
        if ((dirtyFlags & 0x72L) != 0) {



                // Mask 0x70: a change to the current page or project, or a full invalidation,
                // rebuilds the footer; a change to the project name field alone does not.
                if ((dirtyFlags & 0x70L) != 0) {

                        // With no project the total stays 0, so the footer is formatted with the
                        // current page and 0.
                        if (Project != null) {
                            // read Project.getPageCount()
                            reportUtil_getProjectTotalPage = Project.getPageCount();
                        }

                        // read @string/aaaOf
                        aA1Of = tvFooterPage.getResources().getString(R.string.aaaOf, currPage, reportUtil_getProjectTotalPage);
                }

                if ((dirtyFlags & 0x62L) != 0) {


                    if (Project != null) {
                        // read Project.projectName
                        projectNameProjectJavaLangObjectNull = Project.getProjectName();
                    }
                    // Listener slot 1 follows the current project's name field, so a rename sets
                    // bit 1 and rebuilds only the header text.
                    updateRegistration(1, projectNameProjectJavaLangObjectNull);


                    // A null project or name field leaves programName null, which leaves the
                    // header TextView empty.
                    if (projectNameProjectJavaLangObjectNull != null) {
                        // read Project.projectName.get()
                        programName = projectNameProjectJavaLangObjectNull.get();
                    }
                }
        }
        // View writes reuse the same masks as the computations above, so only texts whose inputs
        // changed are touched.
        if ((dirtyFlags & 0x44L) != 0) {

            TextViewBindingAdapter.setText(this.tvComments, comments);
            TextViewBindingAdapter.setText(this.tvDate, aaadateMh);
            TextViewBindingAdapter.setText(this.tvDirection, directionMh);
            TextViewBindingAdapter.setText(this.tvHeight, heightMh);
            TextViewBindingAdapter.setText(this.tvLength, lengthMh);
            TextViewBindingAdapter.setText(this.tvLocation, locationMh);
            TextViewBindingAdapter.setText(this.tvMaterial, materialMh);
            TextViewBindingAdapter.setText(this.tvShape, shapeMh);
            TextViewBindingAdapter.setText(this.tvTime, timeMh);
            TextViewBindingAdapter.setText(this.tvVideoFile, videoFileNameMh);
            TextViewBindingAdapter.setText(this.tvWidth, widthMh);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            TextViewBindingAdapter.setText(this.tvFooterPage, aA1Of);
        }

        if ((dirtyFlags & 0x62L) != 0) {

            TextViewBindingAdapter.setText(this.tvHeaderProjectName, programName);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            TextViewBindingAdapter.setText(this.tvSubtitle, aaa1Overview);
        }
        // The title is written last, from the value computed in the first block.
        if ((dirtyFlags & 0x4dL) != 0) {

            TextViewBindingAdapter.setText(this.tvTitle, name);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): section.sectionName
        flag 1 (0x2L): project.projectName
        flag 2 (0x4L): section
        flag 3 (0x8L): page
        flag 4 (0x10L): currPage
        flag 5 (0x20L): project
        flag 6 (0x40L): invalidateAll
    flag mapping end*/
}
