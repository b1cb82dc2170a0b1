/*
 * Keeps a form of input views in step with one Project object in both directions. Project values
 * reach the views in executeBindings, which runs after setProject, invalidateAll or a change to
 * the project's observable name has set bits in mDirtyFlags and asked for a rebind. The bits are
 * read and cleared under a lock, so updates that arrive during a pass are kept for the next one.
 * Edits made in the views flow back through one InverseBindingListener per editable view, and each
 * listener writes into the current mProject. Only the project name is observed, so the other
 * fields are re-read only when the whole project is set again or everything is invalidated.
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
import com.alratia.robot.helper.dao.Project;

public class ProjectQueryDetailsBindingImpl extends ProjectQueryDetailsBinding  {

    /**
     * No included layouts are mapped, so mapBindings is given null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no bound expression each get a fixed slot in the bindings
        // array, here slots 10 to 21, after the root and nine bound views in slots 0 to 9, for 22
        // slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v1, 10);
        sViewsWithIds.put(R.id.v2, 11);
        sViewsWithIds.put(R.id.v3, 12);
        sViewsWithIds.put(R.id.v4, 13);
        sViewsWithIds.put(R.id.v5, 14);
        sViewsWithIds.put(R.id.v6, 15);
        sViewsWithIds.put(R.id.v7, 16);
        sViewsWithIds.put(R.id.v8, 17);
        sViewsWithIds.put(R.id.tvProjectDetails, 18);
        sViewsWithIds.put(R.id.tvCompliantDetails, 19);
        sViewsWithIds.put(R.id.swProjectDetails, 20);
        sViewsWithIds.put(R.id.viewForProjectName, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ProjectQueryDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's views into a 22-slot array in one walk of the view tree, then
        // hands the array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ProjectQueryDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots this binding tracks, and executeBindings
        // registers slot 0 for the project's name field. Each cast ties one array slot to one
        // superclass field, so these indexes must match sViewsWithIds and the layout's bound
        // views.
        super(bindingComponent, root, 1
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[9]
            , (android.widget.EditText) bindings[6]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[5]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[8]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[7]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[4]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[3]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[2]
            , (android.widget.Switch) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[1]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[21]
            );
        // Bound views carry a tag that is used to find them during mapping, and that tag is
        // cleared once each view is stored.
        this.Comment.setTag(null);
        this.addressEt.setTag(null);
        this.customerAddress.setTag(null);
        this.customerCity.setTag(null);
        this.customerCode.setTag(null);
        this.customerName.setTag(null);
        this.date.setTag(null);
        this.inspector.setTag(null);
        // Slot 0 is the layout's root ConstraintLayout.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvProjectName.setTag(null);
        // Marks the root view with this binding so the binding can later be found from the view.
        setRootTag(root);
        // Schedules the first full bind, which is also the only way the inverse listeners get
        // installed; setProject alone sets bit 0x2 and never reaches the listener block.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns the flags rather than ORing them in. Bit 0x4 alone falls inside
                // every mask tested in executeBindings (0x7, 0x6 and 0x4), so one pass rewrites
                // all values, re-registers the name and installs the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed; the read takes the same lock as every
            // write to the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 11, the project, is known here; any other id returns false so the
        // caller can tell the value was not applied.
        if (11 == variableId) {
            setProject((com.alratia.robot.helper.dao.Project) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setProject(@Nullable Project Project) {
        // The reference is stored before the flag is raised, so the rebind that follows reads the
        // new project. Bit 0x2 makes the next pass re-read every plain Project field as well as
        // the name.
        this.mProject = Project;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding with the same id 11 that setVariable accepts.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observable slot, so changes reported from any other slot are ignored
        // and return false.
        switch (localFieldId) {
            case 0 :
                return onChangeProjectProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
        // An ObservableField reports set() with field id 0, so each new name value marks bit 0x1.
        // Returning true tells the base class that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and zeroed in one locked step. A change that arrives while this pass
        // runs sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mProject is read once, so every read in this pass sees the same object even if
        // setProject runs meanwhile.
        com.alratia.robot.helper.dao.Project Project = mProject;
        java.lang.String tvProjectNameAndroidTextProjectProjectName = null;
        java.lang.String projectComment = null;
        java.lang.String projectInspector = null;
        androidx.databinding.ObservableField<java.lang.String> projectProjectName = null;
        java.lang.String projectCreateDay = null;
        java.lang.String projectAddressExact = null;
        java.lang.String projectZipCode = null;
        java.lang.String projectAddress = null;
        java.lang.String projectCity = null;
        java.lang.String projectCustomer = null;

        if ((dirtyFlags & 0x7L) != 0) {

                // The plain getters run only when the project was replaced or everything was
                // invalidated; a name-only change with flags 0x1 skips them. A null project leaves
                // all these locals null, and the block below then writes those nulls into the
                // views.
                if (((dirtyFlags & 0x6L) != 0) && (Project != null)) {
                    // read project.comment
                    projectComment = Project.getComment();
                    // read project.inspector
                    projectInspector = Project.getInspector();
                    // read project.obtainCreateDay()
                    projectCreateDay = Project.obtainCreateDay();
                    // read project.addressExact
                    projectAddressExact = Project.getAddressExact();
                    // read project.zipCode
                    projectZipCode = Project.getZipCode();
                    // read project.address
                    projectAddress = Project.getAddress();
                    // read project.city
                    projectCity = Project.getCity();
                    // read project.customer
                    projectCustomer = Project.getCustomer();
                }


                // The name field is read on any dirty pass, because the project may now hold a
                // different ObservableField from the one registered last time.
                if (Project != null) {
                    // read project.projectName
                    projectProjectName = Project.getProjectName();
                }
                // Moves observable slot 0 to the current name field, so a replaced field no longer
                // reaches onFieldChange; a null field leaves nothing observed.
                updateRegistration(0, projectProjectName);


                if (projectProjectName != null) {
                    // read project.projectName.get()
                    tvProjectNameAndroidTextProjectProjectName = projectProjectName.get();
                }
        }
        // With flags 0x2 after setProject, this mask matches and the eight plain values are
        // written. With flags 0x1 after a name change alone, the block is skipped.
        if ((0x6L & dirtyFlags) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.setData(this.Comment, projectComment);
            // addressEt is a plain EditText, so it goes through the library's TextView adapter
            // instead of the app's setData.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressEt, projectAddressExact);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.customerAddress, projectAddress);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.customerCity, projectCity);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.customerCode, projectZipCode);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.customerName, projectCustomer);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.date, projectCreateDay);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.inspector, projectInspector);
        }
        // Listeners are installed only on bit 0x4, which invalidateAll sets. They are wired at
        // construction and again on each full invalidation, but not when the project changes.
        if ((dirtyFlags & 0x4L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.Comment, (androidx.databinding.InverseBindingListener) CommentdataAttrChanged);
            // Only the after-change slot is filled, so each text change copies the EditText's text
            // back into the project.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.addressEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null
            , (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null
            , (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null
            , addressEtandroidTextAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.customerAddress, (androidx.databinding.InverseBindingListener) customerAddressdataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.customerCity, (androidx.databinding.InverseBindingListener) customerCitydataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.customerCode, (androidx.databinding.InverseBindingListener) customerCodedataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.customerName, (androidx.databinding.InverseBindingListener) customerNamedataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.inspector, (androidx.databinding.InverseBindingListener) inspectordataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.tvProjectName, (androidx.databinding.InverseBindingListener) tvProjectNamedataAttrChanged);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Mask 0x7 covers a name change, a new project and a full invalidation, so the name
            // view is refreshed in all three cases; a null project or null name field writes null.
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.tvProjectName, tvProjectNameAndroidTextProjectProjectName);
        }
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener CommentdataAttrChanged = new InverseBindingListener() {
        // Copies the Comment view's current value into the project's comment; no dirty bit is
        // raised, because comment is not observed.
        @Override
        public void onChange() {
            // Inverse of Project.comment
            //         is Project.setComment((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(Comment);
            // localize variables for thread safety
            // Project != null
            boolean ProjectJavaLangObjectNull = false;
            // Project
            com.alratia.robot.helper.dao.Project Project = mProject;

            // An edit made while no project is set is dropped and not stored anywhere.
            ProjectJavaLangObjectNull = (Project) != (null);
            if (ProjectJavaLangObjectNull) {

                Project.setComment(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener addressEtandroidTextAttrChanged = new InverseBindingListener() {
        // Reads the EditText's text as a String through the library adapter and stores it as
        // addressExact, which is not the field the customerAddress view edits.
        @Override
        public void onChange() {
            // Inverse of Project.addressExact
            //         is Project.setAddressExact((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(addressEt);
            // localize variables for thread safety
            // Project != null
            boolean ProjectJavaLangObjectNull = false;
            // Project
            com.alratia.robot.helper.dao.Project Project = mProject;

            ProjectJavaLangObjectNull = (Project) != (null);
            if (ProjectJavaLangObjectNull) {

                Project.setAddressExact(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * customerAddress edits Project.address, not addressExact.
     */
    private InverseBindingListener customerAddressdataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Project.address
            //         is Project.setAddress((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(customerAddress);
            // localize variables for thread safety
            // Project != null
            boolean ProjectJavaLangObjectNull = false;
            // Project
            com.alratia.robot.helper.dao.Project Project = mProject;

            ProjectJavaLangObjectNull = (Project) != (null);
            if (ProjectJavaLangObjectNull) {

                Project.setAddress(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * customerCity feeds Project.setCity.
     */
    private InverseBindingListener customerCitydataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Project.city
            //         is Project.setCity((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(customerCity);
            // localize variables for thread safety
            // Project != null
            boolean ProjectJavaLangObjectNull = false;
            // Project
            com.alratia.robot.helper.dao.Project Project = mProject;

            ProjectJavaLangObjectNull = (Project) != (null);
            if (ProjectJavaLangObjectNull) {

                Project.setCity(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * customerCode edits the project's zip code, not a customer field.
     */
    private InverseBindingListener customerCodedataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Project.zipCode
            //         is Project.setZipCode((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(customerCode);
            // localize variables for thread safety
            // Project != null
            boolean ProjectJavaLangObjectNull = false;
            // Project
            com.alratia.robot.helper.dao.Project Project = mProject;

            ProjectJavaLangObjectNull = (Project) != (null);
            if (ProjectJavaLangObjectNull) {

                Project.setZipCode(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * customerName feeds Project.setCustomer.
     */
    private InverseBindingListener customerNamedataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Project.customer
            //         is Project.setCustomer((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(customerName);
            // localize variables for thread safety
            // Project != null
            boolean ProjectJavaLangObjectNull = false;
            // Project
            com.alratia.robot.helper.dao.Project Project = mProject;

            ProjectJavaLangObjectNull = (Project) != (null);
            if (ProjectJavaLangObjectNull) {

                Project.setCustomer(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * inspector feeds Project.setInspector.
     */
    private InverseBindingListener inspectordataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Project.inspector
            //         is Project.setInspector((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(inspector);
            // localize variables for thread safety
            // Project != null
            boolean ProjectJavaLangObjectNull = false;
            // Project
            com.alratia.robot.helper.dao.Project Project = mProject;

            ProjectJavaLangObjectNull = (Project) != (null);
            if (ProjectJavaLangObjectNull) {

                Project.setInspector(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener tvProjectNamedataAttrChanged = new InverseBindingListener() {
        // Unlike the other listeners, this one writes into the observable name field. set() then
        // reaches onChangeProjectProjectName, marks bit 0x1 and schedules a rebind that writes the
        // value back into tvProjectName.
        @Override
        public void onChange() {
            // Inverse of Project.projectName.get()
            //         is Project.projectName.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.alratia.robot.utils.DataBindingUtilKt.getData(tvProjectName);
            // localize variables for thread safety
            // Project.projectName != null
            boolean ProjectProjectNameJavaLangObjectNull = false;
            // Project.projectName
            androidx.databinding.ObservableField<java.lang.String> ProjectProjectName1 = null;
            // Project
            com.alratia.robot.helper.dao.Project Project = mProject;
            // Project != null
            boolean ProjectJavaLangObjectNull = false;

            ProjectJavaLangObjectNull = (Project) != (null);
            if (ProjectJavaLangObjectNull) {

                ProjectProjectName1 = Project.getProjectName();

                ProjectProjectNameJavaLangObjectNull = (ProjectProjectName1) != (null);
                // A project whose name field is null drops the edit.
                if (ProjectProjectNameJavaLangObjectNull) {

                    ProjectProjectName1.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Project.projectName
        flag 1 (0x2L): Project
        flag 2 (0x4L): null
    flag mapping end*/
}
