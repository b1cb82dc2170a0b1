/*
 * Connects fragment_update_setting's views to UpdateSettingViewModel so that the app-update button
 * shows only while the model's hasNewVersion LiveData holds true. Three bits of mDirtyFlags record
 * why a refresh is due: 0x1 when the observed LiveData changes, 0x2 when setModel is called and
 * 0x4 from invalidateAll. setModel and invalidateAll request a rebind directly, and a LiveData
 * change does so through the base class when onFieldChange returns true. executeBindings then
 * takes and clears the flags, re-reads the model, re-registers the observer and sets the button's
 * visibility.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class FragmentUpdateSettingBindingImpl extends FragmentUpdateSettingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array mapBindings fills; slot 0 is the root and
        // slot 1, the update button, is found by its binding tag, so neither appears here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.view_w, 2);
        sViewsWithIds.put(R.id.view_h1_debugModel, 3);
        sViewsWithIds.put(R.id.app_version, 4);
        sViewsWithIds.put(R.id.app_number, 5);
        sViewsWithIds.put(R.id.Dev_version, 6);
        sViewsWithIds.put(R.id.vSelectLine2, 7);
        sViewsWithIds.put(R.id.tvAutoUpdates, 8);
        sViewsWithIds.put(R.id.swAutoUpdates, 9);
        sViewsWithIds.put(R.id.vSelectLine1, 10);
        sViewsWithIds.put(R.id.tvSoftwareUpdate, 11);
        sViewsWithIds.put(R.id.btnSoftwareUpdate, 12);
        sViewsWithIds.put(R.id.tvUpdateCrawler, 13);
        sViewsWithIds.put(R.id.btnOpenSourceCompliance, 14);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentUpdateSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the size of the bindings array: slots 0 through 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentUpdateSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable sources tracked, matching the single LiveData
        // registered under local field id 0 in executeBindings.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.Switch) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            );
        // Clears the tag mapBindings used to locate the button.
        this.btnAppUpdate.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, so the button's visibility is set even if no model
        // is ever supplied; with a null model it ends up GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites pending bits rather than OR-ing them in; 0x4 alone still passes the
                // 0x7 test in executeBindings, so everything is recomputed.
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
        // 7 is the id of the "model" variable
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.setting.UpdateSettingViewModel) variable);
        }
        else {
            // Any other id returns false, so a caller setting variables by id can tell this
            // binding does not use them.
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.alratia.robot.ui.fragments.setting.UpdateSettingViewModel Model) {
        // The field is written before the dirty bit is set, so the next executeBindings reads the
        // new model.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field id 0 is the hasNewVersion LiveData; no other id is tracked.
                return onChangeModelHasNewVersion((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelHasNewVersion(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelHasNewVersion, int fieldId) {
        // A LiveData change arrives with fieldId 0; returning true tells the base class a rebind
        // is needed.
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
            // Takes and clears the flags in one locked step, so a change arriving while views are
            // updated sets fresh bits and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxModelHasNewVersionGetValue = false;
        com.alratia.robot.ui.fragments.setting.UpdateSettingViewModel Model = mModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelHasNewVersion = null;
        java.lang.Boolean ModelHasNewVersionGetValue = null;
        int viewVISIBLEViewGONE = 0;

        // Example: after setModel the flags are 0x2, 0x2 & 0x7 is nonzero, and the branch
        // recomputes everything.
        if ((dirtyFlags & 0x7L) != 0) {



                if (Model != null) {
                    // read model.hasNewVersion
                    ModelHasNewVersion = Model.getHasNewVersion();
                }
                // Called even when the LiveData is null, so an observer on a replaced or cleared
                // model's LiveData is removed.
                updateLiveDataRegistration(0, ModelHasNewVersion);


                if (ModelHasNewVersion != null) {
                    // read model.hasNewVersion.getValue()
                    ModelHasNewVersionGetValue = ModelHasNewVersion.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(model.hasNewVersion.getValue())
                androidxDatabindingViewDataBindingSafeUnboxModelHasNewVersionGetValue = androidx.databinding.ViewDataBinding.safeUnbox(ModelHasNewVersionGetValue);
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxModelHasNewVersionGetValue) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read androidx.databinding.ViewDataBinding.safeUnbox(model.hasNewVersion.getValue()) ? View.VISIBLE : View.GONE
                viewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxModelHasNewVersionGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A null model, LiveData or value unboxes to false and gives GONE; only a true value
            // gives VISIBLE.
            this.btnAppUpdate.setVisibility(viewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
