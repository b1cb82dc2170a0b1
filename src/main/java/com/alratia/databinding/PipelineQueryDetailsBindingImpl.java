/*
 * Keeps the views of the pipeline query details layout in step with a Section in both directions.
 * Forward, setSection, invalidateAll and changes to the Section's two observable properties set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits and
 * pushes only the affected values into the views. Backward, one InverseBindingListener per
 * editable view copies the view's new value into the current Section; these listeners are attached
 * during the first full bind. The section name and direction observables are registered under
 * local ids 0 and 1, so their changes come back through onFieldChange.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.helper.dao.Section;
import com.alratia.robot.utils.DataBindingUtilKt;

public class PipelineQueryDetailsBindingImpl extends PipelineQueryDetailsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so no binding slots are reserved for nested bindings.
        sIncludes = null;
        // Maps the ids of views that carry no binding expression to their slots 13 to 23 in the
        // bindings array; slots 0 to 12 hold the root ScrollView and the twelve views with
        // expressions, which mapBindings finds by their tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pipelin_v1, 13);
        sViewsWithIds.put(R.id.pipelin_v2, 14);
        sViewsWithIds.put(R.id.pipelin_v3, 15);
        sViewsWithIds.put(R.id.pipelin_v4, 16);
        sViewsWithIds.put(R.id.pipelin_v5, 17);
        sViewsWithIds.put(R.id.pipelin_v6, 18);
        sViewsWithIds.put(R.id.pipelin_s1, 19);
        sViewsWithIds.put(R.id.tvGeneral, 20);
        sViewsWithIds.put(R.id.tvDirection, 21);
        sViewsWithIds.put(R.id.nl_image, 22);
        sViewsWithIds.put(R.id.sl_image, 23);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // listeners
    private InverseBindingListener commentdataAttrChanged = new InverseBindingListener() {
        // Runs when the comment view reports an edit: it reads the view's current text and writes
        // it into whichever Section is bound at that moment, dropping the edit if none is bound.
        // The other text listeners below follow the same pattern with their own view and setter.
        @Override
        public void onChange() {
            // Inverse of DataBindingUtilKt.getData(comment)
            //         is section.setComment((java.lang.String) callbackArg_0)
            String callbackArg_0 = DataBindingUtilKt.getData(comment);
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                section.setComment(callbackArg_0);
            }
        }
    };
    private InverseBindingListener heightdataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of DataBindingUtilKt.getData(height)
            //         is section.setHeight((java.lang.String) callbackArg_0)
            String callbackArg_0 = DataBindingUtilKt.getData(height);
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                section.setHeight(callbackArg_0);
            }
        }
    };
    private InverseBindingListener lengthdataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of DataBindingUtilKt.getData(length)
            //         is section.setLength((java.lang.String) callbackArg_0)
            String callbackArg_0 = DataBindingUtilKt.getData(length);
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                section.setLength(callbackArg_0);
            }
        }
    };
    private InverseBindingListener locationdataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of DataBindingUtilKt.getData(location)
            //         is section.setLocation((java.lang.String) callbackArg_0)
            String callbackArg_0 = DataBindingUtilKt.getData(location);
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                section.setLocation(callbackArg_0);
            }
        }
    };
    private InverseBindingListener materialdataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of DataBindingUtilKt.getData(material)
            //         is section.setMaterial((java.lang.String) callbackArg_0)
            String callbackArg_0 = DataBindingUtilKt.getData(material);
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                section.setMaterial(callbackArg_0);
            }
        }
    };
    private InverseBindingListener rb1androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of rb1.isChecked()
            //         is section.getDirection().set((boolean) callbackArg_0)
            boolean callbackArg_0 = rb1.isChecked();
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                // Direction is an ObservableBoolean, so setting it also notifies this binding
                // through local id 1 and schedules rb1 and rb2 to be refreshed.
                androidx.databinding.ObservableBoolean sectionDirection = section.getDirection();
                if (sectionDirection != null) {
                    sectionDirection.set(callbackArg_0);
                }
            }
        }
    };
    private InverseBindingListener rb2androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of rb2.isChecked()
            //         is section.getDirection().set(!(boolean) callbackArg_0)
            boolean callbackArg_0 = rb2.isChecked();
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                androidx.databinding.ObservableBoolean sectionDirection = section.getDirection();
                if (sectionDirection != null) {
                    // rb2 stands for the opposite direction: rb2 checked gives callbackArg_0 true
                    // and stores false, rb2 unchecked stores true. Checking rb1 in a group
                    // unchecks rb2, so both listeners then store true and agree.
                    sectionDirection.set(!callbackArg_0);
                }
            }
        }
    };
    private InverseBindingListener shapedataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of DataBindingUtilKt.getData(shape)
            //         is section.setShape((java.lang.String) callbackArg_0)
            String callbackArg_0 = DataBindingUtilKt.getData(shape);
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                section.setShape(callbackArg_0);
            }
        }
    };
    private InverseBindingListener tvSectionNamedataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of DataBindingUtilKt.getData(tvSectionName)
            //         is section.getSectionName().set((java.lang.String) callbackArg_0)
            String callbackArg_0 = DataBindingUtilKt.getData(tvSectionName);
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                androidx.databinding.ObservableField<java.lang.String> sectionSectionName = section.getSectionName();
                if (sectionSectionName != null) {
                    // Setting the observable notifies this binding through local id 0, which marks
                    // bit 0x1 so the next bind writes the name back into tvSectionName.
                    sectionSectionName.set(callbackArg_0);
                }
            }
        }
    };
    private InverseBindingListener widthIivdataAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of DataBindingUtilKt.getData(widthIiv)
            //         is section.setWidth((java.lang.String) callbackArg_0)
            String callbackArg_0 = DataBindingUtilKt.getData(widthIiv);
            // localize variables for thread safety
            Section section = mSection;

            if (section != null) {
                section.setWidth(callbackArg_0);
            }
        }
    };

    /**
     * Bits: 0x1 section name observable changed, 0x2 direction observable changed, 0x4 a new
     * Section was set, 0x8 full invalidation. Each output block in executeBindings is guarded by
     * the mask of the bits it depends on. The initial -1 sets every bit until the constructor's
     * invalidateAll replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public PipelineQueryDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a 24-slot array, one slot per view this class
        // needs, using the tags on expression views and sViewsWithIds for the rest.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private PipelineQueryDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root2, Object[] bindings) {
        // The 2 is the number of observables tracked (section name at id 0, direction at id 1).
        // The array indexes below must line up with the order of the superclass constructor's view
        // parameters.
        super(bindingComponent, root2, 2
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[10]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[9]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[7]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[4]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[5]
            , (android.widget.ImageView) bindings[22]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[18]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[12]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[6]
            , (android.widget.ImageView) bindings[23]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[2]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[20]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[1]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[3]
            , (com.alratia.robot.ui.views.ItemDataInputView) bindings[8]
            );
        // Clears the tags that mapBindings used to locate these views; setRootTag then links the
        // root view to this binding.
        this.comment.setTag(null);
        this.height.setTag(null);
        this.length.setTag(null);
        this.location.setTag(null);
        this.material.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.rb1.setTag(null);
        this.rb2.setTag(null);
        this.shape.setTag(null);
        this.tvDate.setTag(null);
        this.tvSectionName.setTag(null);
        this.tvTime.setTag(null);
        this.widthIiv.setTag(null);
        setRootTag(root2);
        // Schedules the first full bind, which fills every view and attaches the inverse
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x8 alone already matches every mask in
                // executeBindings, so any other bits would be redundant.
                mDirtyFlags = 0x8L;
        }
        // The rebind is deferred; views change only when executeBindings later runs.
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
        // Returns false for any other id so a generic caller can tell that this layout declares no
        // such variable.
        boolean variableSet = true;
        // 13 is the id of the "section" variable
        if (13 == variableId) {
            setSection((Section) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSection(@Nullable Section Section) {
        // Stored before the flag is set, so a bind that picks up bit 0x4 already sees the new
        // Section.
        this.mSection = Section;
        synchronized(this) {
            // Bit 0x4 makes the next bind re-read both observables and every plain getter but not
            // reattach the listeners: 0x4 & 0xd, 0x4 & 0xe and 0x4 & 0xc are nonzero, while 0x4 &
            // 0x8 is zero.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local ids match the updateRegistration calls in executeBindings; any other id is
        // reported as not handled.
        switch (localFieldId) {
            case 0 :
                return onChangeSectionSectionName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeSectionDirection((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSectionSectionName(androidx.databinding.ObservableField<java.lang.String> SectionSectionName, int fieldId) {
        // 0 means the whole observable changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 falls only under mask 0xd, so a name change refreshes tvSectionName
                    // alone.
                    mDirtyFlags |= 0x1L;
            }
            // Returning true reports that the change affects this binding.
            return true;
        }
        return false;
    }
    private boolean onChangeSectionDirection(androidx.databinding.ObservableBoolean SectionDirection, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 falls only under mask 0xe, so a direction change refreshes only rb1
                    // and rb2.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are taken and cleared under the lock, so a change that arrives while the views
            // are being updated sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String commentgetComment = null;
        java.lang.String materialgetMaterial = null;
        java.lang.String tvSectionNameJavaLangStringSectionNamegetValue2 = null;
        // The Section is read once into a local. With a null Section every value below stays null
        // or false, and those values are still pushed to the views.
        com.alratia.robot.helper.dao.Section section = mSection;
        java.lang.String locationgetLocation = null;
        java.lang.String heightgetHeight = null;
        java.lang.String shapegetShape = null;
        androidx.databinding.ObservableField<java.lang.String> sectionSectionName = null;
        java.lang.String lengthgetLength = null;
        java.lang.String sectionObtainUnitAdvancedTrue = null;
        androidx.databinding.ObservableBoolean sectionDirection = null;
        java.lang.String widthIivgetWidth = null;
        boolean testDirectionGetTrue = false;
        java.lang.String sectionObtainCreateMinute = null;
        boolean testDirectionGet = false;
        java.lang.String sectionObtainCreateDate = null;
        java.lang.String sectionObtainUnitAdvancedFalse = null;

        // 0xf is the union of all four bits, so nothing is read when no bit is set.
        if ((dirtyFlags & 0xfL) != 0) {

                if ((dirtyFlags & 0xdL) != 0) {

                        // read section.SectionName
                        if ((section) != (null)) {
                            sectionSectionName = section.getSectionName();
                        }
                        // This also runs when the observable is null: registering null under id 0
                        // drops any earlier registration, so a replaced Section's name stops
                        // notifying this binding.
                        updateRegistration(0, sectionSectionName);

                        if ((sectionSectionName) != (null)) {
                            // read section.SectionName.get()
                            tvSectionNameJavaLangStringSectionNamegetValue2 = sectionSectionName.get();
                        }
                }
                if ((dirtyFlags & 0xeL) != 0) {

                        // read section.Direction
                        if ((section) != (null)) {
                            sectionDirection = section.getDirection();
                        }
                        updateRegistration(1, sectionDirection);

                        // read section.Direction.get()
                        if (sectionDirection != null) {
                            testDirectionGet = sectionDirection.get();
                        }
                        // rb2 shows the negation. With a null Section or null direction,
                        // testDirectionGet stays false, so rb1 ends unchecked and rb2 checked.
                        testDirectionGetTrue = !testDirectionGet;
                }
                if ((dirtyFlags & 0xcL) != 0) {

                        // These getters are not observable, so they are re-read only when a new
                        // Section is set or everything is invalidated, not when their values
                        // change inside the same Section.
                        if ((section) != (null)) {
                            // read section.getComment()
                            commentgetComment = section.getComment();
                            // read section.obtainCreateMinute()
                            sectionObtainCreateMinute = section.obtainCreateMinute();
                            // read section.getLocation()
                            locationgetLocation = section.getLocation();
                            // read section.getHeight()
                            heightgetHeight = section.getHeight();
                            // read section.obtainUnit(true)
                            sectionObtainUnitAdvancedTrue = section.obtainUnit(true);
                            // read section.getMaterial()
                            materialgetMaterial = section.getMaterial();
                            // read section.obtainCreateDate()
                            sectionObtainCreateDate = section.obtainCreateDate();
                            // read section.obtainUnit(false)
                            sectionObtainUnitAdvancedFalse = section.obtainUnit(false);
                            // read section.getWidth()
                            widthIivgetWidth = section.getWidth();
                            // read section.getLength()
                            lengthgetLength = section.getLength();
                            // read section.getShape()
                            shapegetShape = section.getShape();
                        }
                }
        }

        // Guarded by 0xc, so a change to either observable alone skips all of these setters.
        if ((dirtyFlags & 0xcL) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.setData(this.comment, commentgetComment);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.height, heightgetHeight);
            // Height and width both take obtainUnit(true), while length takes obtainUnit(false).
            com.alratia.robot.utils.DataBindingUtilKt.setUnit(this.height, sectionObtainUnitAdvancedTrue);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.length, lengthgetLength);
            com.alratia.robot.utils.DataBindingUtilKt.setUnit(this.length, sectionObtainUnitAdvancedFalse);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.location, locationgetLocation);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.material, materialgetMaterial);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.shape, shapegetShape);
            // tvDate and tvTime get only a forward value; no change listener is attached to them,
            // so edits there never reach the Section.
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.tvDate, sectionObtainCreateDate);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.tvTime, sectionObtainCreateMinute);
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.widthIiv, widthIivgetWidth);
            com.alratia.robot.utils.DataBindingUtilKt.setUnit(this.widthIiv, sectionObtainUnitAdvancedTrue);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Listeners are attached only under bit 0x8, normally once after construction. Because
            // each one reads mSection at call time, switching Sections needs no reattachment.
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.comment, (androidx.databinding.InverseBindingListener) commentdataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.height, (androidx.databinding.InverseBindingListener) heightdataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.length, (androidx.databinding.InverseBindingListener) lengthdataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.location, (androidx.databinding.InverseBindingListener) locationdataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.material, (androidx.databinding.InverseBindingListener) materialdataAttrChanged);
            // The plain checked-change listener is null, so the radio buttons carry only the
            // inverse listeners that write the direction.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.rb1, (android.widget.CompoundButton.OnCheckedChangeListener) (null), (androidx.databinding.InverseBindingListener) rb1androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.rb2, (android.widget.CompoundButton.OnCheckedChangeListener) (null), (androidx.databinding.InverseBindingListener) rb2androidCheckedAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.shape, (androidx.databinding.InverseBindingListener) shapedataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.tvSectionName, (androidx.databinding.InverseBindingListener) tvSectionNamedataAttrChanged);
            com.alratia.robot.utils.DataBindingUtilKt.setChangeListener(this.widthIiv, (androidx.databinding.InverseBindingListener) widthIivdataAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // E.g. direction true leaves rb1 checked and rb2 unchecked.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rb1, testDirectionGet);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rb2, testDirectionGetTrue);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Uses the value read under mask 0xd above, so a name change alone updates only this
            // view.
            com.alratia.robot.utils.DataBindingUtilKt.setData(this.tvSectionName, tvSectionNameJavaLangStringSectionNamegetValue2);
        }
    }
}
