/*
 * Keeps edCode's text and the model's codeInfo LiveData in step in both directions. setModel, a
 * LiveData change reported through onFieldChange, or invalidateAll records work in mDirtyFlags and
 * requests a rebind. executeBindings then takes the flags, re-observes codeInfo on the current
 * model and copies its value into edCode. Text typed into edCode flows back through the
 * InverseBindingListener, which is attached only on a full-refresh pass. The dirty flags are
 * touched only inside blocks synchronized on this instance.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class DialogDefectSelectBindingImpl extends DialogDefectSelectBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Fills slots 2 to 8 of the bindings array; slot 0 is the root and slot 1 is edCode, which
     * mapBindings finds by tag.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clBg, 2);
        sViewsWithIds.put(R.id.viewTop, 3);
        sViewsWithIds.put(R.id.recyclerView, 4);
        sViewsWithIds.put(R.id.viewRvBottom1, 5);
        sViewsWithIds.put(R.id.viewRvBottom2, 6);
        sViewsWithIds.put(R.id.clBottom, 7);
        sViewsWithIds.put(R.id.tvCode, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Writes text typed into edCode back to model.codeInfo
    private androidx.databinding.InverseBindingListener edCodeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edCode);
            // localize variables for thread safety
            com.alratia.robot.ui.fragments.defectConfigur.DefectTypeListViewModel model = mModel;
            // model.getCodeInfo() != null
            boolean modelSetCodeInfoJavaLangStringCallbackArg0 = false;
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.getCodeInfo()
            androidx.lifecycle.MutableLiveData<java.lang.String> modelCodeInfo = null;



            modelJavaLangObjectNull = (model) != (null);
            // With no model, or a model whose codeInfo is null, the typed text is discarded.
            if (modelJavaLangObjectNull) {




                modelCodeInfo = model.getCodeInfo();

                modelSetCodeInfoJavaLangStringCallbackArg0 = (modelCodeInfo) != (null);
                if (modelSetCodeInfoJavaLangStringCallbackArg0) {




                    // Setting the value triggers onChangeModelCodeInfo and a rebind that writes
                    // the same string back to edCode. The adapter's setText skips text whose
                    // content is unchanged, so the cursor is not reset on each keystroke.
                    modelCodeInfo.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public DialogDefectSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots cover indices 0 through 8, the highest index used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DialogDefectSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, index 0, holds codeInfo. Each cast reads the slot that
        // sViewsWithIds assigned to that view.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.EditText) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[3]
            );
        // Removes the lookup tag from edCode and the root now that they have been mapped.
        this.edCode.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to root so a later lookup on root returns it. invalidateAll then
        // queues the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 2 alone is enough for the first pass: it satisfies both the 0x7 test and the
                // 0x4 test in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 7: id of the "model" variable
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.defectConfigur.DefectTypeListViewModel) variable);
        }
        else {
            // Ids other than the model id are rejected, and the value is ignored.
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.alratia.robot.ui.fragments.defectConfigur.DefectTypeListViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 1 records the model swap. The property change is announced next, and the rebind
            // is only scheduled, not run here.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the codeInfo LiveData registered in executeBindings; no other slots exist.
            case 0 :
                return onChangeModelCodeInfo((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelCodeInfo(androidx.lifecycle.MutableLiveData<java.lang.String> ModelCodeInfo, int fieldId) {
        // Field id 0 is how a LiveData value change is reported. Returning true makes the base
        // class request a rebind.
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
        java.lang.String modelCodeInfoGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> modelCodeInfo = null;
        com.alratia.robot.ui.fragments.defectConfigur.DefectTypeListViewModel Model = mModel;

        synchronized(this) {
            // Swapping the flags to zero under the lock means a change arriving mid-pass sets a
            // new bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x7L) != 0) {



                if (Model != null) {
                    // read model.codeInfo
                    modelCodeInfo = Model.getCodeInfo();
                }
                // Re-points the slot-0 observer. If the model or its codeInfo is null, the old
                // observer is dropped and none is added.
                updateLiveDataRegistration(0, modelCodeInfo);


                // For example, with a model whose codeInfo holds "A1", a pass with flags 0x1 reads
                // "A1" and sets it as edCode's text.
                if (modelCodeInfo != null) {
                    // read model.codeInfo.getValue()
                    modelCodeInfoGetValue = modelCodeInfo.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edCode, modelCodeInfoGetValue);
        }
        // Runs only after invalidateAll. setTextWatcher swaps out its earlier watcher, so the
        // listener is never attached twice.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edCode, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edCodeandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.codeInfo
        flag 1 (0x2L): model
        flag 2 (0x4L): null
    flag mapping end*/
}
