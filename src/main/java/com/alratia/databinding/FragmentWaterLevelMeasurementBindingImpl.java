/*
 * Ties fragment_water_level_measurement's views to WaterLevelMeasurementViewModel so that the OK
 * image button and the reset text both receive the negation of the model's endMeasure LiveData
 * through notClick. mDirtyFlags records why a refresh is due: 0x1 for a change in the observed
 * LiveData, 0x2 for setModel and 0x4 for invalidateAll. executeBindings takes and clears those
 * bits, re-reads the model, re-registers the LiveData observer and passes the same boolean to both
 * views.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class FragmentWaterLevelMeasurementBindingImpl extends FragmentWaterLevelMeasurementBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the three views looked up by id are listed; slots 0, 1 and 2 (the root, the reset
        // text and the OK button) are found by their binding tags.
        sViewsWithIds.put(R.id.tip_tv, 3);
        sViewsWithIds.put(R.id.waterLevelView, 4);
        sViewsWithIds.put(R.id.img2btnClickMeasureCancel, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentWaterLevelMeasurementBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the size of the bindings array, slots 0 through 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentWaterLevelMeasurementBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of tracked observable sources, matching the one LiveData registered
        // under local field id 0; bindings[5] becomes the cancel button and bindings[2] the OK
        // button.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (com.alratia.robot.ui.views.WaterLevelView) bindings[4]
            );
        // Clears the tags mapBindings used to find the two bound views and the root.
        this.img2btnClickMeasureOk.setTag(null);
        this.img2btnClickReset.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass; with no model, endMeasure reads as false, so both views
        // receive true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with 0x4, which alone satisfies the 0x7 checks in
                // executeBindings.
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
            setModel((com.alratia.robot.ui.fragments.measure.WaterLevelMeasurementViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.alratia.robot.ui.fragments.measure.WaterLevelMeasurementViewModel Model) {
        // The model is stored and marked dirty before the rebind is requested, so the scheduled
        // pass sees it.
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
                // Local field id 0 is the endMeasure LiveData; any other id reports no change.
                return onChangeModelEndMeasure((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelEndMeasure(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelEndMeasure, int fieldId) {
        // A LiveData change arrives with fieldId 0; returning true tells the base class to
        // schedule a rebind.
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
            // Copying and clearing under the lock means a change during the pass sets new bits and
            // causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValue = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValueNotAndroidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValue = false;
        com.alratia.robot.ui.fragments.measure.WaterLevelMeasurementViewModel Model = mModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelEndMeasure = null;
        java.lang.Boolean ModelEndMeasureGetValue = null;

        if ((dirtyFlags & 0x7L) != 0) {



                if (Model != null) {
                    // read model.endMeasure
                    ModelEndMeasure = Model.getEndMeasure();
                }
                // Runs with null too, so the observer on a replaced or cleared model's LiveData is
                // removed.
                updateLiveDataRegistration(0, ModelEndMeasure);


                if (ModelEndMeasure != null) {
                    // read model.endMeasure.getValue()
                    ModelEndMeasureGetValue = ModelEndMeasure.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(model.endMeasure.getValue())
                androidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValue = androidx.databinding.ViewDataBinding.safeUnbox(ModelEndMeasureGetValue);
                // read !androidx.databinding.ViewDataBinding.safeUnbox(model.endMeasure.getValue())
                androidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValueNotAndroidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValue = !androidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValue;
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: endMeasure true unboxes to true, so both calls get false; a null model,
            // LiveData or value unboxes to false, and both get true.
            com.alratia.robot.utils.DataBindingUtilKt.notClick(this.img2btnClickMeasureOk, androidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValueNotAndroidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValue);
            com.alratia.robot.utils.DataBindingUtilKt.notClick(this.img2btnClickReset, androidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValueNotAndroidxDatabindingViewDataBindingSafeUnboxModelEndMeasureGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
