/*
 * Concrete binding for fragment_quickmenu that fills its base's view fields in one pass over the
 * layout. mapBindings walks the root and places each view whose ID is listed in sViewsWithIds into
 * an 18-slot array at that entry's index, with slot 0 holding the root. The private constructor
 * then passes those slots to the base in its parameter order. It has no variables and no
 * expressions, so a rebind does nothing but clear the dirty flags.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class FragmentQuickmenuBindingImpl extends FragmentQuickmenuBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each ID maps to a fixed array slot, and indexes 1 to 17 must match the bindings[...]
        // casts in the constructor. Slot 0 is reserved for the root, so adding a view means
        // extending both this table and the size passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ViewHoldForBottom1, 1);
        sViewsWithIds.put(R.id.viewHoldForBottomBtn, 2);
        sViewsWithIds.put(R.id.viewHodeForRgquickmenu, 3);
        sViewsWithIds.put(R.id.ViewForTop1, 4);
        sViewsWithIds.put(R.id.tvQuickMenuTitle, 5);
        sViewsWithIds.put(R.id.viewHoldForTitle, 6);
        sViewsWithIds.put(R.id.tv2btnSetting, 7);
        sViewsWithIds.put(R.id.tv2btnHelp, 8);
        sViewsWithIds.put(R.id.guidelineQuickMenuTabsEnd, 9);
        sViewsWithIds.put(R.id.rgQuickMenu, 10);
        sViewsWithIds.put(R.id.rbQmenuFunctions, 11);
        sViewsWithIds.put(R.id.rbQmenuMessage, 12);
        sViewsWithIds.put(R.id.rbQmenuDevStatus, 13);
        sViewsWithIds.put(R.id.viewLineForRg, 14);
        sViewsWithIds.put(R.id.flForQuickMenuFragment, 15);
        sViewsWithIds.put(R.id.btnExitHelp, 16);
        sViewsWithIds.put(R.id.imgTouchShowRemind, 17);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentQuickmenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is one slot for the root plus the seventeen tagged views. A smaller size would leave
        // no room for the highest index, 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentQuickmenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order differs from the parameter order: ViewForTop1 sits in slot 4 yet is
        // passed first, so each cast must stay paired with its table entry. The 0 means no
        // observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[1]
            , (android.widget.ImageView) bindings[16]
            , (androidx.viewpager2.widget.ViewPager2) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.RadioButton) bindings[13]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioGroup) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[14]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's layout tag. setRootTag then stores this binding on the root so the
        // view can be mapped back to it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, which here only resets mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding sets, since there are no variables to track
                // separately.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags under the lock makes hasPendingBindings report false until
            // invalidateAll sets them again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
