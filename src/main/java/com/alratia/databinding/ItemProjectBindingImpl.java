/*
 * Keeps an item_project row in step with a Project. The project's checked, selected and
 * projectName observables drive the checkbox, the background selection and the name text, and
 * obtainCreateDay fills the create-time text. Each input sets one bit in mDirtyFlags: setProject
 * sets 0x8, onFieldChange sets the bit of the observable that changed, and invalidateAll sets
 * 0x10. executeBindings takes and clears the bits, then updates only the views whose masks match.
 * Checkbox toggles flow back into checked through the inverse listener.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemProjectBindingImpl extends ItemProjectBinding  {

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
    private androidx.databinding.InverseBindingListener customCheckboxandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Fires when the checkbox toggles and copies isChecked into the project's checked
        // observable. It is skipped when no project is set or the project has no checked
        // observable. The write raises onChangeProjectChecked, which schedules a pass that sets
        // the same value back on the checkbox.
        @Override
        public void onChange() {
            // Inverse of mProject.checked
            boolean checked = customCheckbox.isChecked();
            // mProject != null
            boolean mProjectJavaLangObjectNull = false;
            // mProject
            com.alratia.robot.helper.dao.Project mProject = null;
            // mProject.checked
            androidx.databinding.ObservableBoolean mProjectChecked = null;
            // mProject
            mProject = ItemProjectBindingImpl.this.mProject;
            // mProject != null
            mProjectJavaLangObjectNull = (mProject) != (null);
            if (mProjectJavaLangObjectNull) {


                mProjectChecked = mProject.getChecked();

                if (mProjectChecked != null) {
                    // read mProject.checked
                    // invoke mProject.getChecked().set(checked)
                    mProjectChecked.set(checked);
                }
            }
        }
    };

    public ItemProjectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the number of views mapBindings collects: root, background, checkbox, name and
        // create time. The 3 passed to super counts the observable slots, and these two numbers
        // differ on purpose.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemProjectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // mapBindings found these views by their tags, and clearing the tags frees them.
        // setRootTag stores this binding on the root so it can be retrieved from the view.
        this.customCheckbox.setTag(null);
        this.llBackgroundProject.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCreateTime.setTag(null);
        this.tvProjectName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 lies inside every mask in executeBindings, so this one bit refreshes every
                // view and attaches the checkbox listener.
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
        // 11 matches the id that setProject passes to notifyPropertyChanged. Other ids return
        // false because this layout has no other variable.
        if (11 == variableId) {
            setProject((com.alratia.robot.helper.dao.Project) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProject(@Nullable com.alratia.robot.helper.dao.Project Project) {
        this.mProject = Project;
        synchronized(this) {
            // 0x8 is included in the masks 0x19, 0x1a, 0x18 and 0x1c. A new project therefore
            // rebinds all four views and moves the registrations to the new project's observables.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot order here is 0 checked, 1 selected, 2 projectName. It differs from the
        // pipeline row and must match the updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeProjectChecked((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeProjectSelected((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeProjectProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProjectChecked(androidx.databinding.ObservableBoolean ProjectChecked, int fieldId) {
        // Only fieldId 0, the whole-value change reported on set, marks the row dirty. Any other
        // id returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProjectSelected(androidx.databinding.ObservableBoolean ProjectSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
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
            // The flags are copied and cleared under the lock, so a change arriving mid-pass sets
            // new bits and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String projectCreateDay = null;
        boolean projectSelected = false;
        boolean projectChecked = false;
        com.alratia.robot.helper.dao.Project mProject = this.mProject;
        java.lang.String projectProjectNameGet = null;
        androidx.databinding.ObservableBoolean projectSelected1 = null;
        androidx.databinding.ObservableBoolean projectChecked1 = null;
        androidx.databinding.ObservableField<java.lang.String> projectProjectName = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {
                        if (mProject != null) {
                            // read mProject.checked
                            projectChecked1 = mProject.getChecked();
                        }
                        updateRegistration(0, projectChecked1);


                        if (projectChecked1 != null) {
                            // read mProject.checked.get()
                            projectChecked = projectChecked1.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                        if (mProject != null) {
                            // read mProject.selected
                            projectSelected1 = mProject.getSelected();
                        }
                        updateRegistration(1, projectSelected1);


                        if (projectSelected1 != null) {
                            // read mProject.selected.get()
                            projectSelected = projectSelected1.get();
                }
            }
            // The 0x18 mask holds no observable bit, because the create day is read through a
            // plain method call. It is refreshed only when the project is replaced or
            // invalidateAll runs, not when the project's data changes later.
            if ((dirtyFlags & 0x18L) != 0) {



                        if (mProject != null) {
                            // read mProject.obtainCreateDay()
                            projectCreateDay = mProject.obtainCreateDay();
                        }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                        if (mProject != null) {
                            // read mProject.projectName
                            projectProjectName = mProject.getProjectName();
                        }
                        // Registering even a null value replaces the previous project's
                        // projectName listener. A stale project can then no longer dirty this row.
                        updateRegistration(2, projectProjectName);


                        if (projectProjectName != null) {
                            // read mProject.projectName.get()
                            projectProjectNameGet = projectProjectName.get();
                }
            }
        }
        // Worked example: a toggle of selected sets 0x2. 0x2 & 0x19 is zero and 0x2 & 0x1a is
        // non-zero, so only the background selection is updated.
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.customCheckbox, projectChecked);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // This runs only when the 0x10 bit is set, so at construction or after invalidateAll.
            // The listener keeps working across projects because it reads mProject when it fires.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.customCheckbox, (android.widget.CompoundButton.OnCheckedChangeListener)null, customCheckboxandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The selection helper gets the background layout, not the root, together with the
            // selected flag. The flag is false when there is no project or no selected observable.
            com.alratia.robot.utils.DataBindingUtilKt.selection(this.llBackgroundProject, projectSelected);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCreateTime, projectCreateDay);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvProjectName, projectProjectNameGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): project.checked
        flag 1 (0x2L): project.selected
        flag 2 (0x4L): project.projectName
        flag 3 (0x8L): project
        flag 4 (0x10L): null
    flag mapping end*/
}
