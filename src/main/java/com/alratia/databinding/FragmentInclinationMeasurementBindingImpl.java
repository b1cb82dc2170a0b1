/*
 * Connects an inclination-measurement layout to its view model in both directions. Five switches
 * and one edit text show values from the model's LiveData fields, and user edits are written back
 * into the same LiveData. Each observed LiveData, the model and a full invalidation each own one
 * bit of mDirtyFlags. setModel, invalidateAll and LiveData change callbacks set bits and ask for a
 * rebind; executeBindings later takes and clears the bits, re-reads only the affected fields,
 * re-registers observers and pushes values to the views. The write-back listeners are attached
 * only when the full-invalidation bit is set.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class FragmentInclinationMeasurementBindingImpl extends FragmentInclinationMeasurementBinding  {

    /**
     * Null because the layout has no included layouts that need their own bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the array that mapBindings fills, for views located by id (slots 7
     * to 19); slots 0 to 6 hold the root, the five switches and the edit text, which the
     * constructor takes by index.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.slopeOptionsRow, 7);
        sViewsWithIds.put(R.id.tolerance_offset, 8);
        sViewsWithIds.put(R.id.tvToleranceUnit, 9);
        sViewsWithIds.put(R.id.slopeScaleCard, 10);
        sViewsWithIds.put(R.id.slopeScaleControls, 11);
        sViewsWithIds.put(R.id.slopeHorizontalValue, 12);
        sViewsWithIds.put(R.id.slopeHorizontalScale, 13);
        sViewsWithIds.put(R.id.slopeVerticalValue, 14);
        sViewsWithIds.put(R.id.slopeVerticalScale, 15);
        sViewsWithIds.put(R.id.slopeScaleReset, 16);
        sViewsWithIds.put(R.id.slopeScaleHint, 17);
        sViewsWithIds.put(R.id.gradientView, 18);
        sViewsWithIds.put(R.id.tv2btnDismiss, 19);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Edit text from slot 6, kept here rather than passed to the superclass; it shows and edits
     * toleranceOffset.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView6;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener mboundView6androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back to model.toleranceOffset
            java.lang.String text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView6);
            // mModel is read when the text changes, not when the listener is built, so edits go to
            // whichever model is current; with no model, or a null toleranceOffset LiveData, the
            // edit is dropped.
            com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel model = mModel;
            if (model != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> modelToleranceOffset = model.getToleranceOffset();
                if (modelToleranceOffset != null) {
                    // The observer then marks flag 0x4, and the next setText call receives the
                    // same string, which the text adapter skips when unchanged, so no loop or
                    // cursor jump follows.
                    modelToleranceOffset.setValue(text);
                }
            }
        }
    };
    /**
     * Same write-back pattern for the curve switch; a null model or LiveData drops the change.
     */
    private androidx.databinding.InverseBindingListener showCurveandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the switch state back to model.showCurve
            boolean checked = showCurve.isChecked();
            com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel model = mModel;
            if (model != null) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowCurve = model.getShowCurve();
                if (modelShowCurve != null) {
                    // This marks flag 0x20, and the echoing setChecked finds the switch already in
                    // that state, so it does not toggle or fire this listener again.
                    modelShowCurve.setValue(checked);
                }
            }
        }
    };
    /**
     * Write-back for the grid switch; its echo returns through flag 0x10.
     */
    private androidx.databinding.InverseBindingListener showGridandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the switch state back to model.showGrid
            boolean checked = showGrid.isChecked();
            com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel model = mModel;
            if (model != null) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowGrid = model.getShowGrid();
                if (modelShowGrid != null) {
                    modelShowGrid.setValue(checked);
                }
            }
        }
    };
    /**
     * Write-back for the height switch; its echo returns through flag 0x1.
     */
    private androidx.databinding.InverseBindingListener showHeightandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the switch state back to model.showHeight
            boolean checked = showHeight.isChecked();
            com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel model = mModel;
            if (model != null) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowHeight = model.getShowHeight();
                if (modelShowHeight != null) {
                    modelShowHeight.setValue(checked);
                }
            }
        }
    };
    /**
     * Write-back for the percent switch; its echo returns through flag 0x2.
     */
    private androidx.databinding.InverseBindingListener showPercentandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the switch state back to model.showPercent
            boolean checked = showPercent.isChecked();
            com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel model = mModel;
            if (model != null) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowPercent = model.getShowPercent();
                if (modelShowPercent != null) {
                    modelShowPercent.setValue(checked);
                }
            }
        }
    };
    /**
     * Write-back for the tolerance switch; its echo returns through flag 0x8.
     */
    private androidx.databinding.InverseBindingListener showToleranceandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the switch state back to model.showTolerance
            boolean checked = showTolerance.isChecked();
            com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel model = mModel;
            if (model != null) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowTolerance = model.getShowTolerance();
                if (modelShowTolerance != null) {
                    modelShowTolerance.setValue(checked);
                }
            }
        }
    };

    public FragmentInclinationMeasurementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills a 20-slot array, indices 0 to 19, which
        // the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentInclinationMeasurementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observed local fields, matching registration ids 0 to 5 in
        // executeBindings. The views follow in the superclass constructor's parameter order, not
        // slot order, so the casts must line up with that signature.
        super(bindingComponent, root, 6
            , (com.alratia.robot.ui.views.PipelineGradientView) bindings[18]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (android.widget.SeekBar) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatButton) bindings[16]
            , (android.widget.SeekBar) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags that mapBindings used to find views frees them for app use; setRootTag
        // then lets the binding be looked up from the root view.
        this.mboundView0.setTag(null);
        this.mboundView6 = (androidx.appcompat.widget.AppCompatEditText) bindings[6];
        this.mboundView6.setTag(null);
        this.showCurve.setTag(null);
        this.showGrid.setTag(null);
        this.showHeight.setTag(null);
        this.showPercent.setTag(null);
        this.showTolerance.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x80. Every mask tested in executeBindings
        // includes 0x80, so the first pass reads all six fields and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed: 0x80 already selects every step in executeBindings,
                // so other pending bits would add nothing.
                mDirtyFlags = 0x80L;
        }
        // Schedules executeBindings instead of running it inline, so several invalidations before
        // the next pass collapse into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a model change not yet bound.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 7 is the one setModel reports through notifyPropertyChanged. Any other id returns
        // false; a value of the wrong type throws ClassCastException at the cast.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // 0x40 is in every field mask (0xc1, 0xc2, 0xc4, 0xc8, 0xd0, 0xe0) but not in the
            // listener mask 0x80. A new model therefore re-reads and re-registers all six LiveData
            // fields without re-attaching listeners, which read mModel at call time anyway.
            mDirtyFlags |= 0x40L;
        }
        // Tells observers of this binding that variable 7 changed, then schedules the rebind.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration: 0 showHeight, 1 showPercent,
        // 2 toleranceOffset, 3 showTolerance, 4 showGrid, 5 showCurve. Each handler sets bit 1
        // shifted left by that id; unknown ids return false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeModelShowHeight((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeModelShowPercent((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeModelToleranceOffset((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeModelShowTolerance((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeModelShowGrid((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeModelShowCurve((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelShowHeight(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelShowHeight, int fieldId) {
        // Only fieldId 0, the whole-value notification a LiveData observer reports, marks the
        // field dirty; returning true lets the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelShowPercent(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelShowPercent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelToleranceOffset(androidx.lifecycle.MutableLiveData<java.lang.String> ModelToleranceOffset, int fieldId) {
        // Bit 0x4 drives both the read of toleranceOffset and the setText step in executeBindings.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelShowTolerance(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelShowTolerance, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelShowGrid(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelShowGrid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelShowCurve(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelShowCurve, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so changes arriving during binding set
        // fresh bits and schedule another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when the model or a LiveData is null: null text and false switch
        // states.
        java.lang.String modelToleranceOffsetGet = null;
        java.lang.Boolean modelShowHeightGet = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowPercent = null;
        com.alratia.robot.ui.fragments.measure.InclinationMeasurementViewModel model = mModel;
        boolean modelShowHeightGetBoolean = false;
        boolean modelShowPercentGetBoolean = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowTolerance = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowGrid = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> modelToleranceOffset = null;
        java.lang.Boolean modelShowCurveGet = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowHeight = null;
        boolean modelShowToleranceGetBoolean = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShowCurve = null;
        java.lang.Boolean modelShowToleranceGet = null;
        java.lang.Boolean modelShowGridGet = null;
        boolean modelShowCurveGetBoolean = false;
        java.lang.Boolean modelShowPercentGet = null;
        boolean modelShowGridGetBoolean = false;

        // 0xff covers all eight flags; each block below tests a subset of it.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 is the field's own bit 0x1 plus model 0x40 and full 0x80. A showHeight change
            // alone (0x1) re-reads only this field, while a new model or full invalidation passes
            // every such mask.
            if ((dirtyFlags & 0xc1L) != 0) {
                    if (model != null) {
                        // read model.showHeight
                        modelShowHeight = model.getShowHeight();
                    }
                    // Called even when the LiveData is null, which drops the observer on any
                    // previous LiveData under id 0. A non-null LiveData is observed, and its
                    // changes come back through onFieldChange with id 0.
                    updateLiveDataRegistration(0, modelShowHeight);


                    if (modelShowHeight != null) {
                        // read model.showHeight.getValue()
                        modelShowHeightGet = modelShowHeight.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.showHeight.getValue())
                    modelShowHeightGetBoolean = androidx.databinding.ViewDataBinding.safeUnbox(modelShowHeightGet);
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                    if (model != null) {
                        // read model.showPercent
                        modelShowPercent = model.getShowPercent();
                    }
                    updateLiveDataRegistration(1, modelShowPercent);


                    if (modelShowPercent != null) {
                        // read model.showPercent.getValue()
                        modelShowPercentGet = modelShowPercent.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.showPercent.getValue())
                    modelShowPercentGetBoolean = androidx.databinding.ViewDataBinding.safeUnbox(modelShowPercentGet);
            }
            // No unboxing here: the string goes to the edit text as is, null included.
            if ((dirtyFlags & 0xc4L) != 0) {
                if (model != null) {
                    // read model.toleranceOffset
                    modelToleranceOffset = model.getToleranceOffset();
                }
                updateLiveDataRegistration(2, modelToleranceOffset);


                if (modelToleranceOffset != null) {
                    // read model.toleranceOffset.getValue()
                    modelToleranceOffsetGet = modelToleranceOffset.getValue();
                }
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                if (model != null) {
                    // read model.showTolerance
                    modelShowTolerance = model.getShowTolerance();
                }
                updateLiveDataRegistration(3, modelShowTolerance);


                if (modelShowTolerance != null) {
                    // read model.showTolerance.getValue()
                    modelShowToleranceGet = modelShowTolerance.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(model.showTolerance.getValue())
                modelShowToleranceGetBoolean = androidx.databinding.ViewDataBinding.safeUnbox(modelShowToleranceGet);
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                if (model != null) {
                    // read model.showGrid
                    modelShowGrid = model.getShowGrid();
                }
                updateLiveDataRegistration(4, modelShowGrid);


                if (modelShowGrid != null) {
                    // read model.showGrid.getValue()
                    modelShowGridGet = modelShowGrid.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(model.showGrid.getValue())
                modelShowGridGetBoolean = androidx.databinding.ViewDataBinding.safeUnbox(modelShowGridGet);
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                if (model != null) {
                    // read model.showCurve
                    modelShowCurve = model.getShowCurve();
                }
                // Id 5 here must match case 5 in onFieldChange, or curve changes would set the
                // wrong dirty bit.
                updateLiveDataRegistration(5, modelShowCurve);


                if (modelShowCurve != null) {
                    // read model.showCurve.getValue()
                    modelShowCurveGet = modelShowCurve.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(model.showCurve.getValue())
                modelShowCurveGetBoolean = androidx.databinding.ViewDataBinding.safeUnbox(modelShowCurveGet);
            }
        }
        // Outside the 0xff block, but 0xc4 is a subset of it, so modelToleranceOffsetGet was read
        // above whenever this runs.
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, modelToleranceOffsetGet);
        }
        // Only a full invalidation attaches listeners. The text watcher gets no before, on or
        // after callbacks, only the inverse listener. The null OnCheckedChangeListener leaves the
        // inverse listener as the only receiver of checked changes.
        if ((dirtyFlags & 0x80L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView6, null, null, null, mboundView6androidTextAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.showCurve, (android.widget.CompoundButton.OnCheckedChangeListener) null, showCurveandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.showGrid, (android.widget.CompoundButton.OnCheckedChangeListener) null, showGridandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.showHeight, (android.widget.CompoundButton.OnCheckedChangeListener) null, showHeightandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.showPercent, (android.widget.CompoundButton.OnCheckedChangeListener) null, showPercentandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.showTolerance, (android.widget.CompoundButton.OnCheckedChangeListener) null, showToleranceandroidCheckedAttrChanged);
        }
        // Each setChecked uses the same mask as its read above, so the boolean it applies was just
        // refreshed.
        if ((dirtyFlags & 0xe0L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.showCurve, modelShowCurveGetBoolean);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.showGrid, modelShowGridGetBoolean);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.showHeight, modelShowHeightGetBoolean);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.showPercent, modelShowPercentGetBoolean);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.showTolerance, modelShowToleranceGetBoolean);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.showHeight
        flag 1 (0x2L): model.showPercent
        flag 2 (0x4L): model.toleranceOffset
        flag 3 (0x8L): model.showTolerance
        flag 4 (0x10L): model.showGrid
        flag 5 (0x20L): model.showCurve
        flag 6 (0x40L): model
        flag 7 (0x80L): null
    flag mapping end*/
}
