/*
 * Binds the defect screen layout to an HmxPipelineViewModel. The title text follows the project
 * name held inside the model's project LiveData, and an included defect_detail binding receives
 * the model's current DefectItem. Observers on the two LiveData fields, on the project name
 * ObservableField and on the included binding report changes through onFieldChange, which sets
 * bits in mDirtyFlags. executeBindings later takes a snapshot of those bits and refreshes only the
 * views whose inputs changed. The included binding shares this binding's lifecycle owner and
 * pending state, and its own bindings run at the end of every pass.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alratia.R;

public class FragmentDefectHmxBindingImpl extends FragmentDefectHmxBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 20 is the number of binding slots that mapBindings fills. Slot 2 hosts the included
        // defect_detail layout, and that layout's binding lands in slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(20);
        sIncludes.setIncludes(2, 
            new String[] {"defect_detail"},
            new int[] {3},
            new int[] {R.layout.defect_detail});
        // Views with ids are stored at fixed slots 4 to 19. Slots 0, 1 and 2 hold the root, the
        // title text and the include container, which are found through their binding tags
        // instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.viewContainTopMenu, 4);
        sViewsWithIds.put(R.id.view_center, 5);
        sViewsWithIds.put(R.id.view_left_w, 6);
        sViewsWithIds.put(R.id.tvProjectTitle, 7);
        sViewsWithIds.put(R.id.tvTitle1, 8);
        sViewsWithIds.put(R.id.meun_fv, 9);
        sViewsWithIds.put(R.id.viewContainLeft, 10);
        sViewsWithIds.put(R.id.llRvTitle, 11);
        sViewsWithIds.put(R.id.defectRecyclerView, 12);
        sViewsWithIds.put(R.id.view_btn_w, 13);
        sViewsWithIds.put(R.id.tv2btnHelp, 14);
        sViewsWithIds.put(R.id.tv2btnDelete, 15);
        sViewsWithIds.put(R.id.tv2btnAdd, 16);
        sViewsWithIds.put(R.id.tv2btnOpen, 17);
        sViewsWithIds.put(R.id.tv2btnDismiss, 18);
        sViewsWithIds.put(R.id.tvProjectDetails, 19);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentDefectHmxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns the Object array that the private
        // constructor casts into typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentDefectHmxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots, matching local field ids 0 to 3 handled in
        // onFieldChange.
        super(bindingComponent, root, 4
            , (com.alratia.robot.ui.views.NestedScrollableRecyclerView) bindings[12]
            , (com.alratia.databinding.DefectDetailBinding) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.view.View) bindings[9]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[6]
            );
        // Makes the included binding part of this one, so its rebind requests go through this
        // binding.
        setContainedBinding(this.includeItemOfDefectDetail);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags on the three tag-found views removes their binding markers once they
        // have been mapped.
        this.mboundView0.setTag(null);
        this.tvTitleName.setTag(null);
        this.viewContainRight.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass binds every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-refresh bit, and every mask in executeBindings includes it, so
                // all bound values are recomputed. Assigning instead of OR-ing drops older bits,
                // which the full refresh covers anyway.
                mDirtyFlags = 0x20L;
        }
        // The included binding is invalidated too, so a full refresh also redraws the defect
        // detail.
        includeItemOfDefectDetail.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work exists if any of this binding's own bits is set or if the included
            // binding still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeItemOfDefectDetail.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted and forwarded to setModel. Any other id leaves state
        // unchanged and returns false.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.HmxPipelineViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.alratia.robot.ui.fragments.HmxPipelineViewModel Model) {
        // The model object itself is not observed; only its LiveData and ObservableField members
        // are registered during executeBindings. Bit 0x10 makes both the defect branch and the
        // title branch rerun, so they re-read the new model's fields.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // LiveData registrations only deliver updates while a lifecycle owner is set, so the
        // included binding needs the same owner.
        includeItemOfDefectDetail.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the first argument given to updateLiveDataRegistration and
        // updateRegistration in executeBindings: 0 is the defect LiveData, 1 the project name
        // field, 2 the included binding and 3 the project LiveData.
        switch (localFieldId) {
            case 0 :
                return onChangeModelDefectItem((androidx.lifecycle.MutableLiveData<com.alratia.robot.model.DefectItem>) object, fieldId);
            case 1 :
                return onChangeModelProjectInfoProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeIncludeItemOfDefectDetail((com.alratia.databinding.DefectDetailBinding) object, fieldId);
            case 3 :
                return onChangeModelProjectInfo((com.alratia.robot.utils.ProjectLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelDefectItem(androidx.lifecycle.MutableLiveData<com.alratia.robot.model.DefectItem> ModelDefectItem, int fieldId) {
        // fieldId 0 means the whole observed object changed. Other ids are ignored and return
        // false, which asks for no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelProjectInfoProjectName(androidx.databinding.ObservableField<java.lang.String> ModelProjectInfoProjectName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 falls only in mask 0x3a, so a name change refreshes the title
                    // without touching the defect detail.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeItemOfDefectDetail(com.alratia.databinding.DefectDetailBinding IncludeItemOfDefectDetail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4 matches none of the masks in executeBindings. The change is handled
                    // by the executeBindingsOn call at the end of that method.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelProjectInfo(com.alratia.robot.utils.ProjectLiveData ModelProjectInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x8 re-reads the project LiveData value and re-registers its projectName
                    // field, since a new Project brings a new ObservableField.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change arriving during this pass
            // then sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alratia.robot.ui.fragments.HmxPipelineViewModel model = mModel;
        java.lang.String modelProjectInfoProjectName = null;
        com.alratia.robot.utils.ProjectLiveData modelProjectInfo = null;
        com.alratia.robot.helper.dao.Project modelProjectInfoValue = null;
        androidx.lifecycle.MutableLiveData<com.alratia.robot.model.DefectItem> modelDefectItem = null;
        com.alratia.robot.model.DefectItem modelDefectItemValue = null;
        androidx.databinding.ObservableField<java.lang.String> modelProjectInfoProjectNamemProjectName = null;

        // 0x3b is the union of the two branch masks, 0x31 and 0x3a. Example: if only the name
        // field changed, the flags are 0x2; 0x2 & 0x31 is 0 and 0x2 & 0x3a is 2, so only the title
        // is re-read.
        if ((dirtyFlags & 0x3bL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (model != null) {
                        // read model.defectItem
                        modelDefectItem = model.getDefectItem();
                    }
                    // Registration happens even when the LiveData is null, which drops the
                    // observer on any previous model's LiveData.
                    updateLiveDataRegistration(0, modelDefectItem);


                    if (modelDefectItem != null) {
                        // read model.defectItem.getValue()
                        modelDefectItemValue = modelDefectItem.getValue();
                    }
            }
            if ((dirtyFlags & 0x3aL) != 0) {

                    if (model != null) {
                        // read model.projectInfo
                        modelProjectInfo = model.getProjectInfo();
                    }
                    // Slot 3 is re-pointed at the current project LiveData, or cleared when the
                    // model is null.
                    updateLiveDataRegistration(3, modelProjectInfo);


                    if (modelProjectInfo != null) {
                        // read model.projectInfo.getValue()
                        modelProjectInfoValue = modelProjectInfo.getValue();
                    }


                    // Each step of the model, LiveData, Project, projectName chain guards against
                    // null. A null anywhere leaves the title text null.
                    if (modelProjectInfoValue != null) {
                        // read model.projectInfo.getValue().projectName
                        modelProjectInfoProjectNamemProjectName = modelProjectInfoValue.getProjectName();
                    }
                    // Slot 1 follows whichever ObservableField the current Project holds.
                    updateRegistration(1, modelProjectInfoProjectNamemProjectName);


                    if (modelProjectInfoProjectNamemProjectName != null) {
                        // read model.projectInfo.getValue().projectName.get()
                        modelProjectInfoProjectName = modelProjectInfoProjectNamemProjectName.get();
                    }
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Pushes the defect, possibly null, into the included binding's variable. Its views
            // update when executeBindingsOn runs below.
            this.includeItemOfDefectDetail.setDefect(modelDefectItemValue);
        }
        if ((dirtyFlags & 0x3aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitleName, modelProjectInfoProjectName);
        }
        // Runs the included binding's pending bindings last, after it has received the new defect.
        executeBindingsOn(includeItemOfDefectDetail);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
