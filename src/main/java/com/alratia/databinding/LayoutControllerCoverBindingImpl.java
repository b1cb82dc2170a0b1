/*
 * Supplies the concrete binding for layout_controller_cover. It maps the inflated views into the
 * base class, records which inputs changed as bits in mDirtyFlags, and applies only the affected
 * view updates when executeBindings runs. The setters and the ObservableBoolean change callbacks
 * both set a bit and ask for a rebind. executeBindings takes and clears the bits under the object
 * lock, then reads the current values. Bit 0x1 belongs to fullSceen, 0x2 to playing, 0x4 to
 * videoPath and 0x8 to a full refresh from invalidateAll.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

@SuppressWarnings("deprecation")
public class LayoutControllerCoverBindingImpl extends LayoutControllerCoverBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 4 to 10 of the bindings array. Slots 0 to 3 hold the root,
        // thumbImage, the play-state image and tv2btnDismiss, as the constructor's casts show.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cover_player_controller_text_view_curr_time, 4);
        sViewsWithIds.put(R.id.cover_player_controller_text_view_total_time, 5);
        sViewsWithIds.put(R.id.img_kt, 6);
        sViewsWithIds.put(R.id.img_kj, 7);
        sViewsWithIds.put(R.id.cover_player_controller_seek_bar, 8);
        sViewsWithIds.put(R.id.speed_tv, 9);
        sViewsWithIds.put(R.id.progressBars, 10);
    }

    public LayoutControllerCoverBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 11-slot array, one slot per view this binding holds, using
        // sViewsWithIds and the layout's binding tags. sIncludes is null, so no included layouts
        // are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private LayoutControllerCoverBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields: slot 0 for fullSceen and slot 1 for
        // playing, matching updateRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[2]
            , (android.widget.SeekBar) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ProgressBar) bindings[10]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            );
        // Clears the tags on the four views found by tag rather than by id, then tags the root
        // with this binding.
        this.coverPlayerControllerImageViewPlayState.setTag(null);
        this.rootMotion.setTag(null);
        this.thumbImage.setTag(null);
        this.tv2btnDismiss.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies every view update.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x8 alone is enough: each mask tested in
                // executeBindings (0x9, 0xa, 0xc) includes 0x8.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one set by an ObservableBoolean callback.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 15: videoPath, 5: fullSceen, 10: playing
        if (15 == variableId) {
            setVideoPath((String) variable);
        }
        else if (5 == variableId) {
            setFullSceen((androidx.databinding.ObservableBoolean) variable);
        }
        else if (10 == variableId) {
            setPlaying((androidx.databinding.ObservableBoolean) variable);
        }
        else {
            // An unknown id returns false, so the caller can tell this binding has no such
            // variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVideoPath(@Nullable String VideoPath) {
        // No listener is registered for the path, so a new path takes effect only through another
        // call to this setter.
        this.mVideoPath = VideoPath;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setFullSceen(@Nullable androidx.databinding.ObservableBoolean FullSceen) {
        // Registers this ObservableBoolean in slot 0 so that later set() calls on it reach
        // onChangeFullSceen through onFieldChange.
        updateRegistration(0, FullSceen);
        this.mFullSceen = FullSceen;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The variable's change is reported to the binding's property observers before the rebind
        // request schedules executeBindings.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setPlaying(@Nullable androidx.databinding.ObservableBoolean Playing) {
        updateRegistration(1, Playing);
        this.mPlaying = Playing;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration, so 0 is fullSceen and 1 is
        // playing; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeFullSceen((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangePlaying((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFullSceen(androidx.databinding.ObservableBoolean FullSceen, int fieldId) {
        // 0 stands for a change of any property
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the runtime that this change needs a rebind; other field ids
            // are ignored.
            return true;
        }
        return false;
    }
    private boolean onChangePlaying(androidx.databinding.ObservableBoolean Playing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear the bits under the lock. A setter that runs after this point sets
        // fresh bits and triggers another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are copied to locals once, so every branch in this pass uses the same values.
        java.lang.String videoPath = mVideoPath;
        androidx.databinding.ObservableBoolean fullSceen = mFullSceen;
        androidx.databinding.ObservableBoolean playing = mPlaying;

        boolean fullSceenGet = false;
        boolean playingGet = false;
        // Mask 0x9 means fullSceen changed or a full refresh is due. A null fullSceen leaves
        // fullSceenGet false.
        if ((dirtyFlags & 0x9L) != 0) {



                if (fullSceen != null) {
                    // read fullSceen.get()
                    fullSceenGet = fullSceen.get();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {



                if (playing != null) {
                    // read playing.get()
                    playingGet = playing.get();
                }
            if((dirtyFlags & 0xaL) != 0) {
                if(playingGet) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // Example: after setPlaying with an ObservableBoolean holding true, dirtyFlags is 0x2.
        // Since 0x2 & 0xa is nonzero, the play-state image gets true and thumbImage becomes GONE.
        // Since 0x2 & 0xc and 0x2 & 0x9 are zero, the thumbnail source and tv2btnDismiss are left
        // alone. A null playing gives false and a VISIBLE thumbImage.
        if ((dirtyFlags & 0xaL) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.selection(this.coverPlayerControllerImageViewPlayState, playingGet);
            this.thumbImage.setVisibility(((playingGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE)));
        }
        // Runs for a new path or a full refresh, and passes a null videoPath through unchanged.
        if ((dirtyFlags & 0xcL) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.srcThum(this.thumbImage, videoPath);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.selection(this.tv2btnDismiss, fullSceenGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
