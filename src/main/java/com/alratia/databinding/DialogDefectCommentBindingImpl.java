/*
 * Binds a comment dialog to a DefectConfigurViewModel: the model's titleTxt and commentText
 * LiveData values are pushed into the Comment input view and two text views, and user edits in
 * Comment are written back into commentText. Calling setModel, or a change in either LiveData, ORs
 * a bit into the shared mDirtyFlags mask under the object's lock and asks for a rebind.
 * executeBindings then takes and clears the mask, re-subscribes to whichever LiveData it reads,
 * and updates only the views tied to the set bits. The listener that carries edits back is
 * attached only on passes that carry the initial-bind bit, which invalidateAll sets.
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
import com.alratia.robot.utils.DataBindingUtilKt;

public class DialogDefectCommentBindingImpl extends DialogDefectCommentBinding  {

    /**
     * Null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each layout ID to its fixed slot in the 15-entry bindings array that mapBindings
        // fills, so the constructor can cast bindings[4] to bindings[14] by position; slots 0 to 3
        // hold the views that carry bound expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clBg, 4);
        sViewsWithIds.put(R.id.viewTop, 5);
        sViewsWithIds.put(R.id.vTv_w, 6);
        sViewsWithIds.put(R.id.vTv_rw, 7);
        sViewsWithIds.put(R.id.vTv_h, 8);
        sViewsWithIds.put(R.id.vBtn_h, 9);
        sViewsWithIds.put(R.id.tv2btnOK, 10);
        sViewsWithIds.put(R.id.tv2btnCancel, 11);
        sViewsWithIds.put(R.id.viewRvBottom1, 12);
        sViewsWithIds.put(R.id.viewRvBottom2, 13);
        sViewsWithIds.put(R.id.clBottom, 14);
    }
    /**
     * Root ConstraintLayout from bindings[0], kept here because the base class has no public field
     * for it.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener CommentdataAttrChanged = new InverseBindingListener() {
        // Runs when Comment reports a data change: it reads the current text through
        // DataBindingUtilKt.getData and stores it in Model.commentText, dropping the edit silently
        // if the model or its commentText is null.
        @Override
        public void onChange() {
            // Inverse of Model.commentText.getValue()
            //         is Model.commentText.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = DataBindingUtilKt.getData(Comment);
            // localize variables for thread safety
            // Model != null
            boolean ModelJavaLangObjectNull = false;
            // Model
            com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;
            // Model.commentText != null
            boolean ModelCommentTextJavaLangObjectNull = false;
            // Model.commentText
            androidx.lifecycle.MutableLiveData<java.lang.String> ModelCommentText = null;



            ModelJavaLangObjectNull = (Model) != (null);
            if (ModelJavaLangObjectNull) {


                ModelCommentText = Model.getCommentText();

                ModelCommentTextJavaLangObjectNull = (ModelCommentText) != (null);
                if (ModelCommentTextJavaLangObjectNull) {



                    // LiveData.setValue notifies observers, so this edit reaches
                    // onChangeModelCommentText, which sets bit 0x2, and the next executeBindings
                    // writes the same string back into Comment and tvEComment.
                    ModelCommentText.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // 0x1: Model.titleTxt, 0x2: Model.commentText, 0x4: Model, 0x8: initial bind
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree once and returns 15 slots, indices 0 to 14, matching the
     * highest index in sViewsWithIds.
     */
    public DialogDefectCommentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private DialogDefectCommentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 2 sizes the observer slots for the two LiveData fields: slot 0 for titleTxt
        // and slot 1 for commentText, matching onFieldChange. Argument order must match the base
        // constructor's parameter order.
        super(bindingComponent, root, 2
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[5]
            );
        // Clears the marker tags that mapBindings used to find the bound views, leaving their tags
        // free for other uses.
        this.Comment.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvComment.setTag(null);
        this.tvEComment.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Schedules the first full bind; without it no view would receive model values until
        // something else dirtied the mask.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask rather than ORing into it; 0x8 alone is enough, since 0x8 &
                // 0xd and 0x8 & 0xe are both nonzero, so every view group refreshes and the change
                // listener is attached.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means executeBindings still has views to update.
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
        // Only id 7, the one routed to setModel, is accepted; any other id returns false so the
        // caller knows the variable was not handled here.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x4 is part of both 0xd and 0xe, so a new model makes executeBindings re-read and
     * re-register both titleTxt and commentText; a null model clears both bound values to null.
     */
    public void setModel(@Nullable com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration; a true result tells the
        // base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeModelTitleTxt((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeModelCommentText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelTitleTxt(androidx.lifecycle.MutableLiveData<java.lang.String> ModelTitleTxt, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, the whole-value change a LiveData observer reports, marks the title
            // dirty; other ids return false and trigger nothing.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeModelCommentText(androidx.lifecycle.MutableLiveData<java.lang.String> ModelCommentText, int fieldId) {
        switch (fieldId) {
            // Same rule as the title handler, but sets the comment bit 0x2.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the mask in one locked step means a change arriving during binding
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        java.lang.String modelCommentTextGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> ModelTitleTxt = null;
        java.lang.String modelTitleTxtGetValue = null;
        boolean ModelJavaLangObjectNull = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> ModelCommentText = null;
        com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel Model = mModel;

        if ((dirtyFlags & 0xfL) != 0) {



                // 0xd is titleTxt, Model and initial bind. Example: if only commentText changed,
                // the mask is 0x2, so 0x2 & 0xd is 0 and the title branch is skipped while 0x2 &
                // 0xe is 2 and the comment branch runs.
                if ((dirtyFlags & 0xdL) != 0) {
                        // read Model != null
                        ModelJavaLangObjectNull = (Model) != (null);
                        if (ModelJavaLangObjectNull) {


                            // read Model.titleTxt
                            ModelTitleTxt = Model.getTitleTxt();
                        }
                    // Registering under slot 0 moves the observer onto the current titleTxt;
                    // passing null when the model is null stops observing the previous one.
                    updateLiveDataRegistration(0, ModelTitleTxt);


                    if (ModelTitleTxt != null) {
                        // read Model.titleTxt.getValue()
                        modelTitleTxtGetValue = ModelTitleTxt.getValue();
                    }
                }
                // 0xe is commentText, Model and initial bind.
                if ((dirtyFlags & 0xeL) != 0) {

                        if ((Model) != (null)) {
                            // read Model.commentText
                            ModelCommentText = Model.getCommentText();
                        }
                    updateLiveDataRegistration(1, ModelCommentText);


                    if (ModelCommentText != null) {
                        // read Model.commentText.getValue()
                        modelCommentTextGetValue = ModelCommentText.getValue();
                    }
                }
        }
        // The same value feeds the Comment input and tvEComment, so both show null when the model
        // or its commentText is null.
        if ((dirtyFlags & 0xeL) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.setData(this.Comment, modelCommentTextGetValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvEComment, modelCommentTextGetValue);
        }
        // Only passes carrying the initial-bind bit attach the listener; a later setModel, which
        // sets only 0x4, leaves the existing one in place.
        if ((dirtyFlags & 0x8L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.Comment, CommentdataAttrChanged);
        }
        // The title goes both into Comment's title slot and into tvComment.
        if ((dirtyFlags & 0xdL) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.setTitle(this.Comment, modelTitleTxtGetValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvComment, modelTitleTxtGetValue);
        }
    }
}
