/*
 * Fills the project information page from a project and a page number. The constructor maps the
 * layout's views into an array, passes the shared ones to the base class, keeps nine private views
 * and marks everything dirty. Each setter stores its value, sets a dirty bit and requests a
 * rebind, and a change inside the project's observable name sets bit 0 through onFieldChange.
 * executeBindings then takes and clears the bits and rewrites only the texts whose inputs changed,
 * so setters may run in any order before that pass. Every dirty-flag access is synchronized on the
 * binding.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public class ReportProjectInformationBindingImpl extends ReportProjectInformationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts; views found only by id take array slots 11 to 20, after
        // slots 0 to 10, which hold the bound views.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.markTL_H, 11);
        sViewsWithIds.put(R.id.markTL_V, 12);
        sViewsWithIds.put(R.id.markTR_H, 13);
        sViewsWithIds.put(R.id.markTR_V, 14);
        sViewsWithIds.put(R.id.markBL_H, 15);
        sViewsWithIds.put(R.id.markBL_V, 16);
        sViewsWithIds.put(R.id.markBR_H, 17);
        sViewsWithIds.put(R.id.markBR_V, 18);
        sViewsWithIds.put(R.id.ivHeaderLogo, 19);
        sViewsWithIds.put(R.id.tvTitle, 20);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.TextView projectNameView;
    @NonNull
    private final android.widget.TextView inspectorView;
    @NonNull
    private final android.widget.TextView dateView;
    @NonNull
    private final android.widget.TextView customerView;
    @NonNull
    private final android.widget.TextView addressView;
    @NonNull
    private final android.widget.TextView zipView;
    @NonNull
    private final android.widget.TextView cityView;
    @NonNull
    private final android.widget.TextView commentView;

    public ReportProjectInformationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the highest slot, 20, plus one, so the array size and the id map must change
        // together.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ReportProjectInformationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One registration slot, slot 0, is reserved for the project's observable name.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[19]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[20]
            );
        // Each bound view's tag is cleared once the views are mapped, so the binding tags from the
        // layout do not stay on the views.
        this.addressView = (android.widget.TextView) bindings[6];
        this.addressView.setTag(null);
        this.cityView = (android.widget.TextView) bindings[8];
        this.cityView.setTag(null);
        this.commentView = (android.widget.TextView) bindings[9];
        this.commentView.setTag(null);
        this.customerView = (android.widget.TextView) bindings[5];
        this.customerView.setTag(null);
        this.dateView = (android.widget.TextView) bindings[4];
        this.dateView.setTag(null);
        this.inspectorView = (android.widget.TextView) bindings[3];
        this.inspectorView.setTag(null);
        this.projectNameView = (android.widget.TextView) bindings[2];
        this.projectNameView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvFooterPage.setTag(null);
        this.tvHeaderProjectName.setTag(null);
        this.zipView = (android.widget.TextView) bindings[7];
        this.zipView.setTag(null);
        // setRootTag links the root view to this binding, and invalidateAll forces the first full
        // pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing replaces the all-ones start value with bit 3. Every
                // mask in executeBindings includes bit 3, so the next pass rewrites every text.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value present before the
            // constructor finishes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setCurrPage((java.lang.Integer) variable);
        }
        else if (11 == variableId) {
            setProject((com.alratia.robot.helper.dao.Project) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCurrPage(@Nullable java.lang.Integer CurrPage) {
        this.mCurrPage = CurrPage;
        synchronized(this) {
            // Bit 1 alone rebuilds only the footer: 0x2 matches the mask 0xe but neither 0xc nor
            // 0xd.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setProject(@Nullable com.alratia.robot.helper.dao.Project Project) {
        this.mProject = Project;
        synchronized(this) {
            // Bit 2 is in all three masks, so every project text is rebuilt and the name listener
            // moves to the new project's field.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; events from any other slot return false and cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeProjectProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProjectProjectName(androidx.databinding.ObservableField<java.lang.String> ProjectProjectName, int fieldId) {
        // Only a fieldId of 0 marks the name dirty and returns true, which requests a rebind; any
        // other id is ignored.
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
        // Copying and clearing the bits in one locked step means a setter running during this pass
        // leaves a fresh bit and a further rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer currPage = mCurrPage;
        com.alratia.robot.helper.dao.Project project = mProject;
        java.lang.String projectGetComment = null;
        java.lang.String aaainspectorProjectGetInspector = null;
        java.lang.String aaadateProjectObtainCreateDay = null;
        java.lang.String customerAddressProjectCompleteAddress = null;
        java.lang.String zipProjectGetZipCode = null;
        java.lang.String cityProjectGetCity = null;
        java.lang.String customerNameProjectGetCustomer = null;
        java.lang.String aaaOfProjectGetPageCountProjectPage = null;
        java.lang.String projectProjectNameGet = null;
        java.lang.String aaaProjectNameProjectProjectName = null;

        // 0xf covers all four bits, so the computation is skipped only when nothing is dirty.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xcL) != 0) {
                java.lang.String projectGetInspector = null;
                java.lang.String projectObtainCreateDay = null;
                java.lang.String projectCompleteAddress = null;
                java.lang.String projectGetZipCode = null;
                java.lang.String projectGetCity = null;
                java.lang.String projectGetCustomer = null;

                // With a null project the locals stay null and are still passed as the format
                // arguments below.
                if (project != null) {
                    projectGetComment = project.getComment();
                    projectGetInspector = project.getInspector();
                    projectObtainCreateDay = project.obtainCreateDay();
                    projectCompleteAddress = project.completeAddress();
                    projectGetZipCode = project.getZipCode();
                    projectGetCity = project.getCity();
                    projectGetCustomer = project.getCustomer();
                }

                // Each label is formatted with its own view's resources and a single argument.
                aaainspectorProjectGetInspector = inspectorView.getResources().getString(R.string.aaainspector_mh, projectGetInspector);
                aaadateProjectObtainCreateDay = dateView.getResources().getString(R.string.aaadate_mh, projectObtainCreateDay);
                customerAddressProjectCompleteAddress = addressView.getResources().getString(R.string.customer_address_mh, projectCompleteAddress);
                zipProjectGetZipCode = zipView.getResources().getString(R.string.zip_mh, projectGetZipCode);
                cityProjectGetCity = cityView.getResources().getString(R.string.city_mh, projectGetCity);
                customerNameProjectGetCustomer = customerView.getResources().getString(R.string.customer_name_mh, projectGetCustomer);
            }
            // 0xe means currPage, project or invalidate. For example, after setCurrPage(3) alone
            // the flags are 0x2, so only this block runs, with the page count taken from the
            // project, or 0 when it is null.
            if ((dirtyFlags & 0xeL) != 0) {
                int projectPageCount = 0;
                if (project != null) {
                    projectPageCount = project.getPageCount();
                }
                aaaOfProjectGetPageCountProjectPage = tvFooterPage.getResources().getString(R.string.aaaOf, currPage, projectPageCount);
            }
            if ((dirtyFlags & 0xdL) != 0) {
                androidx.databinding.ObservableField<java.lang.String> projectProjectName = null;
                if (project != null) {
                    projectProjectName = project.getProjectName();
                }
                // Moves the slot 0 listener to the current name field, or drops it when there is
                // none, so later set() calls on the field reach onFieldChange.
                updateRegistration(0, projectProjectName);

                if (projectProjectName != null) {
                    projectProjectNameGet = projectProjectName.get();
                }
                // projectNameView gets the formatted name, while tvHeaderProjectName below gets
                // the raw value.
                aaaProjectNameProjectProjectName = projectNameView.getResources().getString(R.string.aaaProjectName, projectProjectNameGet);
            }
        }
        // Views are written only for groups whose bits were copied, so a name change (0x1) touches
        // just the two name views.
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.projectNameView, aaaProjectNameProjectProjectName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHeaderProjectName, projectProjectNameGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inspectorView, aaainspectorProjectGetInspector);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateView, aaadateProjectObtainCreateDay);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.customerView, customerNameProjectGetCustomer);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressView, customerAddressProjectCompleteAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.zipView, zipProjectGetZipCode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cityView, cityProjectGetCity);
            // The comment is shown as stored, with no format string.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commentView, projectGetComment);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFooterPage, aaaOfProjectGetPageCountProjectPage);
        }
    }
    // bit 0: project.projectName, bit 1: currPage, bit 2: project, bit 3: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
