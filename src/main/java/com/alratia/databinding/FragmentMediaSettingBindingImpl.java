/*
 * Binds the fragment_media_setting tree. Its 27 id-mapped views are collected by mapBindings into
 * a 28-slot array and handed to the superclass in slot order, while the root LinearLayout is kept
 * separately from slot 0. The superclass constructor takes the views by position, so each slot
 * number in the static table must line up with the matching argument and its cast type: TextView,
 * Spinner or plain View. After wiring, the root is tagged and invalidateAll schedules a first
 * pass. There are no variables or observed fields, so the dirty flag is the only mutable state.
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
 * Binding implementation for fragment_media_setting, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * The layout declares no variables, so binding only clears the dirty state.
 */
public class FragmentMediaSettingBindingImpl extends FragmentMediaSettingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slot numbers run from 1 to 27 without gaps; adding a view means adding an id here, adding a
    // cast at the same position in the constructor, and raising the array size.
    sViewsWithIds.put(R.id.btnPictureNaming, 1);
    sViewsWithIds.put(R.id.btnVideoNaming, 2);
    sViewsWithIds.put(R.id.spPictureResolution, 3);
    sViewsWithIds.put(R.id.spVideoResolution, 4);
    sViewsWithIds.put(R.id.tvPICTURES, 5);
    sViewsWithIds.put(R.id.tvPictureNaming, 6);
    sViewsWithIds.put(R.id.tvPictureResolution, 7);
    sViewsWithIds.put(R.id.tvSelectPicture, 8);
    sViewsWithIds.put(R.id.tvSelectVideo, 9);
    sViewsWithIds.put(R.id.tvSpPicture, 10);
    sViewsWithIds.put(R.id.tvSpVideo, 11);
    sViewsWithIds.put(R.id.tvVIDEOS, 12);
    sViewsWithIds.put(R.id.tvVideoNaming, 13);
    sViewsWithIds.put(R.id.tvVideoResolution, 14);
    sViewsWithIds.put(R.id.vSelectLine2, 15);
    sViewsWithIds.put(R.id.vSelectLine3, 16);
    sViewsWithIds.put(R.id.vSelectLine6, 17);
    sViewsWithIds.put(R.id.vSelectLine7, 18);
    sViewsWithIds.put(R.id.view_h1_debugModel, 19);
    sViewsWithIds.put(R.id.view_h2_fatigue, 20);
    sViewsWithIds.put(R.id.view_h3, 21);
    sViewsWithIds.put(R.id.view_h4, 22);
    sViewsWithIds.put(R.id.view_h5, 23);
    sViewsWithIds.put(R.id.view_h6, 24);
    sViewsWithIds.put(R.id.view_h7, 25);
    sViewsWithIds.put(R.id.view_h8_maxBackwards, 26);
    sViewsWithIds.put(R.id.view_w, 27);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public FragmentMediaSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size must be one more than the highest slot number, here 27 + 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
  }

  private FragmentMediaSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 3, 4, 10 and 11 are cast to Spinner, the rest of 1 to 14 to TextView, and 15 to 27 to
    // View; a layout that used another widget type at one of the TextView or Spinner ids would
    // throw ClassCastException here.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.Spinner) bindings[3]
        , (android.widget.Spinner) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.Spinner) bindings[10]
        , (android.widget.Spinner) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.view.View) bindings[15]
        , (android.view.View) bindings[16]
        , (android.view.View) bindings[17]
        , (android.view.View) bindings[18]
        , (android.view.View) bindings[19]
        , (android.view.View) bindings[20]
        , (android.view.View) bindings[21]
        , (android.view.View) bindings[22]
        , (android.view.View) bindings[23]
        , (android.view.View) bindings[24]
        , (android.view.View) bindings[25]
        , (android.view.View) bindings[26]
        , (android.view.View) bindings[27]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the tag the root carried from the layout; setRootTag then records this binding on the
    // root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the dirty flag to 0x1 and requests a rebind, so hasPendingBindings reports true until
    // executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
