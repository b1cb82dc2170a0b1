/*
 * Fills a four-row list item from a ContentsData: each of four DotSeparatorView children of a
 * LinearLayout gets a left label and a right number through the leftText and rightText helpers.
 * setItem or invalidateAll sets bits in mDirtyFlags and asks for a rebind. executeBindings later
 * takes and clears those bits under the object lock, reads the item once, builds all eight strings
 * and pushes them to the views. No observable field is watched, so a change inside an existing
 * ContentsData shows only after setItem or invalidateAll is called again.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ItemContentsLayoutBindingImpl extends ItemContentsLayoutBinding  {

    /**
     * There are no included layouts and no id table, so all five views are located by their
     * binding tags during mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The four rows are in layout order, and row n shows page n on its right. Rows 2 to 4 take
     * their left label from a string resource formatted with item.num.
     */
    @NonNull
    private final com.alratia.robot.ui.views.DotSeparatorView mboundView1;
    @NonNull
    private final com.alratia.robot.ui.views.DotSeparatorView mboundView2;
    @NonNull
    private final com.alratia.robot.ui.views.DotSeparatorView mboundView3;
    @NonNull
    private final com.alratia.robot.ui.views.DotSeparatorView mboundView4;

    public ItemContentsLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of five views: index 0 is the root LinearLayout and indices
        // 1 to 4 are the rows. The private constructor's casts depend on that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemContentsLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.alratia.robot.ui.views.DotSeparatorView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.alratia.robot.ui.views.DotSeparatorView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.alratia.robot.ui.views.DotSeparatorView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.alratia.robot.ui.views.DotSeparatorView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Starts with the invalidate-all bit set, so the first executeBindings fills every row
        // even if setItem is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the invalidate-all flag. Overwriting any pending bit is harmless
                // because executeBindings treats 0x1 and 0x2 alike.
                mDirtyFlags = 0x2L;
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
        // Only binding id 6 (item) is handled; any other id returns false so the caller can tell
        // the value was not applied. A value that is not a ContentsData fails the cast with
        // ClassCastException.
        boolean variableSet = true;
        // 6 is the binding id of the "item" variable
        if (6 == variableId) {
            setItem((com.alratia.robot.model.ContentsData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.alratia.robot.model.ContentsData Item) {
        // Stores the item, marks bit 0x1, notifies listeners of property 6, then schedules a
        // rebind. The views change when executeBindings runs, not inside this call.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and resetting the flags in one locked step means a setItem arriving during the
        // rest of this pass sets a fresh bit and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alratia.robot.model.ContentsData item = mItem;
        int itemNum = 0;
        int numOfItemPage2 = 0;
        int numOfItemPage1 = 0;
        java.lang.String itemName = null;
        java.lang.String overviewString = null;
        java.lang.String slopeMeasuredString = null;
        java.lang.String picturesAndDetailsString = null;
        int numOfItemPage4 = 0;
        int numOfItemPage3 = 0;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage2 = null;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage1 = null;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage4 = null;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage3 = null;
        java.lang.String concatItemNumAndDotAndItemName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item the ints keep 0 and itemName keeps null. The first row then
                // reads "0. null" and every right column reads "0". For num 3, name "Pump" and
                // page1 12, row one shows "3. Pump" on the left and "12" on the right.
                if (item != null) {
                    // read item.num
                    itemNum = item.getNum();
                    // read item.name
                    itemName = item.getName();
                    // read item.page2
                    numOfItemPage2 = item.getPage2();
                    // read item.page1
                    numOfItemPage1 = item.getPage1();
                    // read item.page4
                    numOfItemPage4 = item.getPage4();
                    // read item.page3
                    numOfItemPage3 = item.getPage3();
                }


                // read @string/aaa1_overview
                overviewString = mboundView2.getResources().getString(R.string.aaa1_overview, itemNum);
                // read @string/slope_measured
                slopeMeasuredString = mboundView4.getResources().getString(R.string.slope_measured, itemNum);
                // read @string/pictures_and_details
                picturesAndDetailsString = mboundView3.getResources().getString(R.string.pictures_and_details, itemNum);
                // read (item.num) + (". ")
                concatItemNumAndDotAndItemName = (itemNum) + (". ");
                // read ("") + (item.page2)
                androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage2 = ("") + (numOfItemPage2);
                // read ("") + (item.page1)
                androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage1 = ("") + (numOfItemPage1);
                // read ("") + (item.page4)
                androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage4 = ("") + (numOfItemPage4);
                // read ("") + (item.page3)
                androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage3 = ("") + (numOfItemPage3);


                // read ((item.num) + (". ")) + (item.name)
                concatItemNumAndDotAndItemName = concatItemNumAndDotAndItemName + itemName;
        }
        // Uses the same mask as the block above, so the views are written only in a pass where all
        // eight strings were just rebuilt.
        if ((dirtyFlags & 0x3L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.leftText(this.mboundView1, concatItemNumAndDotAndItemName);
            com.alratia.robot.utils.DataBindingUtilKt.rightText(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage1);
            com.alratia.robot.utils.DataBindingUtilKt.leftText(this.mboundView2, overviewString);
            com.alratia.robot.utils.DataBindingUtilKt.rightText(this.mboundView2, androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage2);
            com.alratia.robot.utils.DataBindingUtilKt.leftText(this.mboundView3, picturesAndDetailsString);
            com.alratia.robot.utils.DataBindingUtilKt.rightText(this.mboundView3, androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage3);
            com.alratia.robot.utils.DataBindingUtilKt.leftText(this.mboundView4, slopeMeasuredString);
            com.alratia.robot.utils.DataBindingUtilKt.rightText(this.mboundView4, androidxDatabindingViewDataBindingSafeUnboxItemNumOfItemPage4);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
