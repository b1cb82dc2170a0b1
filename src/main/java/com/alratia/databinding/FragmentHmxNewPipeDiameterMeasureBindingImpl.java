/*
 * Concrete binding for the diameter-measure layout that derives view state from the model's
 * measureEnd LiveData. setModel, a measureEnd change and invalidateAll each set a dirty bit and
 * request a rebind. executeBindings then snapshots and clears the bits under the lock,
 * re-registers and reads measureEnd, and updates four views. When measureEnd is true, the end
 * image shows and the wait image and progress bar are gone. When it is false or null, the reverse
 * holds, and the OK image gets notClick with true.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alratia.R;

public class FragmentHmxNewPipeDiameterMeasureBindingImpl extends FragmentHmxNewPipeDiameterMeasureBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 5 to 9 are views with ids but no expressions. Slots 1 to 4 carry expressions and
        // are found by their binding tags, which is why only those views and the root get
        // setTag(null) below.
        sViewsWithIds.put(R.id.imgPic1, 5);
        sViewsWithIds.put(R.id.imgPic2, 6);
        sViewsWithIds.put(R.id.imgPic3, 7);
        sViewsWithIds.put(R.id.tvWaitProgressbar, 8);
        sViewsWithIds.put(R.id.img2btnClickMeasureCancel, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentHmxNewPipeDiameterMeasureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: 0 is the root and 1 through 9 are the views passed to super.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentHmxNewPipeDiameterMeasureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the measureEnd LiveData, which executeBindings registers as field 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.TextView) bindings[8]
            );
        // Clears the mapping tags of the expression-bound views, now that each has been matched to
        // its slot.
        this.img2btnClickMeasureOk.setTag(null);
        this.imgMeasureEnd.setTag(null);
        this.imgWaitProgressC.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBarWait.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the "invalidate everything" bit; 0x1 means measureEnd changed and 0x2
                // means the model was replaced. The mask 0x7 below covers all three.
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
        // 7 is this layout's id for the model variable, the same id notifyPropertyChanged uses.
        // Any other id returns false so the caller knows the variable was not set.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.measure.DiameterMeasureViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.alratia.robot.ui.fragments.measure.DiameterMeasureViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Sets bit 0x2 under the lock, notifies property listeners for id 7, then schedules
            // executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the slot registered for model.measureEnd; any other slot is ignored.
                return onChangeModelMeasureEnd((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelMeasureEnd(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelMeasureEnd, int fieldId) {
        // For fieldId 0, setting bit 0x1 and returning true makes the base class schedule a
        // rebind.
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
            // The snapshot-and-clear happens under the lock, so a change that arrives during the
            // bind sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int modelMeasureEndViewVISIBLEViewGONE = 0;
        int modelMeasureEndViewVISIBLEViewGONEInverseViewVISIBLEViewGONE = 0;
        com.alratia.robot.ui.fragments.measure.DiameterMeasureViewModel model = mModel;
        java.lang.Boolean modelMeasureEndGet = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxBooleanModelMeasureEnd = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelMeasureEnd = null;
        boolean modelMeasureEnd1 = false;

        // Any of bits 0x1, 0x2 or 0x4 means measureEnd must be read again.
        if ((dirtyFlags & 0x7L) != 0) {

                if (model != null) {
                    // read model.measureEnd
                    modelMeasureEnd = model.getMeasureEnd();
                }
                // Re-registers slot 0 before reading, so a replaced or null model stops the old
                // LiveData from driving this binding; null clears the slot.
                updateLiveDataRegistration(0, modelMeasureEnd);


                if (modelMeasureEnd != null) {
                    // read model.measureEnd.getValue()
                    modelMeasureEndGet = modelMeasureEnd.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(model.measureEnd.getValue())
                androidxDatabindingViewDataBindingSafeUnboxBooleanModelMeasureEnd = androidx.databinding.ViewDataBinding.safeUnbox(modelMeasureEndGet);
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxBooleanModelMeasureEnd) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x8L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(model.measureEnd.getValue()) ? View.VISIBLE : View.GONE
                modelMeasureEndViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxBooleanModelMeasureEnd) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(!androidx.databinding.ViewDataBinding.safeUnbox(model.measureEnd.getValue()))
                modelMeasureEnd1 = androidx.databinding.ViewDataBinding.safeUnbox(!androidxDatabindingViewDataBindingSafeUnboxBooleanModelMeasureEnd);
                // read (androidx.databinding.ViewDataBinding.safeUnbox(model.measureEnd.getValue()) ? View.VISIBLE : View.GONE) == (View.GONE) ? (View.VISIBLE) : (View.GONE)
                modelMeasureEndViewVISIBLEViewGONEInverseViewVISIBLEViewGONE = ((modelMeasureEndViewVISIBLEViewGONE) == (android.view.View.GONE)) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Passes true while measureEnd is false or null, and false once it is true.
            com.alratia.robot.utils.DataBindingUtilKt.notClick(this.img2btnClickMeasureOk, modelMeasureEnd1);
            this.imgMeasureEnd.setVisibility(modelMeasureEndViewVISIBLEViewGONE);
            // The wait image and the progress bar share the inverted value, so they always show or
            // hide together.
            this.imgWaitProgressC.setVisibility(modelMeasureEndViewVISIBLEViewGONEInverseViewVISIBLEViewGONE);
            this.progressBarWait.setVisibility(modelMeasureEndViewVISIBLEViewGONEInverseViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
