/*
 * Wraps the inflated fragment_menu_setting tree. mapBindings fills a five-slot array with the root
 * ConstraintLayout in slot 0 and four id-mapped views in slots 1 to 4, which the private
 * constructor casts and passes to the superclass in that order. It then tags the root and calls
 * invalidateAll to schedule a first pass. With no variables or observed fields, the dirty flag,
 * guarded by the instance lock, is the only state.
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
 * Binding implementation for fragment_menu_setting, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * The layout declares no variables, so binding only clears the dirty state.
 */
public class FragmentMenuSettingBindingImpl extends FragmentMenuSettingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.img2btnClickHome, 1);
    sViewsWithIds.put(R.id.radiogroup, 2);
    // The layout id is setting_fragment, but the cast in the constructor and the superclass field
    // treat it as a ViewPager2 named settingFragment.
    sViewsWithIds.put(R.id.setting_fragment, 3);
    sViewsWithIds.put(R.id.tvGeneral, 4);
  }

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public FragmentMenuSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: the root plus the four ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragmentMenuSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.RadioGroup) bindings[2]
        , (androidx.viewpager2.widget.ViewPager2) bindings[3]
        , (android.widget.TextView) bindings[4]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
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
      // Copies and clears the flag under the lock; nothing else follows because this class has no
      // variables to push into views.
      mDirtyFlags = 0;
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
