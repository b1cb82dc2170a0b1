/*
 * Keeps an item_pipeline row in step with a Section. The section's sectionName, checked and
 * selected observables drive the name text, the checkbox and the row selection, and toggling the
 * checkbox writes back into checked. Every input sets one bit in mDirtyFlags: setSection sets 0x8,
 * each observable change sets its own bit through onFieldChange, and invalidateAll sets 0x10.
 * requestRebind later leads to executeBindings, which takes and clears the bits. It refreshes only
 * the views whose masks they touch and re-registers on whatever observables the section currently
 * holds.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemPipelineBindingImpl extends ItemPipelineBinding  {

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
    private final android.widget.LinearLayout mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener customCheckboxandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Fires when the checkbox toggles and copies isChecked into the section's checked
        // observable. It does nothing if no section is set or the section has no checked
        // observable. Setting the observable raises onChangeSectionChecked, which schedules a pass
        // that pushes the same value back to the checkbox.
        @Override
        public void onChange() {
            // Inverse of mSection.checked
            boolean checked = customCheckbox.isChecked();
            // mSection != null
            boolean mSectionJavaLangObjectNull = false;
            // mSection
            com.alratia.robot.helper.dao.Section mSection = null;
            // mSection.checked
            androidx.databinding.ObservableBoolean mSectionChecked = null;
            // mSection
            mSection = ItemPipelineBindingImpl.this.mSection;
            // mSection != null
            mSectionJavaLangObjectNull = (mSection) != (null);
            if (mSectionJavaLangObjectNull) {


                mSectionChecked = mSection.getChecked();

                if (mSectionChecked != null) {
                    // read mSection.checked
                    // invoke mSection.getChecked().set(checked)
                    mSectionChecked.set(checked);
                }
            }
        }
    };

    public ItemPipelineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's 3 views into an array, indexed the way the private
        // constructor reads them. Both static tables are null because the layout has no included
        // layouts and no id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemPipelineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // mapBindings located these views by their tags, and clearing the tags frees them.
        // setRootTag stores this binding on the root so it can be found from the view later.
        this.customCheckbox.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvPipelineName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough here. 0x10 is part of every mask in
                // executeBindings, so this bit alone refreshes all views and attaches the checkbox
                // listener.
                mDirtyFlags = 0x10L;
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
        // 13 is the same id that setSection passes to notifyPropertyChanged. Any other id is not a
        // variable of this layout and returns false.
        if (13 == variableId) {
            setSection((com.alratia.robot.helper.dao.Section) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSection(@Nullable com.alratia.robot.helper.dao.Section Section) {
        this.mSection = Section;
        synchronized(this) {
            // 0x8 lies inside the masks 0x19, 0x1a and 0x1c. A new section therefore rereads all
            // three observables, rebinds every view and moves the registrations to the new
            // section's fields.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration in executeBindings: 0 is
        // sectionName, 1 is checked and 2 is selected. Returning true tells the base class that a
        // rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeSectionSectionName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeSectionChecked((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeSectionSelected((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSectionSectionName(androidx.databinding.ObservableField<java.lang.String> SectionSectionName, int fieldId) {
        // Only fieldId 0, the whole-value change an observable reports when it is set, is acted
        // on. Any other id returns false and leaves the flags untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSectionChecked(androidx.databinding.ObservableBoolean SectionChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSectionSelected(androidx.databinding.ObservableBoolean SectionSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change that arrives during this
            // pass then sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean sectionChecked = null;
        com.alratia.robot.helper.dao.Section mSection = this.mSection;
        androidx.databinding.ObservableBoolean sectionSelected = null;
        androidx.databinding.ObservableField<java.lang.String> sectionSectionName = null;
        boolean sectionChecked1 = false;
        boolean sectionSelected1 = false;
        java.lang.String sectionSectionNameGet = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Worked example: if only sectionName changed, dirtyFlags is 0x1. Then 0x1 & 0x19 is
            // non-zero but 0x1 & 0x1a and 0x1 & 0x1c are zero, so only the name is reread and set.
            if ((dirtyFlags & 0x19L) != 0) {
                        if (mSection != null) {
                            // read mSection.sectionName
                            sectionSectionName = mSection.getSectionName();
                        }
                        // Registering a null value drops the listener on the previous section's
                        // sectionName. An old section can then no longer trigger rebinds of this
                        // row.
                        updateRegistration(0, sectionSectionName);


                        if (sectionSectionName != null) {
                            // read mSection.sectionName.get()
                            sectionSectionNameGet = sectionSectionName.get();
                        }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                        if (mSection != null) {
                            // read mSection.checked
                            sectionChecked = mSection.getChecked();
                        }
                        updateRegistration(1, sectionChecked);


                        if (sectionChecked != null) {
                            // read mSection.checked.get()
                            sectionChecked1 = sectionChecked.get();
                        }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                        if (mSection != null) {
                            // read mSection.selected
                            sectionSelected = mSection.getSelected();
                        }
                        updateRegistration(2, sectionSelected);


                        if (sectionSelected != null) {
                            // read mSection.selected.get()
                            sectionSelected1 = sectionSelected.get();
                        }
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.customCheckbox, sectionChecked1);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Only the 0x10 bit attaches the listener, so this happens at construction or after
            // invalidateAll, never on setSection. The listener still follows section changes
            // because it reads mSection each time it fires.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.customCheckbox, (android.widget.CompoundButton.OnCheckedChangeListener)null, customCheckboxandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The selection helper receives the row root and the selected flag. The flag is false
            // when there is no section or no selected observable.
            com.alratia.robot.utils.DataBindingUtilKt.selection(this.mboundView0, sectionSelected1);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPipelineName, sectionSectionNameGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): section.sectionName
        flag 1 (0x2L): section.checked
        flag 2 (0x4L): section.selected
        flag 3 (0x8L): section
        flag 4 (0x10L): null
    flag mapping end*/
}
