/*
 * Binds the main screen layout to an HmxMainViewModel. The constructor gathers 84 views by slot,
 * hands them to the base binding and marks everything stale. Eight observable sources on the model
 * each own a registration slot 0–7 and a dirty bit 0x1–0x80: project info, project name, section
 * name, video state, lift lock, second battery level, add-event state and drum lock. setModel adds
 * 0x100 and invalidateAll sets 0x200. A firing source sets its bit in onFieldChange.
 * executeBindings then takes and clears the bits, re-reads only values whose masks overlap them,
 * and writes button states, icons, visibilities and two texts.
 */
package com.alratia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the model and a 64-bit dirty mask; bits 0x1–0x200 come from outside executeBindings, and
 * higher bits are only set on the local copy inside one pass.
 */
public class ActivityHmxmainBindingImpl extends ActivityHmxmainBinding  {

    /**
     * Null because the layout pulls in no included sub-layouts that would need their own bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to their slot in the bindings array; these views carry an id but no bound
     * expression, so they only need to be found, not updated.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 17–83 are assigned here; slots 0–16 are filled by mapBindings from the bound views
        // themselves. For example viewCaptureFlash goes to slot 21, which the private constructor
        // later casts to View.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.alratia.R.id.viewCaptureFlash, 21);
        sViewsWithIds.put(com.alratia.R.id.tv_warningShow, 25);
        sViewsWithIds.put(com.alratia.R.id.imgRetractAutoStopAlarm, 29);
        sViewsWithIds.put(com.alratia.R.id.viewForLeftMenuOcclusion, 73);
        sViewsWithIds.put(com.alratia.R.id.viewForRightMenuOcclusion, 74);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForSectionNameLeft, 77);
        sViewsWithIds.put(com.alratia.R.id.viewBgForCrawlerSpeed, 57);
        sViewsWithIds.put(com.alratia.R.id.viewContainTopMenu, 45);
        sViewsWithIds.put(com.alratia.R.id.img2btnSonde, 39);
        sViewsWithIds.put(com.alratia.R.id.tvCrawlerPitchAngle, 66);
        sViewsWithIds.put(com.alratia.R.id.tv2btnFreeText, 42);
        sViewsWithIds.put(com.alratia.R.id.imgCrawlerRollStatus, 67);
        sViewsWithIds.put(com.alratia.R.id.tvMissControlAuthorRenind, 28);
        sViewsWithIds.put(com.alratia.R.id.viewBottomView, 46);
        sViewsWithIds.put(com.alratia.R.id.imgCrawlerOverTurnAlarm, 30);
        sViewsWithIds.put(com.alratia.R.id.viewLeftTop, 33);
        sViewsWithIds.put(com.alratia.R.id.viewBgForDrumDistanceRelative, 51);
        sViewsWithIds.put(com.alratia.R.id.clBatteryShutdownOverlay, 80);
        sViewsWithIds.put(com.alratia.R.id.imgPtzPosePitch, 72);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForTopMenuLeft, 47);
        sViewsWithIds.put(com.alratia.R.id.tvEmergencyStopBtnAlarm, 24);
        sViewsWithIds.put(com.alratia.R.id.flForPictureMeasure, 20);
        sViewsWithIds.put(com.alratia.R.id.tvDrumDistance, 52);
        sViewsWithIds.put(com.alratia.R.id.img2btnHelp, 41);
        sViewsWithIds.put(com.alratia.R.id.img2btnWarning, 56);
        sViewsWithIds.put(com.alratia.R.id.viewLeftBottom, 37);
        sViewsWithIds.put(com.alratia.R.id.tvBatteryShutdownCountdown, 81);
        sViewsWithIds.put(com.alratia.R.id.tvCrawlerSpeed, 58);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForPose, 59);
        sViewsWithIds.put(com.alratia.R.id.img2btnDefectCaptureSure, 43);
        sViewsWithIds.put(com.alratia.R.id.viewRightTop, 38);
        sViewsWithIds.put(com.alratia.R.id.tvDrumDistanceRelative, 50);
        sViewsWithIds.put(com.alratia.R.id.viewForLeftMenu, 31);
        sViewsWithIds.put(com.alratia.R.id.imgPtzPoseRoll, 70);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForBottomMenuTop, 17);
        sViewsWithIds.put(com.alratia.R.id.flPtzPitchContain, 71);
        sViewsWithIds.put(com.alratia.R.id.tvCrawlerRollAngle, 68);
        sViewsWithIds.put(com.alratia.R.id.img2btnCrawlerAutoMoveTop, 55);
        sViewsWithIds.put(com.alratia.R.id.viewRightBottom, 44);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForProjectNameLeft, 78);
        sViewsWithIds.put(com.alratia.R.id.flPtzPoseContain, 69);
        sViewsWithIds.put(com.alratia.R.id.tvCrawlerAutoMoveRenind, 27);
        sViewsWithIds.put(com.alratia.R.id.img2btnAuthor, 54);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForBottomMenuBottom, 76);
        sViewsWithIds.put(com.alratia.R.id.img2btnLight, 34);
        sViewsWithIds.put(com.alratia.R.id.viewSpaceForBatteryShutdownOverlay, 79);
        sViewsWithIds.put(com.alratia.R.id.viewBgForDrumDistance, 49);
        sViewsWithIds.put(com.alratia.R.id.imgCaptureThumbnail, 22);
        sViewsWithIds.put(com.alratia.R.id.tvLowPressureAlarm, 26);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForCPoseCenter, 63);
        sViewsWithIds.put(com.alratia.R.id.clCrawlerPoseContain, 61);
        sViewsWithIds.put(com.alratia.R.id.viewBgForCrawlerPose, 60);
        sViewsWithIds.put(com.alratia.R.id.img2btnDistanceControl, 40);
        sViewsWithIds.put(com.alratia.R.id.cmtRecording, 36);
        sViewsWithIds.put(com.alratia.R.id.img2btnConnect, 53);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForCPoseLeft, 62);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForCPoseRight, 64);
        sViewsWithIds.put(com.alratia.R.id.viewForRightMenu, 32);
        sViewsWithIds.put(com.alratia.R.id.imgCrawlerPitchStatus, 65);
        sViewsWithIds.put(com.alratia.R.id.viewContainTopMenuOcclusion, 75);
        sViewsWithIds.put(com.alratia.R.id.fl_backCameraFragemtnContainer, 19);
        sViewsWithIds.put(com.alratia.R.id.viewHoldForTopMenuRight, 48);
        sViewsWithIds.put(com.alratia.R.id.viewForBatterySpace, 82);
        sViewsWithIds.put(com.alratia.R.id.tvRegistAlaram, 23);
        sViewsWithIds.put(com.alratia.R.id.img2btnRecord, 35);
        sViewsWithIds.put(com.alratia.R.id.fl_frontCameraFragementContainer, 18);
        sViewsWithIds.put(com.alratia.R.id.imgBatteryShutdownPower, 83);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * Public entry point: mapBindings walks the inflated root and fills an 84-slot array (indices
     * 0–83) that the private constructor casts into typed fields.
     */
    public ActivityHmxmainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 84 must equal one more than the highest slot used above (83, imgBatteryShutdownPower); a
        // smaller value would make the bindings array too short for those indices.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 84, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the filled slot array; each cast must match the real view class at that slot, or
     * construction fails with ClassCastException.
     */
    private ActivityHmxmainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of local observable slots, matching the registration ids 0–7 used by
        // updateRegistration, updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 8
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[80]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[61]
            , (com.alratia.robot.ui.views.RecordView) bindings[36]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.FrameLayout) bindings[71]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[69]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[54]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[53]
            , (android.widget.ImageView) bindings[55]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[35]
            , (com.alratia.robot.ui.views.CompositeImageText2) bindings[14]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[56]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[83]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[65]
            , (android.widget.ImageView) bindings[67]
            , (android.widget.ImageView) bindings[72]
            , (android.widget.ImageView) bindings[70]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[81]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[66]
            , (android.widget.TextView) bindings[68]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[25]
            , (android.view.View) bindings[60]
            , (android.view.View) bindings[57]
            , (android.view.View) bindings[49]
            , (android.view.View) bindings[51]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[46]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[45]
            , (android.view.View) bindings[75]
            , (android.view.View) bindings[82]
            , (android.view.View) bindings[31]
            , (android.view.View) bindings[73]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[74]
            , (android.widget.LinearLayout) bindings[76]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[63]
            , (android.view.View) bindings[62]
            , (android.view.View) bindings[64]
            , (android.view.View) bindings[59]
            , (android.view.View) bindings[78]
            , (android.view.View) bindings[77]
            , (android.view.View) bindings[47]
            , (android.view.View) bindings[48]
            , (android.view.View) bindings[37]
            , (android.view.View) bindings[33]
            , (android.view.View) bindings[44]
            , (android.view.View) bindings[38]
            , (android.view.View) bindings[79]
            );
        // Clears the lookup tag on every view that has a bound expression, so the tag no longer
        // marks these views once they have been found.
        this.img2btnAddEvent.setTag(null);
        this.img2btnBattery.setTag(null);
        this.img2btnCablecontrolt.setTag(null);
        this.img2btnCameraChoose.setTag(null);
        this.img2btnCapture.setTag(null);
        this.img2btnCluth.setTag(null);
        this.img2btnCruiseControl.setTag(null);
        this.img2btnDrum.setTag(null);
        this.img2btnFocus.setTag(null);
        this.img2btnLift.setTag(null);
        this.img2btnPtzcontrol.setTag(null);
        this.img2btnRecordStop.setTag(null);
        this.img2btnZoom.setTag(null);
        // Slot 0 is the layout root itself; it has no bound value but is still kept and untagged.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvProjectName.setTag(null);
        this.tvSectionName.setTag(null);
        this.viewBgForPtzPose.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Must run last: it replaces the all-ones initial mask with 0x200, so the first pass
        // evaluates every expression once the fields above are set.
        invalidateAll();
    }

    /**
     * Forces a full refresh: 0x200 appears in every mask tested in executeBindings, directly or
     * through the branch bits it triggers.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: 0x200 already covers every pending bit, so any earlier
                // bits become redundant.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * Reports true while any dirty bit is set; this binding has no child bindings, so the mask
     * alone decides.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only variable id 7, the model; any other id leaves the binding unchanged and returns
     * false, so callers can tell the variable was not handled.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // A value of the wrong type for id 7 fails at the cast with ClassCastException rather than
        // being ignored.
        if (7 == variableId) {
            setModel((com.alratia.robot.ui.activitys.HmxMainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null model is allowed: every getter call in executeBindings is skipped, texts become null,
     * booleans false, the battery level 0 and recordState 0.
     */
    public void setModel(@Nullable com.alratia.robot.ui.activitys.HmxMainViewModel Model) {
        // Stored before the flag is set so a pass triggered by another thread never sees bit 0x100
        // with the old model.
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x100 is part of every mask in executeBindings, so a new model re-reads all
            // eight sources and re-registers their observers.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Called when a registered source changes; localFieldId is the slot that source was registered
     * under in executeBindings, so the switch must stay in step with those slot numbers.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Unknown slots fall through and return false, leaving the binding untouched.
            case 0 :
                return onChangeModelProjectInfo((com.alratia.robot.utils.ProjectLiveData) object, fieldId);
            case 1 :
                return onChangeModelProjectInfoCurrSectionSectionName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeModelProjectInfoProjectName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeModelVideoInfo((com.alratia.T100.datas.video.VideoPreviewStateLiveData) object, fieldId);
            case 4 :
                return onChangeModelMNoLiftControl((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeModelMTwoBatterLiveData((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeModelAddClicked((com.alratia.robot.ui.helper.AddEventLiveData) object, fieldId);
            case 7 :
                return onChangeModelMNoDrumControl((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole value, counts; returning true tells the base class a
     * rebind is needed.
     */
    private boolean onChangeModelProjectInfo(com.alratia.robot.utils.ProjectLiveData ModelProjectInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x1 appears in masks 0x30f, 0x305, 0x30b, 0x303, 0x309 and 0x341, so a new
                    // project value refreshes names, the capture state and the add-event icon.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelProjectInfoCurrSectionSectionName(androidx.databinding.ObservableField<java.lang.String> ModelProjectInfoCurrSectionSectionName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x2 sits only in 0x30f, 0x30b and 0x303, so a section-name change rewrites
                    // tvSectionName alone.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelProjectInfoProjectName(androidx.databinding.ObservableField<java.lang.String> ModelProjectInfoProjectName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x4 sits only in 0x30f and 0x305, so a project-name change rewrites
                    // tvProjectName alone.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelVideoInfo(com.alratia.T100.datas.video.VideoPreviewStateLiveData ModelVideoInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x8 drives the record-stop visibility (0x308), the capture state (0x309) and
                    // the add-event state (0x349).
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelMNoLiftControl(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelMNoLiftControl, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x10 only reaches the lift button's click state through mask 0x310.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelMTwoBatterLiveData(androidx.lifecycle.MutableLiveData<java.lang.Integer> ModelMTwoBatterLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x20 only reaches the battery icon through mask 0x320.
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelAddClicked(com.alratia.robot.ui.helper.AddEventLiveData ModelAddClicked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x40 feeds both the add-event icon (0x341) and its click state (0x349).
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelMNoDrumControl(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelMNoDrumControl, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x80 only reaches the cable-control button through mask 0x380.
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Recomputes and writes only what the current dirty bits require; the same masks guard the
     * read phase and the write phase, so a view is never written with a value that was not
     * computed.
     */
    @Override
    protected void executeBindings() {
        // Working copy of the mask; branch bits above 0x200 are ORed into it during the pass and
        // never reach mMirtyFlags.
        long dirtyFlags = 0;
        // Taking and clearing the mask in one locked step means a change arriving during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean modelNoDrumControlGetValue = false;
        com.alratia.robot.ui.helper.AddEventLiveData ModelAddClicked = null;
        java.lang.Boolean ModelAddClickedGetValue = null;
        java.lang.Boolean ModelMNoLiftControlGetValue = null;
        java.lang.Boolean ModelMNoDrumControlGetValue = null;
        boolean addEventNotClick = false;
        int modelTwoDevIconDrumWireMDrawableIconDrumWireM = 0;
        com.alratia.T100.datas.video.VideoPreviewStateLiveData ModelVideoInfo = null;
        androidx.databinding.ObservableField<java.lang.String> ModelProjectInfoProjectName = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelMNoDrumControl = null;
        com.alratia.T100.datas.video.VideoPreviewStateInfo ModelVideoInfoGetValue = null;
        java.lang.Integer ModelMTwoBatterLiveDataGetValue = null;
        int modelTwoBatterValue = 0;
        int modelTwoDevImgBatteryVISIBLEGONE = 0;
        com.alratia.robot.utils.ProjectLiveData ModelProjectInfo = null;
        com.alratia.robot.helper.dao.Section ModelProjectInfoGetValueCurrSection = null;
        boolean notClickForCapture = false;
        int addClickedIconDrawableIconAddConfirmGou = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> ModelMTwoBatterLiveData = null;
        int recordStopVisibility = 0;
        boolean recordStopVisibilityModelVideoInfoGetValueRecordState2 = false;
        com.alratia.robot.helper.dao.Project ModelProjectInfoGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelMNoLiftControl = null;
        boolean modelCurrDefectIsNull = false;
        boolean showAddIcon = false;
        com.alratia.robot.model.DefectItem ModelProjectInfoGetValueCurrSectionCurrDefect = null;
        androidx.databinding.ObservableField<java.lang.String> ModelProjectInfoCurrSectionSectionName = null;
        boolean modelNoLiftControlGetValue = false;
        int modelTwoDevGONEVISIBLE = 0;
        boolean modelAddClickedNotClick = false;
        boolean addClickedValue = false;
        boolean modelIsTwoDev = false;
        // Read once so the whole pass uses one model even if setModel runs meanwhile.
        com.alratia.robot.ui.activitys.HmxMainViewModel Model = mModel;
        java.lang.String modelProjectInfoProjectNameGet = null;
        int modelVideoInfoGetValueRecordState = 0;
        boolean modelProjectInfoCurrSectionNotNull = false;
        boolean modelRecordStateNotClick = false;
        java.lang.String modelProjectInfoCurrSectionSectionNameGet = null;

        // 0x30f includes video bit 0x8 because the capture state combines section presence with
        // recordState, so project data is re-read when either side changes.
        if ((dirtyFlags & 0x30fL) != 0) {


                if (Model != null) {
                    // read model.projectInfo
                    ModelProjectInfo = Model.getProjectInfo();
                }
                // Re-registers slot 0 on whatever LiveData the model now returns, so onFieldChange
                // keeps firing for the current object after the model changes.
                updateLiveDataRegistration(0, ModelProjectInfo);


                if (ModelProjectInfo != null) {
                    // read model.projectInfo.getValue()
                    ModelProjectInfoGetValue = ModelProjectInfo.getValue();
                }


                // 0x305 covers a new project value, a project-name change, a new model or
                // invalidateAll.
                if ((dirtyFlags & 0x305L) != 0) {


                    if (ModelProjectInfoGetValue != null) {
                        // read model.projectInfo.getValue().projectName
                        ModelProjectInfoProjectName = ModelProjectInfoGetValue.getProjectName();
                    }
                    // Slot 2 follows the ObservableField of the current project; when there is no
                    // project the field stays null and nothing is observed in that slot.
                    updateRegistration(2, ModelProjectInfoProjectName);


                    if (ModelProjectInfoProjectName != null) {
                        // read model.projectInfo.getValue().projectName.get()
                        modelProjectInfoProjectNameGet = ModelProjectInfoProjectName.get();
                    }
                }
                // The current section is needed for its name (0x2) and for the capture state
                // (0x8), hence the wider mask 0x30b.
                if ((dirtyFlags & 0x30bL) != 0) {


                    if (ModelProjectInfoGetValue != null) {
                        // read model.projectInfo.getValue().currSection
                        ModelProjectInfoGetValueCurrSection = ModelProjectInfoGetValue.getCurrSection();
                    }


                    if ((dirtyFlags & 0x303L) != 0) {

                            if (ModelProjectInfoGetValueCurrSection != null) {
                                // read model.projectInfo.getValue().currSection.sectionName
                                ModelProjectInfoCurrSectionSectionName = ModelProjectInfoGetValueCurrSection.getSectionName();
                            }
                        // Slot 1 tracks the current section's name field, so renaming the section
                        // updates the text without a new project value.
                        updateRegistration(1, ModelProjectInfoCurrSectionSectionName);


                        if (ModelProjectInfoCurrSectionSectionName != null) {
                            // read model.projectInfo.getValue().currSection.sectionName.get()
                            modelProjectInfoCurrSectionSectionNameGet = ModelProjectInfoCurrSectionSectionName.get();
                        }
                    }
                    // Only a new project or section changes whether a section exists; 0x309 also
                    // lets a video change recompute the capture state.
                    if ((dirtyFlags & 0x309L) != 0) {

                            // read model.projectInfo.getValue().currSection != null
                            modelProjectInfoCurrSectionNotNull = (ModelProjectInfoGetValueCurrSection) != (null);
                    }
                }
        }

        // Video state is needed for the record-stop visibility and the capture state; with no
        // video value recordState stays 0.
        if ((dirtyFlags & 0x309L) != 0) {

                if (Model != null) {
                    // read model.videoInfo
                    ModelVideoInfo = Model.getVideoInfo();
                }
                updateLiveDataRegistration(3, ModelVideoInfo);


                if (ModelVideoInfo != null) {
                    // read model.videoInfo.getValue()
                    ModelVideoInfoGetValue = ModelVideoInfo.getValue();
                }


                if (ModelVideoInfoGetValue != null) {
                    // read model.videoInfo.getValue().recordState
                    modelVideoInfoGetValueRecordState = ModelVideoInfoGetValue.getRecordState();
                }
            // Example: recordState 2 gives VISIBLE for img2btnRecordStop; 0, 1 or any other value
            // gives GONE.
            if ((dirtyFlags & 0x308L) != 0) {

                    // read (model.videoInfo.getValue().recordState) == (2)
                    recordStopVisibilityModelVideoInfoGetValueRecordState2 = (modelVideoInfoGetValueRecordState) == (2);
                if((dirtyFlags & 0x308L) != 0) {
                    if(recordStopVisibilityModelVideoInfoGetValueRecordState2) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }


                // read (model.videoInfo.getValue().recordState) == (2) ? VISIBLE : GONE
                recordStopVisibility = ((recordStopVisibilityModelVideoInfoGetValueRecordState2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // read (model.projectInfo.getValue().currSection != null) & (model.videoInfo.getValue().recordState != 1)
            notClickForCapture = modelProjectInfoCurrSectionNotNull & (modelVideoInfoGetValueRecordState != 1);
        }

        // A null LiveData or null value unboxes to false, so the lift button receives false.
        if ((dirtyFlags & 0x310L) != 0) {

                if (Model != null) {
                    // read model.mNoLiftControl
                    ModelMNoLiftControl = Model.getMNoLiftControl();
                }
                updateLiveDataRegistration(4, ModelMNoLiftControl);


                if (ModelMNoLiftControl != null) {
                    // read model.mNoLiftControl.getValue()
                    ModelMNoLiftControlGetValue = ModelMNoLiftControl.getValue();
                }


                // read safeUnbox(model.mNoLiftControl.getValue())
                modelNoLiftControlGetValue = androidx.databinding.ViewDataBinding.safeUnbox(ModelMNoLiftControlGetValue);
        }
        // When the battery LiveData or its value is null, modelTwoBatterValue stays 0 and
        // srcBattery receives 0.
        if ((dirtyFlags & 0x320L) != 0) {

                if (Model != null) {
                    // read model.mTwoBatterLiveData
                    ModelMTwoBatterLiveData = Model.getMTwoBatterLiveData();
                }
                updateLiveDataRegistration(5, ModelMTwoBatterLiveData);


                if (ModelMTwoBatterLiveData != null) {
                    // read model.mTwoBatterLiveData.getValue()
                    ModelMTwoBatterLiveDataGetValue = ModelMTwoBatterLiveData.getValue();
                }


                if (ModelMTwoBatterLiveDataGetValue != null) {
                    modelTwoBatterValue = ModelMTwoBatterLiveDataGetValue;
                }
        }
        // 0x349 includes 0x1 and 0x8 because the add-event click state also depends on the section
        // and recordState, which are read further down.
        if ((dirtyFlags & 0x349L) != 0) {

                if (Model != null) {
                    // read model.addClicked
                    ModelAddClicked = Model.getAddClicked();
                }
                updateLiveDataRegistration(6, ModelAddClicked);


                if (ModelAddClicked != null) {
                    // read model.addClicked.getValue()
                    ModelAddClickedGetValue = ModelAddClicked.getValue();
                }
                // A missing or null add-event value counts as false, so modelAddClickedNotClick
                // becomes true.
                addClickedValue = androidx.databinding.ViewDataBinding.safeUnbox(ModelAddClickedGetValue);


                // read !(model.addClicked.getValue())
                modelAddClickedNotClick = !addClickedValue;
            // Bit 0x400 marks that add-event is true, which makes the block at 597 fetch the
            // current defect needed for the icon choice.
            if ((dirtyFlags & 0x341L) != 0) {
                if(modelAddClickedNotClick) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            // Bit 0x100000 marks the same true case for the click-state mask, so the blocks at 597
            // and 635 compute section presence and recordState only when they matter.
            if ((dirtyFlags & 0x349L) != 0) {
                if(modelAddClickedNotClick) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
        }
        // A missing or null drum value unboxes to false.
        if ((dirtyFlags & 0x380L) != 0) {

                if (Model != null) {
                    // read model.mNoDrumControl
                    ModelMNoDrumControl = Model.getMNoDrumControl();
                }
                updateLiveDataRegistration(7, ModelMNoDrumControl);


                if (ModelMNoDrumControl != null) {
                    // read model.mNoDrumControl.getValue()
                    ModelMNoDrumControlGetValue = ModelMNoDrumControl.getValue();
                }


                // read safeUnbox(model.mNoDrumControl.getValue())
                modelNoDrumControlGetValue = androidx.databinding.ViewDataBinding.safeUnbox(ModelMNoDrumControlGetValue);
        }
        // isTwoDev is a plain method, not an observable, so it is re-read only on setModel or
        // invalidateAll; it picks the battery visibility, the cable-control icon and the
        // visibility shared by eight other buttons.
        if ((dirtyFlags & 0x300L) != 0) {

                if (Model != null) {
                    // read model.isTwoDev()
                    modelIsTwoDev = Model.isTwoDev();
                }
            if((dirtyFlags & 0x300L) != 0) {
                if(modelIsTwoDev) {
                        dirtyFlags |= 0x828000L;
                }
                else {
                        dirtyFlags |= 0x414000L;
                }
            }


            // read model.isTwoDev() ? android.view.View.VISIBLE : android.view.View.GONE
            modelTwoDevImgBatteryVISIBLEGONE = ((modelIsTwoDev) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read model.isTwoDev() ? R.drawable.btn_setting : R.drawable.icon_drum_wire_m
            modelTwoDevIconDrumWireMDrawableIconDrumWireM = ((modelIsTwoDev) ? (com.alratia.R.drawable.btn_setting) : (com.alratia.R.drawable.icon_drum_wire_m));
            // read model.isTwoDev() ? android.view.View.GONE : android.view.View.VISIBLE
            modelTwoDevGONEVISIBLE = ((modelIsTwoDev) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // Second read of project data, reached only through the branch bits set above; slot 0 is
        // registered again on the same object, so the observer is kept.
        if ((dirtyFlags & 0x100400L) != 0) {


                if (Model != null) {
                    // read model.projectInfo
                    ModelProjectInfo = Model.getProjectInfo();
                }
                updateLiveDataRegistration(0, ModelProjectInfo);


                if (ModelProjectInfo != null) {
                    // read model.projectInfo.getValue()
                    ModelProjectInfoGetValue = ModelProjectInfo.getValue();
                }


                if (ModelProjectInfoGetValue != null) {
                    // read model.projectInfo.getValue().currSection
                    ModelProjectInfoGetValueCurrSection = ModelProjectInfoGetValue.getCurrSection();
                }
            // Recomputed here because the block at 434 runs only for masks containing 0x8, which
            // an add-event-only change (0x40) does not include.
            if ((dirtyFlags & 0x100000L) != 0) {

                    // read model.projectInfo.getValue().currSection != null
                    modelProjectInfoCurrSectionNotNull = (ModelProjectInfoGetValueCurrSection) != (null);
            }
            // When there is no section the defect stays null, so the icon falls back to icon_add.
            if ((dirtyFlags & 0x400L) != 0) {


                    if (ModelProjectInfoGetValueCurrSection != null) {
                        // read model.projectInfo.getValue().currSection.currDefect
                        ModelProjectInfoGetValueCurrSectionCurrDefect = ModelProjectInfoGetValueCurrSection.getCurrDefect();
                    }


                    // read model.projectInfo.getValue().currSection.currDefect == null (also true without a section)
                    modelCurrDefectIsNull = (ModelProjectInfoGetValueCurrSectionCurrDefect) == (null);
            }
        }
        // Re-reads recordState for the add-event click state; with no video value it stays 0,
        // which counts as not 1.
        if ((dirtyFlags & 0x100000L) != 0) {

                if (Model != null) {
                    // read model.videoInfo
                    ModelVideoInfo = Model.getVideoInfo();
                }
                updateLiveDataRegistration(3, ModelVideoInfo);


                if (ModelVideoInfo != null) {
                    // read model.videoInfo.getValue()
                    ModelVideoInfoGetValue = ModelVideoInfo.getValue();
                }


                if (ModelVideoInfoGetValue != null) {
                    // read model.videoInfo.getValue().recordState
                    modelVideoInfoGetValueRecordState = ModelVideoInfoGetValue.getRecordState();
                }


                // read !((model.videoInfo.getValue().recordState != 1) & (model.projectInfo.getValue().currSection != null))
                modelRecordStateNotClick = !((modelVideoInfoGetValueRecordState != 1) & modelProjectInfoCurrSectionNotNull);
        }

        // Example: add-event false gives icon_add; add-event true with a current defect gives
        // confirm_gou; add-event true without a defect gives icon_add.
        if ((dirtyFlags & 0x341L) != 0) {

                // read !(model.addClicked.getValue()) || model.projectInfo.getValue().currSection.currDefect == null
                showAddIcon = modelAddClickedNotClick || modelCurrDefectIsNull;
                if ((dirtyFlags & 0x341L) != 0) {
                    if(showAddIcon) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                // read showAddIcon ? R.drawable.icon_add : R.drawable.confirm_gou
                addClickedIconDrawableIconAddConfirmGou = ((showAddIcon) ? (com.alratia.R.drawable.icon_add) : (com.alratia.R.drawable.confirm_gou));
        }
        // Example: add-event false gives true; add-event true, recordState 0 and a section present
        // gives false; add-event true and recordState 1 gives true.
        if ((dirtyFlags & 0x349L) != 0) {

                // read !(model.addClicked.getValue()) ? true : modelRecordStateNotClick
                addEventNotClick = ((modelAddClickedNotClick) ? (true) : (modelRecordStateNotClick));
        }

        // Write phase: each guard below repeats the mask of the values it uses, so untouched views
        // keep their current state.
        if ((dirtyFlags & 0x349L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.notClick(this.img2btnAddEvent, addEventNotClick);
        }
        if ((dirtyFlags & 0x341L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.srcIcon(this.img2btnAddEvent, addClickedIconDrawableIconAddConfirmGou);
        }
        // The raw level is passed through as read; turning it into an icon is left to srcBattery.
        if ((dirtyFlags & 0x320L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.srcBattery(this.img2btnBattery, modelTwoBatterValue);
        }
        // Two-device mode shows the battery icon, switches the cable-control icon to btn_setting
        // and hides the other eight controls and the PTZ pose background; single-device mode does
        // the reverse.
        if ((dirtyFlags & 0x300L) != 0) {

            this.img2btnBattery.setVisibility(modelTwoDevImgBatteryVISIBLEGONE);
            com.alratia.robot.utils.DataBindingUtilKt.srcIcon(this.img2btnCablecontrolt, modelTwoDevIconDrumWireMDrawableIconDrumWireM);
            this.img2btnCameraChoose.setVisibility(modelTwoDevGONEVISIBLE);
            this.img2btnCluth.setVisibility(modelTwoDevGONEVISIBLE);
            this.img2btnCruiseControl.setVisibility(modelTwoDevGONEVISIBLE);
            this.img2btnDrum.setVisibility(modelTwoDevGONEVISIBLE);
            this.img2btnFocus.setVisibility(modelTwoDevGONEVISIBLE);
            this.img2btnLift.setVisibility(modelTwoDevGONEVISIBLE);
            this.img2btnPtzcontrol.setVisibility(modelTwoDevGONEVISIBLE);
            this.img2btnZoom.setVisibility(modelTwoDevGONEVISIBLE);
            this.viewBgForPtzPose.setVisibility(modelTwoDevGONEVISIBLE);
        }
        // The cable-control button gets the drum lock flag; in two-device mode it is the same
        // button that shows btn_setting.
        if ((dirtyFlags & 0x380L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.notClick(this.img2btnCablecontrolt, modelNoDrumControlGetValue);
        }
        // Example: a section present and recordState 0 passes true; no section, or recordState 1,
        // passes false.
        if ((dirtyFlags & 0x309L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.notClick(this.img2btnCapture, notClickForCapture);
        }
        // Lift click state follows its LiveData alone; in two-device mode the button is also GONE
        // from the block above.
        if ((dirtyFlags & 0x310L) != 0) {

            com.alratia.robot.utils.DataBindingUtilKt.notClick(this.img2btnLift, modelNoLiftControlGetValue);
        }
        // Only video changes (0x8), a new model or invalidateAll reach this; project changes do
        // not.
        if ((dirtyFlags & 0x308L) != 0) {

            this.img2btnRecordStop.setVisibility(recordStopVisibility);
        }
        // The text is null when there is no model, project or name field, or the field holds null.
        if ((dirtyFlags & 0x305L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvProjectName, modelProjectInfoProjectNameGet);
        }
        // The text is null when there is no current section or its name field is null; the project
        // name is written independently.
        if ((dirtyFlags & 0x303L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSectionName, modelProjectInfoCurrSectionSectionNameGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
