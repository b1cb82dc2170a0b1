/*
 * Binds an HmxPipelineViewModel to the project screen in both directions: the model's seachInfo
 * LiveData sets the text of editQuery, and edits typed into editQuery are written back to
 * seachInfo through an inverse listener. Each change is recorded as a bit in mDirtyFlags under a
 * lock. executeBindings reads and clears those bits in one step, then refreshes only the views
 * whose bits are set. The constructor maps 15 layout views, clears their binding tags and calls
 * invalidateAll, so the first pass sets everything, including the one-time text watcher and the
 * tvProjectTitle string.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.alratia.R;
import com.alratia.robot.ui.fragments.HmxPipelineViewModel;

public class FragmentProjectHmxBindingImpl extends FragmentProjectHmxBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array; slots 0 to 2 (the root, tvProjectTitle and
        // editQuery) are not listed here and are filled by mapBindings itself.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewContainTopMenu, 3);
        sViewsWithIds.put(R.id.view_center, 4);
        sViewsWithIds.put(R.id.view_left_w, 5);
        sViewsWithIds.put(R.id.down_project, 6);
        sViewsWithIds.put(R.id.rb, 7);
        sViewsWithIds.put(R.id.tvGalleryTitle, 8);
        sViewsWithIds.put(R.id.tvReportTitle, 9);
        sViewsWithIds.put(R.id.view_ed_h, 10);
        sViewsWithIds.put(R.id.view_bg_edit, 11);
        sViewsWithIds.put(R.id.btnSearch, 12);
        sViewsWithIds.put(R.id.meun_fv, 13);
        sViewsWithIds.put(R.id.fragmentVp, 14);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * Runs when the text of editQuery changes: it copies the current text into model.seachInfo,
     * and the edit goes nowhere if the model or its seachInfo is null.
     */
    private InverseBindingListener editQueryandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.seachInfo.getValue()
            //         is model.seachInfo.setValue(TextViewBindingAdapter.getTextString(editQuery))
            String modelSeachInfoGetValue = TextViewBindingAdapter.getTextString(editQuery);
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model
            HmxPipelineViewModel model = mModel;
            // model.seachInfo != null
            boolean modelSeachInfoJavaLangObjectNull = false;
            // model.seachInfo
            MutableLiveData<String> modelSeachInfo = null;

            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {

                modelSeachInfo = model.getSeachInfo();

                modelSeachInfoJavaLangObjectNull = (modelSeachInfo) != (null);
                if (modelSeachInfoJavaLangObjectNull) {

                    modelSeachInfo.setValue(((String) (modelSeachInfoGetValue)));
                }
            }
        }
    };

    /**
     * Bit 0x1 is set when seachInfo reports a change, 0x2 when a new model is set, and 0x4 by
     * invalidateAll; the starting value -1 marks everything dirty until the constructor replaces
     * it with 0x4.
     */
    private long mDirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing inside the lock means flags set on another thread while the views
        // below are updated survive for the next pass.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        HmxPipelineViewModel model = this.mModel;

        String seachInfoGetValue = null;
        // Mask 7 covers all three bits, so a new model, a new seachInfo value or a full invalidate
        // each re-read the text; after setModel the flags are 0x2, 7 & 2 is nonzero, and this
        // runs.
        if ((7L & dirtyFlags) != 0) {

            MutableLiveData<String> modelSeachInfo = null;

            if (model != null) {
                modelSeachInfo = model.getSeachInfo();
            }
            // Moves the observer in local field slot 0 from the previous LiveData to the current
            // one; passing null, as when the model is null, just drops the old observation.
            updateLiveDataRegistration(0, modelSeachInfo);


            if (modelSeachInfo != null) {
                seachInfoGetValue = modelSeachInfo.getValue();
            }
        }


        if ((7L & dirtyFlags) != 0) {
            // Receives null when there is no model, no LiveData or no value yet.
            TextViewBindingAdapter.setText(this.editQuery, seachInfoGetValue);
        }
        // Only a full invalidate sets bit 4, so the watcher and the title string are installed
        // once rather than on every text change; with flags 0x2 from setModel, 2 & 4 is 0 and this
        // block is skipped.
        if ((dirtyFlags & 4L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.editQuery, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null,
                    (TextViewBindingAdapter.AfterTextChanged) null, this.editQueryandroidTextAttrChanged);
            TextViewBindingAdapter.setText(this.tvProjectTitle, this.tvProjectTitle.getResources().getString(R.string.aaaProjectTitle));
        }
    }

    public FragmentProjectHmxBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the number of binding slots, indices 0 through 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentProjectHmxBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.EditText) bindings[2]
            , (androidx.viewpager2.widget.ViewPager2) bindings[14]
            , (android.view.View) bindings[13]
            , (android.widget.RadioGroup) bindings[7]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioButton) bindings[9]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[5]
            );
        // Clearing these tags after mapping removes the binding markers that were used to locate
        // the views.
        this.editQuery.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvProjectTitle.setTag(null);
        setRootTag(root);
        // Schedules the first full pass and replaces the initial -1 flags with 0x4.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 7 is the id of the model variable; any other id is reported back as not set.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.HmxPipelineViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable HmxPipelineViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners of the model property before scheduling the rebind that applies it.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModelSeachInfo((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelSeachInfo(MutableLiveData<String> ModelSeachInfo, int fieldId) {
        // Only change id 0, a new LiveData value, sets bit 0x1 and reports the change as handled.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

}
