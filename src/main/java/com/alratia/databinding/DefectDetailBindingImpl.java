/*
 * Binds one DefectItem to a layout in both directions. executeBindings reads the item's photo
 * path, position, position comment, free text, main code and comment into the views and picks each
 * view's visibility from them. Four inverse listeners write user edits back through the item's
 * setters. The shared state is the mDirtyFlags bitmask, guarded by synchronized(this): setDefect
 * sets 0x1, invalidateAll sets 0x2, and executeBindings takes a snapshot and clears it. Only a
 * pass with 0x2 set attaches the listeners, so invalidateAll must run at least once, as the
 * constructor does.
 */
package com.alratia.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.alratia.robot.utils.DataBindingUtilKt;

public class DefectDetailBindingImpl extends DefectDetailBinding  {

    /**
     * Both tables are null, so the layout has no included layouts and no views found by id alone;
     * mapBindings locates every view by its binding tag.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener edMainCode2androidTextAttrChanged = new InverseBindingListener() {
        // Copies edMainCode2's current text into the bound defect's positionComment each time the
        // text changes; it reads mDefect at event time, so it follows later setDefect calls
        // without being re-registered.
        @Override
        public void onChange() {
            // Inverse of Defect.positionComment
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(edMainCode2);
            // localize variables for thread safety
            com.alratia.robot.model.DefectItem viewModel = mDefect;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            // With no defect bound the edit is dropped, not stored anywhere, and the next rebind
            // with a defect overwrites the field text.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setPositionComment((java.lang.String) callbackArg_0);
            }
        }
    };
    private InverseBindingListener edMainCode3androidTextAttrChanged = new InverseBindingListener() {
        // Same write-back as the positionComment listener, but edMainCode3's text goes to
        // freeText.
        @Override
        public void onChange() {
            // Inverse of Defect.freeText
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(edMainCode3);
            // localize variables for thread safety
            com.alratia.robot.model.DefectItem viewModel = mDefect;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setFreeText((java.lang.String) callbackArg_0);
            }
        }
    };
    private InverseBindingListener tvCommentdataAttrChanged = new InverseBindingListener() {
        // Reads tvComment through the custom DataBindingUtilKt.getData accessor rather than
        // TextView text, and stores it as the defect's comment.
        @Override
        public void onChange() {
            // Inverse of Defect.comment
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(tvComment);
            // localize variables for thread safety
            com.alratia.robot.model.DefectItem viewModel = mDefect;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setComment((java.lang.String) callbackArg_0);
            }
        }
    };
    private InverseBindingListener tvMainCodedataAttrChanged = new InverseBindingListener() {
        // Mirrors the comment listener for tvMainCode, writing the value into mainCode.
        @Override
        public void onChange() {
            // Inverse of Defect.mainCode
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(tvMainCode);
            // localize variables for thread safety
            com.alratia.robot.model.DefectItem viewModel = mDefect;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setMainCode((java.lang.String) callbackArg_0);
            }
        }
    };

    // runtime flag fields
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The 8 passed to mapBindings is the number of bound views, array slots 0 to 7, which the
     * private constructor unpacks.
     */
    public DefectDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    /**
     * Slot 0 is the root ConstraintLayout; slots 1 to 7 are cast and handed to the superclass in
     * its parameter order, so the indices and casts must match the tags mapBindings assigned or a
     * ClassCastException follows.
     */
    private DefectDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindingComponentAndBinds) {
        super(bindingComponent, root, 0
            , (androidx.media3.ui.PlayerView) bindingComponentAndBinds[1]
            , (com.alratia.robot.ui.views.ClockView) bindingComponentAndBinds[6]
            , (android.widget.TextView) bindingComponentAndBinds[4]
            , (android.widget.TextView) bindingComponentAndBinds[5]
            , (android.widget.ImageView) bindingComponentAndBinds[2]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindingComponentAndBinds[7]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindingComponentAndBinds[3]
            );
        // Clears the binding tags that mapBindings used to find each view, so those tags do not
        // remain on the views.
        this.baseVideoView.setTag(null);
        this.clockView.setTag(null);
        this.edMainCode2.setTag(null);
        this.edMainCode3.setTag(null);
        this.imgDisplay.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindingComponentAndBinds[0];
        this.mboundView0.setTag(null);
        this.tvComment.setTag(null);
        this.tvMainCode.setTag(null);
        // Links the root view to this binding so a later bind lookup on the root finds this
        // instance.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 0x2, so the first pass both
        // binds values (0x2 is within the 0x3 mask) and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; any pending 0x1 is dropped, but 0x2 alone still
                // triggers a full value rebind because executeBindings tests 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, so the result stays true from setDefect or
            // invalidateAll until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the id for the defect variable. Any other id leaves everything untouched and
        // returns false, telling the caller this layout has no such variable.
        if (3 == variableId) {
            setDefect((com.alratia.robot.model.DefectItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDefect(@Nullable com.alratia.robot.model.DefectItem Defect) {
        // Sets the field before marking 0x1, so the pass that requestRebind schedules reads the
        // new item.
        this.mDefect = Defect;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot is taken and cleared under the lock, so a setDefect during the pass
            // marks new bits and schedules another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // Defect.photoPath
        java.lang.String DefectPhotoPath = null;
        // Defect.position
        java.lang.String DefectPosition = null;
        // Defect.photoPath.empty
        boolean DefectPhotoPathEmpty = false;
        // Defect.freeText
        java.lang.String DefectFreeText = null;
        // Defect.mainCode
        java.lang.String DefectMainCode = null;
        // Defect.position.empty
        boolean DefectPositionEmpty = false;
        // Defect.comment
        java.lang.String DefectComment = null;
        // Defect.positionComment
        java.lang.String DefectPositionComment = null;
        // Defect
        com.alratia.robot.model.DefectItem Defect = mDefect;
        // Defect.photoPath.empty ? View.GONE : View.VISIBLE
        int DefectPhotoPathEmptyViewGONEViewVISIBLE = 0;
        // Defect.position.empty ? View.GONE : View.VISIBLE
        int DefectPositionEmptyViewGONEViewVISIBLE = 0;
        // Defect == null ? View.VISIBLE : View.INVISIBLE
        int DefectJavaLangObjectNullViewVISIBLEViewINVISIBLE = 0;

        // 0x3 covers both setDefect (0x1) and invalidateAll (0x2); either one rebinds every value.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null defect all six strings stay null and are pushed as null to the views
                // below.
                if (Defect != null) {
                    // read Defect.photoPath
                    DefectPhotoPath = Defect.getPhotoPath();
                    // read Defect.position
                    DefectPosition = Defect.getPosition();
                    // read Defect.freeText
                    DefectFreeText = Defect.getFreeText();
                    // read Defect.mainCode
                    DefectMainCode = Defect.getMainCode();
                    // read Defect.comment
                    DefectComment = Defect.getComment();
                    // read Defect.positionComment
                    DefectPositionComment = Defect.getPositionComment();
                }
            // TextUtils.isEmpty returns true for both null and "", so a null defect or a blank
            // field hides the matching view.
            if ((dirtyFlags & 0x3L) != 0) {
                // read Defect.photoPath.empty (null counts as empty)
                DefectPhotoPathEmpty = TextUtils.isEmpty(DefectPhotoPath);
                // read Defect.position.empty (null counts as empty)
                DefectPositionEmpty = TextUtils.isEmpty(DefectPosition);
            }
            // Bits 0x4 to 0x20 record which visibility branch was taken; they are set only on the
            // local copy, so they never reach mDirtyFlags or hasPendingBindings.
            if ((dirtyFlags & 0x3L) != 0) {
                if(DefectPhotoPathEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if(DefectPositionEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read Defect == null ? View.VISIBLE : View.INVISIBLE
                DefectJavaLangObjectNullViewVISIBLEViewINVISIBLE = ((Defect) == (null)) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);


            // read Defect.photoPath.empty ? View.GONE : View.VISIBLE
            DefectPhotoPathEmptyViewGONEViewVISIBLE = ((DefectPhotoPathEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read Defect.position.empty ? View.GONE : View.VISIBLE
            DefectPositionEmptyViewGONEViewVISIBLE = ((DefectPositionEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The video view is VISIBLE only when no defect is bound, otherwise INVISIBLE, which
            // keeps its layout space. For example, a defect with position "" and photoPath "a.jpg"
            // gives video INVISIBLE, clock GONE and image VISIBLE.
            this.baseVideoView.setVisibility(DefectJavaLangObjectNullViewVISIBLEViewINVISIBLE);
            this.clockView.setVisibility(DefectPositionEmptyViewGONEViewVISIBLE);
            // selectRange receives the position even when it is null or empty; by then the clock
            // is already GONE.
            DataBindingUtilKt.selectRange(this.clockView, DefectPosition);
            // TextViewBindingAdapter.setText skips the update when the text is unchanged, so
            // writing back through the listener does not reset the cursor or loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edMainCode2, DefectPositionComment);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edMainCode3, DefectFreeText);
            this.imgDisplay.setVisibility(DefectPhotoPathEmptyViewGONEViewVISIBLE);
            // srcPath gets the path even when it is empty, a case in which the image is GONE.
            DataBindingUtilKt.srcPath(this.imgDisplay, DefectPhotoPath);
            DataBindingUtilKt.setData(this.tvComment, DefectComment);
            DataBindingUtilKt.setData(this.tvMainCode, DefectMainCode);
        }
        // Listeners are attached only on passes that include 0x2, so setDefect alone never
        // registers them twice.
        if ((dirtyFlags & 0x2L) != 0) {
            // The null before, on and after callbacks mean only the inverse listener reacts to
            // text changes.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edMainCode2, null, null, null, edMainCode2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edMainCode3, null, null, null, edMainCode3androidTextAttrChanged);
            DataBindingUtilKt.setChangeListener(this.tvComment, tvCommentdataAttrChanged);
            DataBindingUtilKt.setChangeListener(this.tvMainCode, tvMainCodedataAttrChanged);
        }
    }
}
