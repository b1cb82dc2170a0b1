/*
 * Keeps the gallery's return arrows, the slope control and the photo and video tab labels in step
 * with an HmxGalleryViewModel. setModel sets the model's dirty bit and requests a rebind.
 * executeBindings then reads the model's folders, show and selectPath LiveData, registers them as
 * local fields 0, 1 and 2, and applies visibility or selection to the views. When one of those
 * LiveData changes, onFieldChange sets only that source's bit, so the next pass rereads just the
 * affected value. mDirtyFlags, guarded by synchronized(this), carries these bits between calls, as
 * listed in the flag mapping at the end of the class.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alratia.R;

public class FragmentGalleryHmxBindingImpl extends FragmentGalleryHmxBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 5 are absent here. Those views take bound values and are found through their
        // layout tags, which the constructor clears after mapping.
        sViewsWithIds.put(R.id.view_left_w, 6);
        sViewsWithIds.put(R.id.view_left_line1, 7);
        sViewsWithIds.put(R.id.view_left_line2, 8);
        sViewsWithIds.put(R.id.view3, 9);
        sViewsWithIds.put(R.id.view_title_h, 10);
        sViewsWithIds.put(R.id.view_title_c, 11);
        sViewsWithIds.put(R.id.btnFileOptions, 12);
        sViewsWithIds.put(R.id.galleryRecyclerView, 13);
        sViewsWithIds.put(R.id.view_image_h, 14);
        sViewsWithIds.put(R.id.videoReplayFl, 15);
        sViewsWithIds.put(R.id.videoReplayVp, 16);
        sViewsWithIds.put(R.id.tv2btnHelp, 17);
        sViewsWithIds.put(R.id.tv2btnDelete, 18);
        sViewsWithIds.put(R.id.tv2btnExport, 19);
        sViewsWithIds.put(R.id.tv2btnMove, 20);
    }

    public FragmentGalleryHmxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots: the root at 0, the five bound views at 1 to 5, and the id-mapped views at 6 to
        // 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentGalleryHmxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields match the three LiveData sources registered in executeBindings under
        // slots 0, 1 and 2.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.alratia.robot.ui.views.NestedScrollableRecyclerView) bindings[13]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.TextView) bindings[20]
            , (com.alratia.robot.ui.views.WhiteControlIconView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.FrameLayout) bindings[15]
            , (androidx.viewpager2.widget.ViewPager2) bindings[16]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[10]
            );
        // Clears the layout tags on the root and the five bound views once they have been
        // captured. setRootTag then links this binding to the root view.
        this.clGalleryRoot.setTag(null);
        this.leftReturnIamg.setTag(null);
        this.rightReturnIamg.setTag(null);
        this.tv2btnSlope.setTag(null);
        this.tvPHOTOS.setTag(null);
        this.tvVIDEOS.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is flag 4, and every group mask in executeBindings includes it (0x19, 0x1a
                // and 0x1c all contain 0x10). A full invalidation therefore rereads all three
                // LiveData and re-applies every view.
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
        // Id 7 is the same id setModel reports through notifyPropertyChanged. Any other id stores
        // nothing and returns false.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.fragments.HmxGalleryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.alratia.robot.ui.fragments.HmxGalleryViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // 0x8 is flag 3, present in all three masks. A new model makes the next pass read
            // folders, show and selectPath from it and move each LiveData registration to the new
            // instances.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        // Schedules executeBindings instead of running it here, so several changes in a row can
        // share one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration. An unknown slot falls
        // through and returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeModelFolders((androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Boolean, java.util.List<com.alratia.robot.model.FolderItem>>>) object, fieldId);
            case 1 :
                return onChangeModelShow((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeModelSelectPath((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelFolders(androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Boolean, java.util.List<com.alratia.robot.model.FolderItem>>> ModelFolders, int fieldId) {
        // Only fieldId 0 sets the bit and returns true. Any other id leaves the flags unchanged
        // and reports no change.
        if (fieldId == 0) {
            synchronized(this) {
                    // Flag 0 appears only in mask 0x19, so a folders change re-applies the tab
                    // selection without touching the arrows or the slope control.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelShow(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelShow, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Flag 1 appears only in mask 0x1a, so a show change updates just the two
                    // return arrows.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelSelectPath(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelSelectPath, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Flag 2 appears only in mask 0x1c, so a selectPath change updates just
                    // tv2btnSlope.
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
            // The flags are copied and cleared under the lock. Bits set by a change that arrives
            // during this pass therefore go into the field and lead to another rebind instead of
            // being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alratia.robot.ui.fragments.HmxGalleryViewModel model = mModel;
        boolean isVideoData = false;
        boolean isPhotoData = false;
        int modelShowVisibility = 0;
        int modelSelectPathVisibility = 0;
        kotlin.Pair<java.lang.Boolean, java.util.List<com.alratia.robot.model.FolderItem>> foldersGetValue = null;
        androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Boolean, java.util.List<com.alratia.robot.model.FolderItem>>> modelFolders = null;
        boolean modelShowGetValue = false;
        boolean modelSelectPathGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelShow = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> modelSelectPath = null;

        // 0x1f covers flags 0 to 4, the bits that can come from outside this method.
        if ((dirtyFlags & 0x1fL) != 0) {

            if ((dirtyFlags & 0x19L) != 0) {
                    // read model.folders
                    modelFolders = (model != null) ? model.getFolders() : null;
                    // Registering under slot 0 replaces whatever LiveData was observed there
                    // before. After a model switch, the old model's folders no longer trigger
                    // rebinds.
                    updateLiveDataRegistration(0, modelFolders);

                    // read model.folders.getValue().getFirst()
                    foldersGetValue = (modelFolders != null) ? modelFolders.getValue() : null;
                    // A null model, LiveData, Pair or first element all unbox to false. For
                    // example, with no folders value yet, isVideoData is false and isPhotoData is
                    // true, so the photos label is the one passed true.
                    isVideoData = androidx.databinding.ViewDataBinding.safeUnbox((foldersGetValue != null) ? foldersGetValue.getFirst() : null);
                    isPhotoData = !isVideoData;
                }
            if ((dirtyFlags & 0x1aL) != 0) {
                    // read model.show
                    modelShow = (model != null) ? model.getShow() : null;
                    updateLiveDataRegistration(1, modelShow);

                    modelShowGetValue = androidx.databinding.ViewDataBinding.safeUnbox((modelShow != null) ? modelShow.getValue() : null);
                    if ((dirtyFlags & 0x1aL) != 0) {
                        dirtyFlags |= (modelShowGetValue) ? 256L : 128L;
                    }
                    // A show value of true gives VISIBLE. A value of false or no value gives GONE,
                    // which removes both arrows from layout.
                    modelShowVisibility = (modelShowGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                }
            if ((dirtyFlags & 0x1cL) != 0) {
                    // read model.selectPath
                    modelSelectPath = (model != null) ? model.getSelectPath() : null;
                    updateLiveDataRegistration(2, modelSelectPath);

                    modelSelectPathGetValue = androidx.databinding.ViewDataBinding.safeUnbox((modelSelectPath != null) ? modelSelectPath.getValue() : null);
                    if ((dirtyFlags & 0x1cL) != 0) {
                        dirtyFlags |= (modelSelectPathGetValue) ? 64L : 32L;
                    }
                    // Same rule for selectPath: only a true value shows tv2btnSlope, and null
                    // counts as false.
                    modelSelectPathVisibility = (modelSelectPathGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                }
        }
        // Views are written only for groups whose bits were dirty, so values applied in earlier
        // passes stay until their source changes.
        if ((dirtyFlags & 0x1aL) != 0) {
            this.leftReturnIamg.setVisibility(modelShowVisibility);
            this.rightReturnIamg.setVisibility(modelShowVisibility);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.tv2btnSlope.setVisibility(modelSelectPathVisibility);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // The two labels always receive opposite values, so exactly one of them is passed true
            // on each pass.
            com.alratia.robot.utils.DataBindingUtilKt.selection(this.tvPHOTOS, isPhotoData);
            com.alratia.robot.utils.DataBindingUtilKt.selection(this.tvVIDEOS, isVideoData);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.folders
        flag 1 (0x2L): model.show
        flag 2 (0x4L): model.selectPath
        flag 3 (0x8L): model
        flag 4 (0x10L): null
        flag 5 (0x20L): model.selectPath false
        flag 6 (0x40L): model.selectPath true
        flag 7 (0x80L): model.show false
        flag 8 (0x100L): model.show true
    flag mapping end*/
}
