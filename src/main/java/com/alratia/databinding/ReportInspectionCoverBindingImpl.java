/*
 * Binds a report cover layout to a tagline string and a Project, and writes the project's
 * customer, its observable project name and the tagline into three text views. The setters store a
 * value, OR a bit into mDirtyFlags and request a rebind. executeBindings later takes a copy of
 * those bits, clears them and updates only the views whose inputs changed. The project name is an
 * ObservableField watched through listener slot 0, so calling set on it comes back through
 * onFieldChange and marks bit 0x1 without any setter call.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.BR;
import com.alratia.R;

public class ReportInspectionCoverBindingImpl extends ReportInspectionCoverBinding {

    /**
     * There are no included layouts, so null is passed as the includes argument to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id go to these fixed slots of the seven-slot array that mapBindings
        // fills. The casts in the private constructor show that slots 0 to 3 hold the root and the
        // three bound text views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 4);
        sViewsWithIds.put(R.id.ivLogo, 5);
        sViewsWithIds.put(R.id.tvProjectLabel, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ReportInspectionCoverBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven is the size of the bindings array, one past the highest slot index used, which is
        // 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ReportInspectionCoverBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable listener slots; only slot 0, the project name field,
        // is used.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCompanyName.setTag(null);
        this.tvProjectName.setTag(null);
        this.tvTagline.setTag(null);
        setRootTag(root);
        // Starting with only the 0x8 bit makes the first executeBindings pass write all three text
        // views, because 0x8 is part of each of the masks 0xd, 0xc and 0xa.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x8 instead of OR-ing it in replaces any pending bits, which loses
                // nothing because 0x8 alone selects every view update.
                mDirtyFlags = 0x8L;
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
        // 14 and 11 are the ids the tagline and project setters pass to notifyPropertyChanged; any
        // other id returns false and changes nothing.
        if (14 == variableId) {
            setTagline((String) variable);
        }
        else if (11 == variableId) {
            setProject((com.alratia.robot.helper.dao.Project) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTagline(@Nullable String Tagline) {
        this.mTagline = Tagline;
        synchronized(this) {
            // Bit 0x2 alone matches only mask 0xa in executeBindings, so a tagline change rewrites
            // tvTagline and skips both project reads.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setProject(@Nullable com.alratia.robot.helper.dao.Project Project) {
        this.mProject = Project;
        synchronized(this) {
            // Bit 0x4 matches masks 0xd and 0xc, so a new project, or null, re-reads both the name
            // field and the customer and rewrites both views.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProjectProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
        // Only a whole-field notification (BR._all) marks bit 0x1; other field ids return false
        // and cause no rebind.
        if (fieldId == BR._all) {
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
        // The flags are copied and zeroed under the lock, so a change made while the views are
        // being written sets fresh bits and is handled by a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String tagline = mTagline;
        androidx.databinding.ObservableField<java.lang.String> projectProjectName = null;
        java.lang.String customerClient = null;
        java.lang.String projectProjectNameJavaLangObjectNull = null;
        com.alratia.robot.helper.dao.Project project = mProject;

        // 0xd is 0x1, 0x4 and 0x8 combined: a name-field change, a new project and a full
        // invalidation each require the project name to be read again.
        if ((dirtyFlags & 0xdL) != 0) {


                if (project != null) {
                    // read project.projectName
                    projectProjectName = project.getProjectName();
                }
                // Registering slot 0 again on each such pass moves the listener to the current
                // project's name field. When the project or its field is null, the slot gets null
                // and the name text becomes null.
                updateRegistration(0, projectProjectName);


                if (projectProjectName != null) {
                    // read project.projectName.get()
                    projectProjectNameJavaLangObjectNull = projectProjectName.get();
                }


                // The customer depends only on the project reference. For flags 0x1, 0xd & 0x1 is
                // nonzero but 0xc & 0x1 is 0, so only tvProjectName is rewritten.
                if ((dirtyFlags & 0xcL) != 0) {



                        if (project != null) {
                            // read project.customer
                            customerClient = project.getCustomer();
                        }
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // With a null project, customerClient stays null and the company text is set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCompanyName, customerClient);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvProjectName, projectProjectNameJavaLangObjectNull);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTagline, tagline);
        }
    }
    /**
     * Every bit is set until invalidateAll in the constructor narrows the flags to 0x8.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): project.projectName
        flag 1 (0x2L): tagline
        flag 2 (0x4L): project
        flag 3 (0x8L): null
    flag mapping end*/
}
