/*
 * Binds a Section and a DefectItem to a detail row. tvItemComment shows the item's comment.
 * tvItemHeader shows the item's distance for the section's unit choice, then a comma, then the
 * item's free text, or its main code when the free text is empty. The image, clock and label views
 * are held by id only and get no values here. setSection sets bit 0x1, setItem sets 0x2 and
 * invalidateAll sets 0x4. Bits 0x8 and 0x10 live only inside executeBindings and record which
 * branch the header takes.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ItemSectionDetailBindingImpl extends ItemSectionDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // These views are bound to nothing; their slots 3 to 5 follow the three bound views in
        // slots 0 to 2.
        sViewsWithIds.put(R.id.ivItemImage, 3);
        sViewsWithIds.put(R.id.ivItemClock, 4);
        sViewsWithIds.put(R.id.tvItemCommentLabel, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemSectionDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemSectionDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields: Section and DefectItem are held as plain values, so changes inside
        // them show only after a setter or invalidateAll runs again.
        super(bindingComponent, root, 0
            , (com.alratia.robot.ui.views.ClockView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvItemComment.setTag(null);
        this.tvItemHeader.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        // 13 is the section id and 6 the item id; the setters work in either order because each
        // adds only its own bit.
        if (13 == variableId) {
            setSection((com.alratia.robot.helper.dao.Section) variable);
        }
        else if (6 == variableId) {
            setItem((com.alratia.robot.model.DefectItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSection(@Nullable com.alratia.robot.helper.dao.Section Section) {
        this.mSection = Section;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.alratia.robot.model.DefectItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reset under the lock so setter calls made during this pass survive for the next one.
            mDirtyFlags = 0;
        }
        com.alratia.robot.helper.dao.Section section = mSection;
        com.alratia.robot.model.DefectItem item = mItem;
        java.lang.String itemMainCodeItemFreeTextStringBuilderCom = null;
        java.lang.String itemMainCodeItemFreeText = null;
        java.lang.String itemObtainDistanceSectionUnitSelectToStringItemFreeTextStringBuilderCom = null;
        java.lang.String itemFreeText = null;
        java.lang.String itemMainCode = null;
        java.lang.String itemObtainDistanceSectionUnitSelectToString = null;
        int sectionUnitSelect = 0;
        boolean itemFreeTextJavaLangStringIsEmpty = false;
        java.lang.String itemComment = null;

        if ((dirtyFlags & 0x7L) != 0) {

                // With no section, unitSelect stays 0, and that 0 is still handed to
                // obtainDistance.
                if (section != null) {
                    // read section.unitSelect
                    sectionUnitSelect = section.getUnitSelect();
                }


                if (item != null) {
                    // read item.freeText
                    itemFreeText = item.getFreeText();
                }


                // With no item, the distance stays null, and the concatenation below turns it into
                // the text null.
                if (item != null) {
                    // read item.obtainDistance(sectionUnitSelect)
                    itemObtainDistanceSectionUnitSelectToString = item.obtainDistance(sectionUnitSelect);
                }


                // read TextUtils.isEmpty(item.freeText)
                itemFreeTextJavaLangStringIsEmpty = android.text.TextUtils.isEmpty(itemFreeText);
            // This inner test repeats the outer mask, so it always passes here. It sets 0x10 when
            // free text is empty and the main code must be read, or 0x8 when free text is shown.
            if ((dirtyFlags & 0x7L) != 0) {
                if(itemFreeTextJavaLangStringIsEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            // The comment depends only on the item, so a section-only change (0x1) leaves
            // tvItemComment untouched.
            if ((dirtyFlags & 0x6L) != 0) {

                    if (item != null) {
                        // read item.comment
                        itemComment = item.getComment();
                    }
            }

            // mainCode is read only when it will be shown; when free text is present, getMainCode
            // is not called.
            if ((dirtyFlags & 0x10L) != 0) {

                    if (item != null) {
                        // read item.mainCode
                        itemMainCode = item.getMainCode();
                    }
            }

            // Example: distance "12.5" with empty free text and main code "BAB" gives "12.5,BAB";
            // with free text "crack" it gives "12.5,crack". A null item gives "null,null".
            if ((dirtyFlags & 0x7L) != 0) {

                        // read item.obtainDistance(section.unitSelect) + ','
                        itemObtainDistanceSectionUnitSelectToStringItemFreeTextStringBuilderCom = (itemObtainDistanceSectionUnitSelectToString) + (",");


                        // read TextUtils.isEmpty(item.freeText) ? item.mainCode : item.freeText
                        itemMainCodeItemFreeText = (itemFreeTextJavaLangStringIsEmpty) ? itemMainCode : itemFreeText;


                        // read (item.obtainDistance(section.unitSelect) + ',') + (TextUtils.isEmpty(item.freeText) ? item.mainCode : item.freeText)
                        itemMainCodeItemFreeTextStringBuilderCom = (itemObtainDistanceSectionUnitSelectToStringItemFreeTextStringBuilderCom) + (itemMainCodeItemFreeText);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemComment, itemComment);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemHeader, itemMainCodeItemFreeTextStringBuilderCom);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): section
        flag 1 (0x2L): item
        flag 2 (0x4L): null
        flag 3 (0x8L): TextUtils.isEmpty(item.freeText) ? item.mainCode : item.freeText == false
        flag 4 (0x10L): TextUtils.isEmpty(item.freeText) ? item.mainCode : item.freeText == true
    flag mapping end*/
}
