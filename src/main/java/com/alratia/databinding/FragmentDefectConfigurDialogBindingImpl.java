/*
 * Keeps the defect configuration dialog's views and the info LiveData of DefectConfigurViewModel
 * in step in both directions. Setting the model, a change to the LiveData, or full invalidation
 * each set a bit in mDirtyFlags and request a rebind. executeBindings then reads code, description
 * and three flags from the current ReportStandardCodeInfo and pushes them into the label, text
 * field and switches. Four inverse listeners, attached only on full invalidation, copy user edits
 * back into that same info object. State shared between threads is limited to mDirtyFlags, which
 * is always read and written under the binding's own lock.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.alratia.R;

public class FragmentDefectConfigurDialogBindingImpl extends FragmentDefectConfigurDialogBinding  {

    /**
     * No included layouts, so mapBindings has nothing nested to create.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids that have no binding expression to their slots in the bindings array.
        // btnStart goes to slot 6 and btnSave to slot 7, after the tagged views in slots 0 to 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnStart, 6);
        sViewsWithIds.put(R.id.btnSave, 7);
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener etFreeText___Android_text_Attr_Changed = new InverseBindingListener() {
        // Runs after the text field changes and copies its text into description of the current
        // info value. Each link of Model, getInfo() and getValue() is checked, so the edit is
        // dropped when any of them is null. The value object is changed in place and the LiveData
        // is not set again, so this write alone does not mark field 0 dirty.
        @Override
        public void onChange() {
            // Inverse of Model.info.description
            //         is Model.getInfo().getValue().setDescription((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etFreeText);
            // localize variables for thread safety
            // Model
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
            // Model.info
            androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo> ModelInfo = null;
            // Model != null
            boolean ModelInfoJavaLangObjectNull = false;
            // Model.getInfo().getValue().setDescription((java.lang.String) callbackArg_0)

            ModelInfoJavaLangObjectNull = (Model) != (null);
            if (ModelInfoJavaLangObjectNull) {


                ModelInfo = Model.getInfo();

                if (ModelInfo != null) {
                    com.alratia.robot.helper.dao.ReportStandardCodeInfo ModelInfoValue = ModelInfo.getValue();
                    if (ModelInfoValue != null) {
                        // read Model.info.setDescription(callbackArg_0)
                        ModelInfoValue.setDescription(((java.lang.String) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Same chain as the text listener, for the clock-position switch: its checked state is written
     * to clocked on the current info value, and a null link drops it.
     */
    private InverseBindingListener tvInputClockPosition_android_checked_Attr_Changed = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Model.info.clocked
            //         is Model.getInfo().getValue().setClocked((boolean) callbackArg_0)
            boolean callbackArg_0 = tvInputClockPosition.isChecked();
            // localize variables for thread safety
            // Model
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
            // Model.info
            androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo> ModelInfo = null;
            // Model != null
            boolean ModelInfoJavaLangObjectNull = false;
            // Model.getInfo().getValue().setClocked((boolean) callbackArg_0)

            ModelInfoJavaLangObjectNull = (Model) != (null);
            if (ModelInfoJavaLangObjectNull) {


                ModelInfo = Model.getInfo();

                if (ModelInfo != null) {
                    com.alratia.robot.helper.dao.ReportStandardCodeInfo ModelInfoValue = ModelInfo.getValue();
                    if (ModelInfoValue != null) {
                        // read Model.info.setClocked(callbackArg_0)
                        ModelInfoValue.setClocked(((boolean) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Same chain for the free-text switch, writing its checked state to inputTexted.
     */
    private InverseBindingListener tvInputFreeText_android_checked_Attr_Changed = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Model.info.inputTexted
            //         is Model.getInfo().getValue().setInputTexted((boolean) callbackArg_0)
            boolean callbackArg_0 = tvInputFreeText.isChecked();
            // localize variables for thread safety
            // Model
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
            // Model.info
            androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo> ModelInfo = null;
            // Model != null
            boolean ModelInfoJavaLangObjectNull = false;
            // Model.getInfo().getValue().setInputTexted((boolean) callbackArg_0)

            ModelInfoJavaLangObjectNull = (Model) != (null);
            if (ModelInfoJavaLangObjectNull) {


                ModelInfo = Model.getInfo();

                if (ModelInfo != null) {
                    com.alratia.robot.helper.dao.ReportStandardCodeInfo ModelInfoValue = ModelInfo.getValue();
                    if (ModelInfoValue != null) {
                        // read Model.info.setInputTexted(callbackArg_0)
                        ModelInfoValue.setInputTexted(((boolean) (callbackArg_0)));
                    }
                }
            }
        }
    };
    /**
     * Same chain for the screenshot switch, writing its checked state to screenShoted.
     */
    private InverseBindingListener tvSaveScreenshot_android_checked_Attr_Changed = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Model.info.screenShoted
            //         is Model.getInfo().getValue().setScreenShoted((boolean) callbackArg_0)
            boolean callbackArg_0 = tvSaveScreenshot.isChecked();
            // localize variables for thread safety
            // Model
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
            // Model.info
            androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo> ModelInfo = null;
            // Model != null
            boolean ModelInfoJavaLangObjectNull = false;
            // Model.getInfo().getValue().setScreenShoted((boolean) callbackArg_0)

            ModelInfoJavaLangObjectNull = (Model) != (null);
            if (ModelInfoJavaLangObjectNull) {


                ModelInfo = Model.getInfo();

                if (ModelInfo != null) {
                    com.alratia.robot.helper.dao.ReportStandardCodeInfo ModelInfoValue = ModelInfo.getValue();
                    if (ModelInfoValue != null) {
                        // read Model.info.setScreenShoted(callbackArg_0)
                        ModelInfoValue.setScreenShoted(((boolean) (callbackArg_0)));
                    }
                }
            }
        }
    };
    // End Inverse Binding Event Handlers

    public FragmentDefectConfigurDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 8-slot array from the view tree, placing each view by its binding
        // tag or by the sViewsWithIds entries above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentDefectConfigurDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1 because only Model.info is observed, as field 0 in
        // executeBindings. Slot 0 is the root ConstraintLayout, and slots 7 and 6 are btnSave and
        // btnStart.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.EditText) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags that mapBindings used to find these views, so the tags are free again
        // for other uses.
        this.dialogRoot.setTag(null);
        this.etFreeText.setTag(null);
        this.tvInputClockPosition.setTag(null);
        this.tvInputFreeText.setTag(null);
        this.tvSaveScreenshot.setTag(null);
        this.tvStepLabel.setTag(null);
        // Stores this binding on the root so it can later be looked up from the root view.
        setRootTag(root);
        // Sets bit 0x4, so the first executeBindings fills every view and also attaches the
        // inverse listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces the all-ones starting value. 0x4 alone
                // already selects both the view pass, which tests 0x7, and the listener pass,
                // which tests 0x4.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings are pending while any bit is set. executeBindings resets the flags to 0 at
            // its start.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is handled, and it is routed to setModel. Any other id returns false
        // and changes nothing. A value that is not a DefectConfigurViewModel fails at the cast.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x2 means the model changed. The next pass refreshes all five bound views, but
            // without 0x4 it does not re-attach the listeners.
            mDirtyFlags |= 0x2L;
        }
        // Tells property-change callbacks registered on this binding that the model variable
        // changed.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the info LiveData, is watched. Any other id returns false, so no
        // rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeModelInfo((androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelInfo(androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo> ModelInfo, int fieldId) {
        switch (fieldId) {
            // fieldId 0 stands for a change of the whole observed object. Returning true after
            // setting 0x1 lets the base class schedule a rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking a snapshot and clearing under the lock means a change that arrives while
            // views are being set raises fresh flags for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean ModelInfoScreenShoted = false;
        java.lang.String ModelInfoJavaLangObjectNull = null;
        androidx.lifecycle.MutableLiveData<com.alratia.robot.helper.dao.ReportStandardCodeInfo> ModelInfo = null;
        java.lang.String ModelInfoDescription = null;
        com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
        boolean ModelInfoInputTexted = false;
        boolean ModelInfoClocked = false;
        com.alratia.robot.helper.dao.ReportStandardCodeInfo ModelInfoJavaLangObjectNull1 = null;
        java.lang.String ModelInfoCode = null;

        // Any of the three bits triggers a full re-read. For example, after setModel the snapshot
        // is 0x2, and 0x2 & 0x7 = 0x2, so every value below is read again.
        if ((dirtyFlags & 0x7L) != 0) {


                // read Model.info
                ModelInfo = (Model != null) ? Model.getInfo() : null;

                // read Model.info.getValue()
                ModelInfoJavaLangObjectNull1 = (ModelInfo != null) ? ModelInfo.getValue() : null;

                // read Model.info.screenShoted
                ModelInfoScreenShoted = (ModelInfoJavaLangObjectNull1 != null) ? ModelInfoJavaLangObjectNull1.getScreenShoted() : false;
                // Re-registers on each pass, so replacing the model or its info LiveData moves
                // observation to the current LiveData. A null ModelInfo leaves field 0 with
                // nothing observed.
                updateLiveDataRegistration(0, ModelInfo);


                // read Model.info.code
                ModelInfoCode = (ModelInfoJavaLangObjectNull1 != null) ? ModelInfoJavaLangObjectNull1.getCode() : null;
                // read Model.info.inputTexted
                ModelInfoInputTexted = (ModelInfoJavaLangObjectNull1 != null) ? ModelInfoJavaLangObjectNull1.getInputTexted() : false;
                // read Model.info.description
                ModelInfoDescription = (ModelInfoJavaLangObjectNull1 != null) ? ModelInfoJavaLangObjectNull1.getDescription() : null;
                // read Model.info.clocked
                ModelInfoClocked = (ModelInfoJavaLangObjectNull1 != null) ? ModelInfoJavaLangObjectNull1.getClocked() : false;


                // read (Model.info.code) + (":")
                ModelInfoJavaLangObjectNull = (ModelInfoCode) + (":");
        }
        // Shares the 0x7 mask with the read block, so the views are only written when their values
        // were just re-read.
        if ((dirtyFlags & 0x7L) != 0) {

            // The adapter skips setting text that equals what is shown. This stops the text
            // watcher from writing an unchanged value back into the model on every rebind.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etFreeText, ModelInfoDescription);
            // setChecked only acts when the state differs, so the inverse listeners fire only on
            // real toggles.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.tvInputClockPosition, ModelInfoClocked);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.tvInputFreeText, ModelInfoInputTexted);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.tvSaveScreenshot, ModelInfoScreenShoted);
            // The label shows the code followed by a colon; for example, code "B12" becomes
            // "B12:". With no model, info or value, the code is null, and string concatenation
            // yields "null:".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStepLabel, ModelInfoJavaLangObjectNull);
        }
        // Only full invalidation installs the listeners. For example, an info change alone gives
        // 0x1, and 0x1 & 0x4 = 0, so the views refresh but the listeners stay as they are.
        if ((dirtyFlags & 0x4L) != 0) {
            // attach the inverse binding listeners once, on full invalidation

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etFreeText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etFreeText___Android_text_Attr_Changed);
            // A null OnCheckedChanged means toggling a switch only notifies the inverse listener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.tvInputClockPosition, (androidx.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged) null, tvInputClockPosition_android_checked_Attr_Changed);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.tvInputFreeText, (androidx.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged) null, tvInputFreeText_android_checked_Attr_Changed);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.tvSaveScreenshot, (androidx.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged) null, tvSaveScreenshot_android_checked_Attr_Changed);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
