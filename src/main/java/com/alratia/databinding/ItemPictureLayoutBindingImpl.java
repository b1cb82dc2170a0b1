/*
 * Keeps the picture item views in step with two variables using a bit mask of pending changes: 0x1
 * for the full-screen flag, 0x2 for the item path and 0x4 for a full invalidation. Setters and
 * observable callbacks set bits and request a rebind. executeBindings later takes and clears the
 * mask under the lock and updates only the views whose bits are set. The item path goes to
 * DataBindingUtilKt.srcPath with the PhotoView, and the flag drives tv2btnDismiss visibility.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.alratia.robot.utils.DataBindingUtilKt;
import com.github.chrisbanes.photoview.PhotoView;

public class ItemPictureLayoutBindingImpl extends ItemPictureLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ConstraintLayout mboundView0;

    public ItemPictureLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemPictureLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Mapped view indexes are fixed: 0 is the ConstraintLayout root, 1 the PhotoView and 2 the
        // dismiss ImageView. One local field slot is reserved for the observed full-screen flag.
        super(bindingComponent, root, 1
            , (PhotoView) bindings[1]
            , (ImageView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.photoView.setTag(null);
        this.tv2btnDismiss.setTag(null);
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

    // variable ids: 6 = item, 5 = fullSceen
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            setItem((String) variable);
        }
        else if (5 == variableId) {
            setFullSceen((ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable String Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        // requestRebind schedules executeBindings for later, so several setter calls made before
        // it runs are folded into one pass over the combined bits.
        super.requestRebind();
    }
    @Override
    public void setFullSceen(@Nullable ObservableBoolean FullSceen) {
        // Moves the change listener from any previous observable to this one in slot 0, so later
        // changes to its value reach onFieldChange; a null argument just unregisters.
        updateRegistration(0, FullSceen);
        this.mFullSceen = FullSceen;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFullSceen((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFullSceen(ObservableBoolean FullSceen, int fieldId) {
        // field id 0 means any property changed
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String item = mItem;
        ObservableBoolean fullSceen = mFullSceen;
        int fullSceenBooleanVisibleGone = 0;
        boolean fullSceenGet = false;

        // 0x5 covers a full-screen change or a full invalidation. For example, after only setItem
        // the mask is 0x2, so this block and the visibility update are skipped.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null flag counts as false, so the dismiss view stays GONE until a true
                // ObservableBoolean is set.
                if (fullSceen != null) {
                    // read fullSceen.get()
                    fullSceenGet = fullSceen.get();
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(fullSceenGet) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read fullSceen.get() ? View.VISIBLE : View.GONE
                fullSceenBooleanVisibleGone = ((fullSceenGet) ? (View.VISIBLE) : (View.GONE));
        }
        // 0x6 covers an item change or a full invalidation; the first pass, with mask 0x4, sends
        // the current item even if it is still null.
        if ((dirtyFlags & 0x6L) != 0) {

            DataBindingUtilKt.srcPath(this.photoView, item);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.tv2btnDismiss.setVisibility(fullSceenBooleanVisibleGone);
        }
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
}
