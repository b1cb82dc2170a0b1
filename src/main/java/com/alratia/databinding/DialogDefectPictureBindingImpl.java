/*
 * Binds the defect picture dialog to a DefectConfigurViewModel by observing three of its LiveData
 * fields: info, defectItem and metercounter. info controls whether the clock view and the image
 * pager are visible, defectItem fills the position, position comment, comment, main code, free
 * text and unit views, and metercounter fills the meter counter input. Three inverse listeners
 * copy user edits from edMainCode2, llMainCode and llmetercounter back into the model. Each change
 * ORs a bit into the shared dirty mask under the object's lock; executeBindings takes and clears
 * that mask and refreshes only the view groups tied to the set bits.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class DialogDefectPictureBindingImpl extends DialogDefectPictureBinding  {

    /**
     * Null because the layout has no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout IDs to slots 8 to 19 of the 20-entry bindings array, so the constructor can
        // cast them by position; slots 0 to 7 are the bound views, with slot 0 being the root
        // clBg.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bg_view, 8);
        sViewsWithIds.put(R.id.clContext, 9);
        sViewsWithIds.put(R.id.tv_h, 10);
        sViewsWithIds.put(R.id.tv_w, 11);
        sViewsWithIds.put(R.id.tv_rw, 12);
        sViewsWithIds.put(R.id.tv2btnDelete, 13);
        sViewsWithIds.put(R.id.tv2btnCapture, 14);
        sViewsWithIds.put(R.id.tv2btnOK, 15);
        sViewsWithIds.put(R.id.tv2btnCancel, 16);
        sViewsWithIds.put(R.id.tv2btnSwitchR, 17);
        sViewsWithIds.put(R.id.tv2btnSwitchL, 18);
        sViewsWithIds.put(R.id.tablayout, 19);
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener edMainCode2androidTextAttrChanged = new InverseBindingListener() {
        // Copies edMainCode2's text into positionComment on the DefectItem currently held by
        // Model.defectItem. It calls the item's setter directly rather than LiveData.setValue, so
        // defectItem observers are not notified and this edit triggers no rebind. Example: typing
        // abc calls setPositionComment("abc") on the held item and leaves the dirty mask
        // unchanged.
        @Override
        public void onChange() {
            // Inverse of Model.defectItem.getValue().getPositionComment()
            //         is Model.defectItem.getValue().setPositionComment((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edMainCode2);
            // localize variables for thread safety
            // Model != null
            boolean ModelJavaLangObjectNull = false;
            // Model.defectItem.getValue()
            com.alratia.robot.model.DefectItem modelDefectItemGetValue = null;
            // Model.defectItem.getValue() != null
            boolean ModelDefectItemGetValueJavaLangObjectNull = false;
            // Model
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
            // Model.defectItem != null
            boolean ModelDefectItemJavaLangObjectNull = false;
            // Model.defectItem
            androidx.lifecycle.MutableLiveData<com.alratia.robot.model.DefectItem> ModelDefectItem = null;



            // Model != null
            ModelJavaLangObjectNull = (Model) != (null);
            // A null model, a null defectItem or a null held item anywhere along the chain drops
            // the edit without error.
            if (ModelJavaLangObjectNull) {


                // Model.defectItem
                ModelDefectItem = Model.getDefectItem();

                ModelDefectItemJavaLangObjectNull = (ModelDefectItem) != (null);
                if (ModelDefectItemJavaLangObjectNull) {


                    // Model.defectItem.getValue()
                    modelDefectItemGetValue = ModelDefectItem.getValue();

                    ModelDefectItemGetValueJavaLangObjectNull = (modelDefectItemGetValue) != (null);
                    if (ModelDefectItemGetValueJavaLangObjectNull) {




                        modelDefectItemGetValue.setPositionComment(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    private InverseBindingListener llMainCodedataAttrChanged = new InverseBindingListener() {
        // Same path as the position-comment listener, but it reads llMainCode through
        // DataBindingUtilKt.getData and stores the result with setMainCode, again without
        // notifying defectItem observers.
        @Override
        public void onChange() {
            // Inverse of Model.defectItem.getValue().getMainCode()
            //         is Model.defectItem.getValue().setMainCode((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(llMainCode);
            // localize variables for thread safety
            // Model != null
            boolean ModelJavaLangObjectNull = false;
            // Model.defectItem.getValue()
            com.alratia.robot.model.DefectItem modelDefectItemGetValue = null;
            // Model.defectItem.getValue() != null
            boolean ModelDefectItemGetValueJavaLangObjectNull = false;
            // Model
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
            // Model.defectItem != null
            boolean ModelDefectItemJavaLangObjectNull = false;
            // Model.defectItem
            androidx.lifecycle.MutableLiveData<com.alratia.robot.model.DefectItem> ModelDefectItem = null;



            // Model != null
            ModelJavaLangObjectNull = (Model) != (null);
            if (ModelJavaLangObjectNull) {


                // Model.defectItem
                ModelDefectItem = Model.getDefectItem();

                ModelDefectItemJavaLangObjectNull = (ModelDefectItem) != (null);
                if (ModelDefectItemJavaLangObjectNull) {


                    // Model.defectItem.getValue()
                    modelDefectItemGetValue = ModelDefectItem.getValue();

                    ModelDefectItemGetValueJavaLangObjectNull = (modelDefectItemGetValue) != (null);
                    if (ModelDefectItemGetValueJavaLangObjectNull) {




                        modelDefectItemGetValue.setMainCode(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    private InverseBindingListener llmetercounterdataAttrChanged = new InverseBindingListener() {
        // Unlike the two defectItem listeners, this one writes through LiveData.setValue on
        // Model.metercounter.
        @Override
        public void onChange() {
            // Inverse of Model.metercounter.getValue()
            //         is Model.metercounter.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(llmetercounter);
            // localize variables for thread safety
            // Model != null
            boolean ModelJavaLangObjectNull = false;
            // Model.metercounter != null
            boolean ModelMetercounterJavaLangObjectNull = false;
            // Model
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
            // Model.metercounter
            androidx.lifecycle.MutableLiveData<java.lang.String> ModelMetercounter = null;



            // Model != null
            ModelJavaLangObjectNull = (Model) != (null);
            if (ModelJavaLangObjectNull) {


                // Model.metercounter
                ModelMetercounter = Model.getMetercounter();

                ModelMetercounterJavaLangObjectNull = (ModelMetercounter) != (null);
                if (ModelMetercounterJavaLangObjectNull) {



                    // This notifies observers, so onChangeModelMetercounter sets bit 0x4 and the
                    // next executeBindings pushes the same string back into llmetercounter through
                    // setData.
                    ModelMetercounter.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // 0x1: Model.info, 0x2: Model.defectItem, 0x4: Model.metercounter, 0x8: Model, 0x10: initial bind
    private long mDirtyFlags = -1L;

    /**
     * mapBindings returns 20 slots, indices 0 to 19, matching the highest index in sViewsWithIds.
     */
    public DialogDefectPictureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private DialogDefectPictureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 3 sizes the observer slots: 0 for info, 1 for defectItem and 2 for
        // metercounter, matching onFieldChange. Argument order must match the base constructor.
        super(bindingComponent, root, 3
            , (android.view.View) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (com.alratia.robot.ui.views.ClockView) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[7]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[6]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[1]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[2]
            , (com.google.android.material.tabs.TabLayout) bindings[19]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[17]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[11]
            );
        // Clears the marker tags that mapBindings used to find the bound views, leaving the tags
        // free for other uses.
        this.clBg.setTag(null);
        this.clockView.setTag(null);
        this.edMainCode2.setTag(null);
        this.edMainCode3.setTag(null);
        this.imgDisplay.setTag(null);
        this.llComment.setTag(null);
        this.llMainCode.setTag(null);
        this.llmetercounter.setTag(null);
        // Stores this binding on the root so it can be found again from that view; invalidateAll
        // then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of all three group masks, 0x19, 0x1a and 0x1c, so this bit alone
                // refreshes every group and attaches the three inverse listeners.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means executeBindings still has work to do.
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
        // Only id 7, the one routed to setModel, is accepted; any other id returns false.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x8 is part of 0x19, 0x1a and 0x1c, so a new model re-reads and re-registers info,
     * defectItem and metercounter; a null model leaves all of them unbound, and the bound values
     * fall back to null or false.
     */
    public void setModel(@Nullable com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration; returning true makes the
        // base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeModelInfo((androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo>) object, fieldId);
            case 1 :
                return onChangeModelDefectItem((androidx.lifecycle.MutableLiveData<com.alratia.robot.model.DefectItem>) object, fieldId);
            case 2 :
                return onChangeModelMetercounter((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelInfo(androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo> ModelInfo, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, the whole-value change reported by the LiveData observer, marks info
            // dirty.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModelDefectItem(androidx.lifecycle.MutableLiveData<com.alratia.robot.model.DefectItem> ModelDefectItem, int fieldId) {
        switch (fieldId) {
            // Marks defectItem dirty; this fires only when the LiveData itself gets a new value,
            // not when the held DefectItem is mutated in place.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModelMetercounter(androidx.lifecycle.MutableLiveData<java.lang.String> ModelMetercounter, int fieldId) {
        switch (fieldId) {
            // Marks metercounter dirty, which the metercounter inverse listener triggers through
            // setValue.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear in one locked step, so changes arriving mid-bind set fresh bits for a
        // later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        java.lang.String modelMetercounterGetValue = null;
        java.lang.String modelDefectItemGetValueObtainUnit = null;
        com.alratia.robot.model.DefectItem ModelDefectItemGetValue = null;
        com.alratia.robot.helper.dao.ReportStandardCodeInfo ModelInfoGetValue = null;
        boolean ModelInfoGetValueClocked = false;
        boolean ModelInfoGetValueScreenShoted = false;
        int ModelInfoGetValueClockedViewVISIBLEViewINVISIBLE = 0;
        int ModelInfoGetValueScreenShotedViewVISIBLEViewINVISIBLE = 0;
        androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo> ModelInfo = null;
        boolean ModelDefectItemGetValueGetFreeTextJavaLangObjectNull = false;
        int ModelDefectItemGetValueGetFreeTextViewGONEViewVISIBLE = 0;
        java.lang.String modelDefectItemGetValueGetPositionComment = null;
        java.lang.String modelDefectItemGetValueGetPosition = null;
        com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
        java.lang.String modelDefectItemGetValueGetFreeText = null;
        boolean ModelJavaLangObjectNull = false;
        androidx.lifecycle.MutableLiveData<com.alratia.robot.model.DefectItem> ModelDefectItem = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> ModelMetercounter = null;
        java.lang.String modelDefectItemGetValueGetComment = null;
        java.lang.String modelDefectItemGetValueGetMainCode = null;

        // 0x1f covers the five state bits: three LiveData fields, the model and the initial bind.
        if ((dirtyFlags & 0x1fL) != 0) {



                // read Model != null
                ModelJavaLangObjectNull = (Model) != (null);
            // 0x19 is info, Model and initial bind; a change to defectItem alone, mask 0x2, skips
            // this block.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (ModelJavaLangObjectNull) {


                        // read Model.info
                        ModelInfo = Model.getInfo();
                    }
                    // Moves the slot 0 observer to the current info LiveData, or stops observing
                    // when the model is null.
                    updateLiveDataRegistration(0, ModelInfo);



                if (ModelInfo != null) {
                    // read Model.info.getValue()
                    ModelInfoGetValue = ModelInfo.getValue();
                }
                // If info or its value is null, both flags stay false, so the clock view and the
                // pager are both made INVISIBLE.
                if (ModelInfoGetValue != null) {


                    // read Model.info.getValue().getScreenShoted()
                    ModelInfoGetValueScreenShoted = ModelInfoGetValue.getScreenShoted();
                    // read Model.info.getValue().getClocked()
                    ModelInfoGetValueClocked = ModelInfoGetValue.getClocked();
                }
                if ((dirtyFlags & 0x19L) != 0) {
                    if (ModelInfoGetValueScreenShoted) {
                        dirtyFlags |= 0x40L;
                    }
                    else {
                        dirtyFlags |= 0x20L;
                    }
                }
                if ((dirtyFlags & 0x19L) != 0) {
                    if (ModelInfoGetValueClocked) {
                        dirtyFlags |= 0x400L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                    }
                }


                // read Model.info.getValue().getScreenShoted() ? View.VISIBLE : View.INVISIBLE
                ModelInfoGetValueScreenShotedViewVISIBLEViewINVISIBLE = ((ModelInfoGetValueScreenShoted) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read Model.info.getValue().getClocked() ? View.VISIBLE : View.INVISIBLE
                ModelInfoGetValueClockedViewVISIBLEViewINVISIBLE = ((ModelInfoGetValueClocked) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // 0x1a is defectItem, Model and initial bind.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (ModelJavaLangObjectNull) {


                        // read Model.defectItem
                        ModelDefectItem = Model.getDefectItem();
                    }
                    updateLiveDataRegistration(1, ModelDefectItem);



                if (ModelDefectItem != null) {
                    // read Model.defectItem.getValue()
                    ModelDefectItemGetValue = ModelDefectItem.getValue();
                }


                // A null held item leaves all six strings null, so every defectItem-bound view is
                // cleared and edMainCode3 is hidden.
                if (ModelDefectItemGetValue != null) {
                    // read Model.defectItem.getValue().getFreeText()
                    modelDefectItemGetValueGetFreeText = ModelDefectItemGetValue.getFreeText();
                    // read Model.defectItem.getValue().getPositionComment()
                    modelDefectItemGetValueGetPositionComment = ModelDefectItemGetValue.getPositionComment();
                    // read Model.defectItem.getValue().getComment()
                    modelDefectItemGetValueGetComment = ModelDefectItemGetValue.getComment();
                    // read Model.defectItem.getValue().getMainCode()
                    modelDefectItemGetValueGetMainCode = ModelDefectItemGetValue.getMainCode();
                    // read Model.defectItem.getValue().getPosition()
                    modelDefectItemGetValueGetPosition = ModelDefectItemGetValue.getPosition();
                    // read Model.defectItem.getValue().obtainUnit()
                    modelDefectItemGetValueObtainUnit = ModelDefectItemGetValue.obtainUnit();
                }


                // read Model.defectItem.getValue().getFreeText() == null
                ModelDefectItemGetValueGetFreeTextJavaLangObjectNull = (modelDefectItemGetValueGetFreeText) == (null);
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (ModelDefectItemGetValueGetFreeTextJavaLangObjectNull) {
                        dirtyFlags |= 0x100L;
                    }
                    else {
                        dirtyFlags |= 0x80L;
                    }
                }


                // read Model.defectItem.getValue().getFreeText() == null ? View.GONE : View.VISIBLE
                ModelDefectItemGetValueGetFreeTextViewGONEViewVISIBLE = ((ModelDefectItemGetValueGetFreeTextJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x1c is metercounter, Model and initial bind.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (ModelJavaLangObjectNull) {


                        // read Model.metercounter
                        ModelMetercounter = Model.getMetercounter();
                    }
                    updateLiveDataRegistration(2, ModelMetercounter);



                if (ModelMetercounter != null) {
                    // read Model.metercounter.getValue()
                    modelMetercounterGetValue = ModelMetercounter.getValue();
                }
            }
        }
        // Applies the visibilities computed from info; with no info both views end up INVISIBLE.
        if ((dirtyFlags & 0x19L) != 0) {

            this.clockView.setVisibility(ModelInfoGetValueClockedViewVISIBLEViewINVISIBLE);
            this.imgDisplay.setVisibility(ModelInfoGetValueScreenShotedViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The position string drives selectRange on the clock view, and the unit from
            // obtainUnit goes to llmetercounter, so these two views are fed from defectItem as
            // well as the text fields.
            com.alratia.robot.utils.DataBindingUtilKt.selectRange(this.clockView, modelDefectItemGetValueGetPosition);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edMainCode2, modelDefectItemGetValueGetPositionComment);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edMainCode3, modelDefectItemGetValueGetFreeText);
            this.edMainCode3.setVisibility(ModelDefectItemGetValueGetFreeTextViewGONEViewVISIBLE);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.llComment, modelDefectItemGetValueGetComment);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.llMainCode, modelDefectItemGetValueGetMainCode);
            com.alratia.robot.utils.DataBindingUtilKt.setUnit(this.llmetercounter, modelDefectItemGetValueObtainUnit);
        }
        // Only passes carrying the initial-bind bit attach listeners. edMainCode2 gets a text
        // watcher whose before, on and after callbacks are null, so only the inverse listener
        // reacts to typing.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edMainCode2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edMainCode2androidTextAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.llMainCode, llMainCodedataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.llmetercounter, llmetercounterdataAttrChanged);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // When both groups are dirty, the unit is set in the defectItem block before the value
            // is set here.
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.llmetercounter, modelMetercounterGetValue);
        }
    }
}
