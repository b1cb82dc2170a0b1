/*
 * Maps the pipe-diameter measuring dialog into a 24-slot array. Slot 0 is the LinearLayout root,
 * and slots 1 to 23 are the views whose ids are listed in sViewsWithIds, passed in that order to
 * the parent constructor. The class sets no text, image or listener itself. Dirty-flag handling is
 * the same lock-guarded set-and-clear pair as in the other binding implementations, with no
 * variables or observed fields.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Binding implementation for dialog_fragment_measur_pipediameter, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * The layout declares no variables, so binding only clears the dirty state.
 */
public class DialogFragmentMeasurPipediameterBindingImpl extends DialogFragmentMeasurPipediameterBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Each index here must equal the position of the matching cast in the constructor's super
    // call: bottom_line at 1 becomes the plain View argument, and tvWaitProgressbar at 23 becomes
    // the last TextView.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.bottom_line, 1);
    sViewsWithIds.put(R.id.img2btnBack, 2);
    sViewsWithIds.put(R.id.img2btnClickHome, 3);
    sViewsWithIds.put(R.id.img2btnClickMeasureCancel, 4);
    sViewsWithIds.put(R.id.img2btnClickMeasureOk, 5);
    sViewsWithIds.put(R.id.img2btnHistory, 6);
    sViewsWithIds.put(R.id.img2btnSaveImg, 7);
    sViewsWithIds.put(R.id.imgMeasureEnd, 8);
    sViewsWithIds.put(R.id.imgPic1, 9);
    sViewsWithIds.put(R.id.imgPic2, 10);
    sViewsWithIds.put(R.id.imgPic3, 11);
    sViewsWithIds.put(R.id.img_ptzRotateAngle, 12);
    sViewsWithIds.put(R.id.img_ptzpitchingAngle, 13);
    sViewsWithIds.put(R.id.imgWaitProgressC, 14);
    sViewsWithIds.put(R.id.llMeasureTitle, 15);
    sViewsWithIds.put(R.id.progressBarWait, 16);
    sViewsWithIds.put(R.id.rlContainPtzPose, 17);
    sViewsWithIds.put(R.id.rootWidget, 18);
    sViewsWithIds.put(R.id.sbMeasureProgress, 19);
    sViewsWithIds.put(R.id.tv_measure_content, 20);
    sViewsWithIds.put(R.id.tv_measure_title, 21);
    sViewsWithIds.put(R.id.tv_ptzAngle, 22);
    sViewsWithIds.put(R.id.tvWaitProgressbar, 23);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public DialogFragmentMeasurPipediameterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 24 is the root at index 0 plus the 23 ids above; an added id needs both a new index there
    // and a larger count here.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
  }

  private DialogFragmentMeasurPipediameterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // rootWidget, at slot 18, is cast to ConstraintLayout and is a separate view from the
    // LinearLayout at slot 0 that serves as this binding's root.
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.ProgressBar) bindings[16]
        , (android.widget.RelativeLayout) bindings[17]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
        , (android.widget.SeekBar) bindings[19]
        , (android.widget.TextView) bindings[20]
        , (android.widget.TextView) bindings[21]
        , (android.widget.TextView) bindings[22]
        , (android.widget.TextView) bindings[23]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag once mapping is done; setRootTag then stores this binding on the root
    // view so it can be found from that view later.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // One bit is enough because nothing binds per variable. Any non-zero value makes
      // hasPendingBindings true until executeBindings runs.
      mDirtyFlags = 0x1L;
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every variableId, so a caller that sets a variable gets no effect.
    boolean variableSet = true;
    variableSet = false;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
