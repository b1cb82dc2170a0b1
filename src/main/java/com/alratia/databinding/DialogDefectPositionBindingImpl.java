/*
 * Keeps the text of edClock and the model's commentText LiveData in step in both directions. Model
 * to view: setModel, a LiveData change reported through onFieldChange, or invalidateAll sets bits
 * in mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits, moves
 * the LiveData observer onto the current commentText and writes its value into edClock. View to
 * model: the InverseBindingListener copies typed text into commentText; it is attached to edClock
 * only on a full-refresh pass. Every read and write of mDirtyFlags is synchronized on this
 * instance, because setters may run apart from the binding pass.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class DialogDefectPositionBindingImpl extends DialogDefectPositionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array filled by mapBindings: slot 0 is the root, slot 1
     * is edClock, and slots 2 to 10 come from this table.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clBg, 2);
        sViewsWithIds.put(R.id.viewTop, 3);
        sViewsWithIds.put(R.id.clockView, 4);
        sViewsWithIds.put(R.id.vBtn_h, 5);
        sViewsWithIds.put(R.id.tv2btnOK, 6);
        sViewsWithIds.put(R.id.viewRvBottom1, 7);
        sViewsWithIds.put(R.id.viewRvBottom2, 8);
        sViewsWithIds.put(R.id.clBottom, 9);
        sViewsWithIds.put(R.id.tvClock, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Writes text typed into edClock back to model.commentText
    private androidx.databinding.InverseBindingListener edClockandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edClock);
            // localize variables for thread safety
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel model = mModel;
            // model.getCommentText() != null
            boolean modelSetCommentTextJavaLangStringCallbackArg0 = false;
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.getCommentText()
            androidx.lifecycle.MutableLiveData<java.lang.String> modelCommentText = null;



            modelJavaLangObjectNull = (model) != (null);
            // If there is no model, or it has no commentText LiveData, the typed text is dropped
            // and nothing is written.
            if (modelJavaLangObjectNull) {




                modelCommentText = model.getCommentText();

                modelSetCommentTextJavaLangStringCallbackArg0 = (modelCommentText) != (null);
                if (modelSetCommentTextJavaLangStringCallbackArg0) {




                    // This value change reaches onChangeModelCommentText and causes a rebind that
                    // writes the same text back. TextViewBindingAdapter.setText skips the write
                    // when the content is unchanged, so typing does not loop.
                    modelCommentText.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public DialogDefectPositionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count, 0 through 10, and must cover the highest index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private DialogDefectPositionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared: slot 0, which holds the observed commentText LiveData. Each
        // cast uses the slot index that sViewsWithIds gave that view id.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (com.alratia.robot.ui.views.ClockView) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[3]
            );
        // Clears the tag through which mapBindings found these views, so the views carry no
        // leftover tag.
        this.edClock.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root, so a later bind or DataBindingUtil lookup on the same
        // root finds this instance.
        setRootTag(root);
        // Schedules the first full pass; until it runs, edClock shows no model text and has no
        // inverse listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field starts with all bits set, and this replaces it with bit 2 alone.
                // Because executeBindings tests both 0x7 and 0x4, this single bit triggers the
                // text push and the watcher install.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means some change has not yet been applied by executeBindings.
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
            setModel((com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel) variable);
        }
        else {
            // Any id other than the model id is reported as unhandled, and the value is ignored.
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 1 marks a model swap. notifyPropertyChanged then tells property listeners on
            // this binding, and requestRebind only schedules the pass instead of running it here.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the slot that executeBindings fills through
            // updateLiveDataRegistration(0, ...).
            case 0 :
                return onChangeModelCommentText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelCommentText(androidx.lifecycle.MutableLiveData<java.lang.String> ModelCommentText, int fieldId) {
        // A LiveData change arrives with field id 0. Returning true tells the base class to
        // request a rebind after bit 0 is set.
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
        java.lang.String modelCommentTextGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> modelCommentText = null;
        // The model is read before the flags are taken, so a setModel that runs in between still
        // leaves its bit for a later pass.
        com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;

        synchronized(this) {
            // Taking and clearing under the lock means that changes arriving during this pass set
            // fresh bits and cause another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x7L) != 0) {



                if (Model != null) {
                    // read model.commentText
                    modelCommentText = Model.getCommentText();
                }
                // Moves the slot-0 observer to the current LiveData; a null argument just removes
                // the old one. For example, after setModel(b) the flags are 0x2, so a's
                // commentText stops being observed, b's is observed, and edClock receives b's
                // value.
                updateLiveDataRegistration(0, modelCommentText);


                if (modelCommentText != null) {
                    // read model.commentText.getValue()
                    modelCommentTextGetValue = modelCommentText.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edClock, modelCommentTextGetValue);
        }
        // Only invalidateAll sets bit 2, so a model change alone does not re-attach the listener.
        // setTextWatcher replaces the watcher it installed earlier, so repeated passes do not
        // stack watchers.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edClock, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edClockandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.commentText
        flag 1 (0x2L): model
        flag 2 (0x4L): null
    flag mapping end*/
}
