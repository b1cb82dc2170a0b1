/*
 * Binds the main control screen of a crawler-and-cable-drum inspection rig to device data and user
 * input, as a lifecycle observer of the hosting screen. On create it wires measurement commands,
 * toolbar clicks that lazily build popup panels, and LiveData observers for crawler, cable drum,
 * DRC300 screen, MQTT and view-model streams. Crawler and cable samples flow through throttled
 * observers that redraw pose, distance, online and control-authority indicators, raise roll and
 * pressure alarms, and forward values to MQTT, the OSD engine and the DRC300 screen helper.
 * Timestamps and last-seen values held in fields keep these updates rate-limited and change-only,
 * and every handler shares the owner, binding and fragment manager passed in.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.ActivityUtils
import com.alratia.Mqtt.MqttDeviceHelper
import com.alratia.Mqtt.data.MqttCableSetMetercounterLivedata
import com.alratia.R
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCameraControl
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.protocolForDrc300CableScreen.Drc300CableScreenControlHelper
import com.alratia.T100.control.protocolForDrc300CableScreen.Drc300ScreenRuntimeState
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.control.twoControl.TwoControlHelper
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.drc300Cable.Drc300ScreenControlEventLiveData
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvData
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvLiveData
import com.alratia.T100.ui.RegisterShowUtil
import com.alratia.T100.util.T1Util
import com.alratia.T100.util.T1WheelUtil
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.common.Constants
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.helpers.DistanceHelper
import com.alratia.robot.model.AlarmStatePolicy
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.model.MainDevOperatorInfo
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.model.MessageAlarmCountLiveData
import com.alratia.robot.model.OsdStatusStore
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.ui.activitys.SettingMenuActivity
import com.alratia.robot.ui.dialog.HmxMainHelpDialog
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel
import com.alratia.robot.ui.popupWindows.PpwDrumControl
import com.alratia.robot.ui.popupWindows.PpwPtzControlMore
import com.alratia.robot.ui.view.PpwAuthorState
import com.alratia.robot.ui.view.PpwBtnZoom
import com.alratia.robot.ui.view.PpwCameraModelChoose
import com.alratia.robot.ui.view.PpwCrawlerLight
import com.alratia.robot.ui.view.PpwDrumDistanceControl
import com.alratia.robot.ui.view.PpwFocusControl
import com.alratia.robot.ui.view.PpwLiftControl
import com.alratia.robot.ui.view.PpwOnlineState
import com.alratia.robot.ui.view.PpwSondeControl
import com.alratia.robot.utils.AppUtils
import com.alratia.robot.utils.CableUtil
import com.alratia.robot.utils.CrawlerMotorCurrentSyncHelper
import com.alratia.robot.utils.DevDataGetUtil
import com.alratia.robot.utils.Drc300ScreenControlUtil
import com.alratia.robot.utils.Drc300ShutdownCoordinator
import com.alratia.robot.utils.Drc300ShutdownSource
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.GatorCableCalibrationDispatcher
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.NumberUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.UnitChangeUtil
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs
import kotlin.math.tan

/**
 * Built with the hosting owner, an optional view binding, a fragment manager for dialogs and
 * popups, the main view model and an optional measurement view model. It does nothing until the
 * owner reaches ON_CREATE, and every observer it adds is tied to that owner, so they stop with it.
 * A null binding turns the view updates that use safe calls into no-ops.
 */
class LifecycleForControl(owner: LifecycleOwner, db: ActivityHmxmainBinding?, fragmentManager: FragmentManager, private val mMainModel: HmxMainViewModel, private val mMeasureModel: MeasurePipeDiameterViewModel?) : LifecycleObserver {
    /**
     * The power-off reminder dialog currently shown, or null. showPowerOffRemind creates it, while
     * its cancel path and dismissPowerOffRemind clear it, so a non-null showing dialog blocks a
     * second one.
     */
    private var powerClsetRemindDialog: RemindYesOrNoDialog? = null

    private val TAG = "LifecycleForControl"
    /**
     * Relays each motor current reported by the sync helper to the main view model, truncated to
     * an Int (e.g. 2.9 becomes 2). Later connection, refresh, cancel and release calls in this
     * class drive the helper.
     */
    private val mCrawlerMotorCurrentSyncHelper = CrawlerMotorCurrentSyncHelper { current ->
        mMainModel.updateCrawlerMotorCurrent(current.toInt())
    }
    /**
     * Ends a PTZ reset by running a near zoom with true and clearing mPtzReseting. The crawler
     * observer calls it directly once the pose stops changing, removing any posted copy first so
     * it does not run twice.
     */
    private val mPtzResetStopRunn: Runnable = object : Runnable {
        override fun run() {
            AllCameraControl.getInstance().zoomNear(true)
            mPtzReseting = false
        }
    }
    /**
     * Posted 2 s after a forced authority grab to send forceGetAuthor(false) to both the crawler
     * and cable helpers, closing the window that the reminder text or a long press on the
     * authority button opened.
     */
    private val mForceGetAuthorReset = Runnable {
        AllCrawlerControlHelper.getInstance().forceGetAuthor(false)
        AllCableControlHelper.getInstance().forceGetAuthor(false)
    }
    /**
     * Two-device counterpart of mForceGetAuthorReset, posted 2 s after a long press to turn the
     * forced grab off again.
     */
    private val mForceGetAuthorResetForTwo = Runnable {
        TwoControlHelper.getInstance().forseAuthorGet(false)
    }
    /**
     * Set once initDeviceSettings has pushed drum speed and torque, so later connection values do
     * not resend them.
     */
    private var mIsInitSettings = false
    private var mPtzReseting = false
    /**
     * Time of the first online crawler sample. The crawler observer ignores pose and alarm updates
     * while this is still 0 and for 5 s after it is set.
     */
    private var mFirstGetCrawlerDataTime: Long = 0
    /**
     * Last time a wheel array fetch was started; limits fetches to one per 2 s while ride height
     * stays 0.
     */
    private var mLastGetWheelArrTime: Long = 0
    /**
     * Mirrors the sonde live data (false only for sondsClose), so a tap on the sonde button sends
     * the opposite state.
     */
    private var mIsSondeOpen = false
    /**
     * Sample time of the last PTZ stillness check. The angles stored next to it let the next check
     * see whether the head has stopped moving.
     */
    private var mLastGetPtzAngleTime: Long = 0
    private var mLastUpdateCrawlerData: Long = 0
    private var initCrawlStateLight = false
    private var mRegisterUtil: RegisterShowUtil? = null
    /**
     * Clutch state last drawn on the clutch button; the image changes only when the helper reports
     * the other state.
     */
    private var mCurCrawlerClutchState = ControlArgs.clutch_He
    private var mLastGetIpTime: Long = 0
    /**
     * Last crawler pitch and roll drawn, so unchanged angles skip the text and rotation update.
     */
    private var mLastCrawlerPitchAngle = 0f
    private var mLastCrawlerRollAngle = 0f
    private var mLastSPtzPicthAngle = 0f
    private var mLastSPtzRollAngle = 0f
    /**
     * These are two separate throttles: one for the drum distance display (200 ms), and a slower
     * one for the online and authority check (1000 ms for the T100 cable, 1500 ms for the Gator
     * cable). Both cable observers share these two fields.
     */
    private var mLastUpdateCableDistanceTime: Long = 0
    private var mLastUpdateCableTime: Long = 0
    /**
     * Sequence number of the last operator auto-move command applied; a repeated or non-positive
     * sequence is ignored.
     */
    private var mLastCrawlerAutoMoveSeq: Long = 0
    /**
     * Last refresh and cancel ids seen from the view model, so each new id triggers exactly one
     * refresh or cancel of the motor-current sync.
     */
    private var mLastCrawlerMotorCurrentRefreshRequest: Long = 0
    private var mLastCrawlerMotorCurrentRefreshCancel: Long = 0
    /**
     * True once the drum torque calibration floor has been checked for the current online session;
     * reset when the Gator cable goes offline.
     */
    private var hasCheckedMinimumDrumTorqueCalibration = false
    /**
     * Maps each integer command from the measurement view model to a PTZ, light, laser or camera
     * call. A null or unknown value does nothing, and key_Ptz_Reset only logs.
     */
    private fun initMeasureAction() {
        mMeasureModel?.mMainAcActionLiveData?.observe(myOwner) { integer ->
            if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_Reset) {
                Log.d(TAG, "initMeasureAction: Key_Ptz_Reset")
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_Stop) {
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.PTZ_Stop)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_ToTop) {
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_SetTop)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_MoveRight) {
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Right)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_MoveLeft) {
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Left)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_Laser_ON) {
                // Laser on first saves the current PTZ light level (the first element of the light
                // state, or 0 when there is none) so laser off can restore it. It then turns the
                // light to 0, changes the exposure with these arguments on models other than C50,
                // and switches the laser on.
                val value = AllCrawlerControlHelper.getInstance().lightStateLiveData.value
                MeasurePipeDiameterViewModel.mPtzLightBeforeChange = if (value == null) 0 else value[0]
                if (DevDataGetUtil.getPtzModel() == "C50") {
                    AllCrawlerControlHelper.getInstance().setPtzLight(0)
                } else {
                    AllCrawlerControlHelper.getInstance().setPtzLight(0)
                    AllCameraControl.getInstance().setExposureModel(2, 0, 1, 60)
                }
                AllCrawlerControlHelper.getInstance().setPtzLaserSwitch(ControlArgs.dev_Open)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_Laser_OFF) {
                // Laser off undoes laser on: it restores the saved light level, resets exposure on
                // non-C50 models, switches the laser off and sends a PTZ reset.
                Log.d(TAG, "initMeasureAction: Key_Ptz_Laser_OFF")
                AllCrawlerControlHelper.getInstance().setPtzLight(MeasurePipeDiameterViewModel.mPtzLightBeforeChange)
                if (DevDataGetUtil.getPtzModel() != "C50") {
                    AllCameraControl.getInstance().setExposureModel(0, 0, 0, 0)
                }
                AllCrawlerControlHelper.getInstance().setPtzLaserSwitch(ControlArgs.dev_Close)
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Reset)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_AutoFocuse) {
                AllCameraControl.getInstance().zoomNear(true)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_setMoveToAngle120) {
                // Preset moves used during measurement; each passes its target angle with a second
                // argument of 90.
                AllCrawlerControlHelper.getInstance().setPtzMoveToAngle(120, 90)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_setMoveToAngle240) {
                AllCrawlerControlHelper.getInstance().setPtzMoveToAngle(240, 90)
            } else if (integer != null && integer == MeasurePipeDiameterViewModel.key_Ptz_setMoveToAngle00) {
                AllCrawlerControlHelper.getInstance().setPtzMoveToAngle(0, 90)
            }
        }
    }

    /**
     * Registers the device observers and click handlers that depend on live data; onCreate calls
     * it after initViewClick.
     */
    private fun initDevControlAndListener() {
        listenerDrumCable()
        listenerCrawler()
        // Highlights the cruise button while the crawler auto-move flag is true.
        AllCrawlerControlHelper.getInstance().crawlerAutoMoveLiveData.observe(myOwner) { isAutoMove -> binding?.img2btnCruiseControl?.setBackgroundResource(if (isAutoMove) R.drawable.bg_btn12x12_press else R.drawable.bg_btn12x12) }
        // Any value other than sondsClose counts as open, and the icon then reflects the reported
        // frequency through updataeSondeOpenIcon.
        AllCrawlerControlHelper.getInstance().sondeStateLiveData.observe(myOwner) { integer: Int? ->
            Log.d(TAG, "1111initDevControlAndListener: $integer")
            if (integer != null && integer == ControlArgs.sondsClose) {
                mIsSondeOpen = false
                binding?.img2btnSonde?.setBackgroundResource(R.drawable.bg_btn12x12)
                binding?.img2btnSonde?.setImageResource(R.drawable.icon_sonde)
            } else {
                mIsSondeOpen = true
                updataeSondeOpenIcon(integer!!)
            }
        }
        // One register helper per page; a tap on the alarm register text opens its input dialog.
        mRegisterUtil = RegisterShowUtil(binding?.root?.context, mFragmentManager)
        binding?.tvRegistAlaram?.setOnClickListener { v: View? -> mRegisterUtil?.showRegisterInputDialog() }
        // Applies remote operator auto-move commands only when their sequence number is new and
        // positive. Turning off goes through closeCrawlerAutoMove(false), so the change is not
        // written back to the operator data it came from. Turning on calls the helper directly,
        // and only when the crawler is not already moving.
        MainDevOperatorLivedata.getInstance().observe(myOwner, Observer { info: MainDevOperatorInfo? ->
            val seq = info?.crawlerAutoMoveSeq ?: 0L
            if (seq <= 0L || seq == mLastCrawlerAutoMoveSeq) return@Observer
            mLastCrawlerAutoMoveSeq = seq
            if (info?.crawlerAutoMove == true) {
                if (!AllCrawlerControlHelper.getInstance().isCrawlerAutoMove) {
                    AllCrawlerControlHelper.getInstance().setCrawlerAutoMove(true)
                }
            } else if (AllCrawlerControlHelper.getInstance().isCrawlerAutoMove) {
                closeCrawlerAutoMove(false)
            }
        })
        // set_metercounter1 over MQTT (in metres) sets the relative meter as its keypad does (in the selected unit);
        // the value is then cleared to NaN, so a later observer is not handed it again.
        MqttCableSetMetercounterLivedata.getInstance().observe(myOwner) { meter ->
            if (meter.isNaN()) return@observe
            // The distance popup is created on demand here, so the value can be applied even if
            // the user never opened the popup.
            if (mPpwDistanceControl == null) initDistanceControl()
            // With unit setting 1 the metres are converted to feet first, e.g. 10 m becomes about
            // 32.81 ft; any other setting passes the metre value as is.
            mPpwDistanceControl?.setDistanceRelativeOffsetNum(if (HmiSharePreferenceUtils.getSelectsUnit() == 1) UnitChangeUtil.getFeetFromMeters(meter.toDouble()).toFloat() else meter)
            MqttCableSetMetercounterLivedata.getInstance().value = Float.NaN
        }
        // Passes each cable connection value into initDeviceSettings, which treats -1 as not
        // connected.
        AllCableControlHelper.getInstance().mConnectInitLiveData?.observe(myOwner) { isConnect -> initDeviceSettings(isConnect!!) }
        // Tells the sync helper about each crawler connection change. If the helper's sonde value
        // is -1, it is filled from the stored sonde frequency choice.
        AllCrawlerControlHelper.getInstance().mConnectInitLivedata?.observe(myOwner) { isConnect ->
            mCrawlerMotorCurrentSyncHelper.onCrawlerConnected(isConnect!!)
            if (AllCrawlerControlHelper.getInstance().mLastSonde == -1) {
                AllCrawlerControlHelper.getInstance().mLastSonde = HmxAbroadSharepreferenceUtil.getSondeFrequencyChoose()
            }
        }
        // Takes the current ids before observing. LiveData hands its current value to a new
        // observer, and matching that value here makes the first delivery a no-op instead of a
        // spurious refresh or cancel.
        mLastCrawlerMotorCurrentRefreshRequest = mMainModel.crawlerMotorCurrentRefreshRequest.value ?: 0L
        mLastCrawlerMotorCurrentRefreshCancel = mMainModel.crawlerMotorCurrentRefreshCancel.value ?: 0L
        mMainModel.crawlerMotorCurrentRefreshRequest.observe(myOwner) { requestId ->
            if (requestId == mLastCrawlerMotorCurrentRefreshRequest) return@observe
            mLastCrawlerMotorCurrentRefreshRequest = requestId
            mCrawlerMotorCurrentSyncHelper.refresh()
        }
        mMainModel.crawlerMotorCurrentRefreshCancel.observe(myOwner) { cancelId ->
            if (cancelId == mLastCrawlerMotorCurrentRefreshCancel) return@observe
            mLastCrawlerMotorCurrentRefreshCancel = cancelId
            mCrawlerMotorCurrentSyncHelper.cancel()
        }
    }

    /**
     * Pushes the stored drum speed and torque once per instance, on the first connection value
     * other than -1; -1 leaves mIsInitSettings false, so a later connection retries. For DRC100
     * drums a minimum torque of 300 is sent 5 s later through the Gator helper, after the stored
     * torque was already sent. If no Gator cable data exists at that moment, the delayed step does
     * nothing.
     */
    fun initDeviceSettings(mCableProtocolNum: Int) {
        if (!mIsInitSettings) {
            if (mCableProtocolNum != -1) {
                val mTorque = SharePreferenceUtils.getAutoWireTakeMaxLiju()
                val mSpeed = HmxAbroadSharepreferenceUtil.getCableDrumSpeedRemenber()
                binding?.root?.postDelayed(Runnable {
                    //5秒后启动
                    if (GatorCablelInfoLiveData.getInstance().value == null) return@Runnable
                    val mKind = GatorCablelInfoLiveData.getInstance().value!!.cableKind
                    if (mKind == CableTypeEmun.DRC100) {
                        Log.d(TAG, "initDeviceSettings: ")
                        val mMinTorque = 300
                        GatorCableControlHelper.getInstance().setCableLijuCur(mMinTorque)
                    }
                }, 1000L * 5)
                Log.d(TAG, "initDeviceSettings: Torque=" + mTorque + ", Speed=" + mSpeed + "  ," + GatorCablelInfoLiveData.getInstance().value?.cableKind)
                //收线速度
                val mGatorCableControlHelper = AllCableControlHelper.getInstance()
                mGatorCableControlHelper.setWireSpeed(mSpeed)
                //牵引力
                mGatorCableControlHelper.setCableLijuCur(mTorque)
                mIsInitSettings = true
            }
        }
    }

    private fun listenerCrawler() {
        // Default crawl speeds (20, 20) and PTZ speed (10) are sent each time the listeners are
        // set up.
        AllCrawlerControlHelper.getInstance().setCrawlSpeed(20, 20)
        AllCrawlerControlHelper.getInstance().setPtzSpeed(10)
        AllCrawlerControlHelper.getInstance()
        // Main crawler pipeline. Every sample refreshes online state and, in measurement mode,
        // posts the raw PTZ angles. The rest waits 5 s after the first online sample and then runs
        // at most every 500 ms, updating pose views, alarms, lift height, authority, OSD values,
        // pressure, the clutch and lift buttons, and wheel data.
        mMainModel.t100CrawlInfo.observe(myOwner) { crawlInfo: T100CrawlInfo ->
            checkOnlineState()
            if (!initCrawlStateLight && crawlInfo.crawlStateOnline) {
                initCrawlStateLight = true
            }
            var pitch = crawlInfo.ptzInfo.pitchAngle
            val roll = crawlInfo.ptzInfo.rollAngle
            // Measurement mode gets angles on every sample, before the startup delay and the 500
            // ms throttle, so both view models follow the head without lag.
            if (MeasurePipeDiameterViewModel.M_IS_NEED_Measure) {
                mMeasureModel?.mPtzRollAngleLiveData?.postValue(crawlInfo.ptzInfo.rollAngle)
                mMeasureModel?.mPtzPitchAngleLiveData?.postValue(pitch)
                mMainModel.mPtzRollAngleLiveData.postValue(crawlInfo.ptzInfo.rollAngle)
                mMainModel.mPtzPitchAngleLiveData.postValue(pitch)
            }
            if (mFirstGetCrawlerDataTime == 0L && crawlInfo.crawlStateOnline) {
                mFirstGetCrawlerDataTime = System.currentTimeMillis()
            }
            // Example: if the first online sample arrives at t=0, samples up to t=5000 ms return
            // here and the first one after 5000 ms proceeds.
            if (mFirstGetCrawlerDataTime == 0L || System.currentTimeMillis() - mFirstGetCrawlerDataTime <= 5000) {
                return@observe
            }
            val cur = System.currentTimeMillis()
            //避免频繁更新 每500ms 更新一次

            if (cur - mLastUpdateCrawlerData <= 500) return@observe
            mLastUpdateCrawlerData = cur
            setPtzPoseAngle(pitch, roll)
            // A missing base plate reads as 0. A NaN angle skips the on-screen indicator but is
            // still sent over MQTT and to the roll alarm check.
            val ptzPitchAngle = crawlInfo.basePlateInfo?.posePitch ?: 0f
            if (!java.lang.Float.isNaN(ptzPitchAngle)) setCrawlPitchAngle(ptzPitchAngle)
            val ptzRolAngle = crawlInfo.basePlateInfo?.poseRoll ?: 0f
            if (!java.lang.Float.isNaN(ptzRolAngle)) setCrawlRollAngle(ptzRolAngle)
            MqttDeviceHelper.getInstance().sendCrawlerRollAngle(ptzRolAngle, ptzPitchAngle)
            setQingFuWarning(ptzPitchAngle, ptzRolAngle)
            //抬升结构高度
            val liftCraneHeight = crawlInfo.liftInfo?.height ?: 0
            setLiftCraneHeight(liftCraneHeight)
            MqttDeviceHelper.getInstance().sendCameraRollTiltAngle(roll, pitch)
            // When mPtzReseting is set, the pose is sampled every 600 ms or more. Two samples with
            // identical pitch and roll mean the head has stopped, so the pending stop runnable is
            // cancelled and run at once.
            if (System.currentTimeMillis() - mLastGetPtzAngleTime >= 600 && mPtzReseting) {
                if (mLastSPtzPicthAngle == pitch && mLastSPtzRollAngle == roll) {
                    binding?.img2btnPtzcontrol?.removeCallbacks(mPtzResetStopRunn)
                    mPtzResetStopRunn.run()
                }
                mLastSPtzRollAngle = roll
                mLastSPtzPicthAngle = pitch
                mLastGetPtzAngleTime = System.currentTimeMillis()
            }
            //检测设备在线情况
            checkOnlineState()
            //检测控制权限
            var phoneIp = if (T100CablelInfoLiveData.getInstance().value?.controlIp != null) T100CablelInfoLiveData.getInstance().value?.controlIp!! else ""
            // The authority check uses the T100 cable control address, unless the Gator cable is
            // online, in which case the Gator address replaces it. A missing crawler address
            // becomes 0.
            if (GatorCablelInfoLiveData.getInstance().value != null && GatorCablelInfoLiveData.getInstance().value!!.cableOnline) {
                phoneIp = if (GatorCablelInfoLiveData.getInstance().value?.controlIp != null) GatorCablelInfoLiveData.getInstance().value?.controlIp!! else ""
            }
            var crawlerIp = if (T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.contorlIp != null) {
                T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.contorlIp
            } else {
                0
            }
            checkAuthorState(phoneIp, crawlerIp!!)

            OsdEngin.posePitch = ptzPitchAngle
            OsdEngin.poseRoll = ptzRolAngle
            // Slope is the tangent of the pitch taken in degrees, e.g. 45° gives 1.0 and 10° about
            // 0.1763, passed through NumberUtil.getDecimalDit with 100000.
            OsdEngin.poseSlope = NumberUtil.getDecimalDit(tan(Math.toRadians(ptzPitchAngle.toDouble())).toFloat(), 100000)
            // Course defaults to NaN rather than 0 when no base plate data is present.
            val ptzCourse = crawlInfo.basePlateInfo?.poseCourse ?: Float.NaN
            OsdEngin.poseCourse = ptzCourse
            showPressureData(crawlInfo)
            // The clutch image changes only on a transition between clutch_He and clutch_Li, with
            // the last drawn state kept in mCurCrawlerClutchState.
            if (mCurCrawlerClutchState != ControlArgs.clutch_He && AllCrawlerControlHelper.getInstance().getclutchState() == ControlArgs.clutch_He) {
                mCurCrawlerClutchState = ControlArgs.clutch_He
                binding?.img2btnCluth?.setImageResource(R.drawable.btn_cluth_state_yes)
            } else if (mCurCrawlerClutchState == ControlArgs.clutch_He && AllCrawlerControlHelper.getInstance().getclutchState() == ControlArgs.clutch_Li) {
                mCurCrawlerClutchState = ControlArgs.clutch_Li
                binding?.img2btnCluth?.setImageResource(R.drawable.btn_cluth_state_no)
            }
            val imgLift = binding?.img2btnLift
            // Enables or disables the lift button, and posts mNoLiftControl, only when the device
            // type and the button state disagree, so the view model is not posted to on every
            // sample.
            if (T1Util.isNoLiftCraneDevice() && imgLift != null && imgLift.isEnabled) {
                binding?.img2btnLift?.isEnabled = false
                mMainModel.mNoLiftControl.postValue(true)
            } else if (!T1Util.isNoLiftCraneDevice() && imgLift != null && !imgLift.isEnabled) {
                mMainModel.mNoLiftControl.postValue(false)
                binding?.img2btnLift?.isEnabled = true
            }
            // While the crawler is online but ride height is still 0, fetches the wheel array on
            // the main executor at most once every 2 s.
            if (crawlInfo.crawlStateOnline && T1WheelUtil.getRideHeight() == 0f && System.currentTimeMillis() - mLastGetWheelArrTime >= 2000) {
                mLastGetWheelArrTime = System.currentTimeMillis()
                BaseApplication.MAIN_EXECUTOR.execute { T1WheelUtil.getWheelArr(binding?.root?.context) }
            }
            // A crawler control value of 1 triggers a forced authority grab that is turned off 1 s
            // later; a missing value counts as 0.
            val mIsContorl = if (T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.contorlIp != null) {
                T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.contorlIp
            } else {
                0
            }
            if (mIsContorl == 1) {
                AllCrawlerControlHelper.getInstance().forceGetAuthor(true)
                binding?.root?.postDelayed({ AllCrawlerControlHelper.getInstance().forceGetAuthor(false) }, 1000L)
            }
        }
        // Shows the warning button only while the alarm message count is above 0; null info counts
        // as 0.
        val info = MessageAlarmCountLiveData.getInstance()
        info.observe(myOwner) { infoM ->
            val mCount = if (infoM != null) infoM.messangeNum else 0
            if (mCount > 0) {
                binding?.img2btnWarning?.visibility = View.VISIBLE
            } else {
                binding?.img2btnWarning?.visibility = View.GONE
            }
        }
    }

    /**
     * Pressure alarms apply only to non-T1 data: protocolType 0 clears both pressure alarms and
     * returns before any MQTT send. A null sample is treated as non-T1, with NaN pressures and
     * offline state.
     */
    private fun showPressureData(t: T100CrawlInfo?) {
        val isT1Device = t != null && t.protocolType == 0
        val isT200Device = !isT1Device
        if (isT1Device) {
            MessageAlarmCountLiveData.setPressureAlarms(false, false)
            return
        }

        // AlarmStatePolicy reduces each pair of gas readings to one abnormal pressure, which
        // becomes NaN when the policy returns null.
        val crawlerAbnormalPressure = AlarmStatePolicy.getAbnormalPressure(t?.basePlateInfo?.gasNum ?: Float.NaN, t?.basePlateInfo?.gasNum2 ?: Float.NaN) ?: Float.NaN
        val ptzAbnormalPressure = AlarmStatePolicy.getAbnormalPressure(t?.ptzInfo?.gasNum ?: Float.NaN, t?.ptzInfo?.gasNum2 ?: Float.NaN) ?: Float.NaN
        MqttDeviceHelper.getInstance().sendCrawlerPressure(t?.basePlateInfo?.gasNum ?: Float.NaN, t?.basePlateInfo?.gasNum2 ?: Float.NaN)
        MqttDeviceHelper.getInstance().sendCrawlerTemperature((t?.basePlateInfo?.crawlTemp ?: 0).toFloat())
        MqttDeviceHelper.getInstance().sendCameraPressure(t?.ptzInfo?.gasNum ?: Float.NaN, t?.ptzInfo?.gasNum2 ?: Float.NaN)
        val showWarning = SharePreferenceUtils.getIsShowWarning()
        val isCrawlerOnline = t != null && t.crawlStateOnline
        // PTZ counts as online only when the crawler is online and its main board reports 1. The
        // crawler and PTZ alarms are then decided separately, from the warning setting, online
        // state and device type.
        val isPtzOnline = isCrawlerOnline && t?.ptzInfo?.mainBoardOnline == 1
        val crawlerAlarm = AlarmStatePolicy.isPressureAlarm(crawlerAbnormalPressure, showWarning, isCrawlerOnline, isT200Device)
        val ptzAlarm = AlarmStatePolicy.isPressureAlarm(ptzAbnormalPressure, showWarning, isPtzOnline, isT200Device)
        MessageAlarmCountLiveData.setPressureAlarms(crawlerAlarm, ptzAlarm)
    }

    /**
     * Total height is ride height truncated to an Int plus lift height, e.g. ride 120.7 and lift
     * 40 give 160 for the popup and the DRC300 screen. MQTT gets (120.7 + 40).toInt(), which is
     * also 160.
     */
    private fun setLiftCraneHeight(liftHeight: Int) {
        //爬壁车基座高度
        val rideHeight = T1WheelUtil.getRideHeight()
        val sum = rideHeight.toInt() + liftHeight
        MqttDeviceHelper.getInstance().sendCrawlerLiftingHeight((rideHeight + liftHeight).toInt())
        mPpwLiftControl?.setLiftHeight(sum.toFloat(), liftHeight)
        // The lift value is also sent as a percentage of 166, capped at 100: 83 gives 50, while
        // 200 gives 120 and is then capped to 100.
        var liftheight = (liftHeight / 166f * 100).toInt()
        liftheight = if (liftheight > 100) 100 else liftheight
        Drc300CableScreenControlHelper.getInstance().sendLiftHeight(sum, liftheight)
    }

    /**
     * Reads the stored overturn angle and alarm switch on each call and lets AlarmStatePolicy
     * decide. While the alarm holds, a crawl stop is sent on every throttled sample and the pose
     * frame shows the alarm background.
     */
    private fun setQingFuWarning(crawlPitchAngle: Float, crawlRollAngle: Float) {
        val anagle = HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAngle()
        val enable = HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAlarm()
        val isCrawlerOnline = T100CrawlInfoLiveData.getInstance().value != null && T100CrawlInfoLiveData.getInstance().value?.crawlStateOnline == true
        val rollOverThreshold = AlarmStatePolicy.isRollAlarm(crawlRollAngle, anagle.toFloat(), enable, isCrawlerOnline)
        MessageAlarmCountLiveData.setCrawlerRollAlarm(rollOverThreshold)
        if (rollOverThreshold) {
            //机器人侧翻，停掉所有动作
            if (AllCableControlHelper.getInstance().crawlerCurAction != ControlArgs.action_Stop) {
                // The overturn overlay appears only while the cable helper's crawler action is not
                // stopped, and each new alarm restarts its 3 s hide timer.
                binding?.imgCrawlerOverTurnAlarm?.visibility = View.VISIBLE
                binding?.imgCrawlerOverTurnAlarm?.removeCallbacks(mCrawlerOverturnViewShowRunn)
                binding?.imgCrawlerOverTurnAlarm?.postDelayed(mCrawlerOverturnViewShowRunn, 3 * 1000.toLong())
            }
            T100CrawlInfoLiveData.setPoseOverAlarm(true)
            AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
            binding?.clCrawlerPoseContain?.setBackgroundResource(R.drawable.bg_info_neigungen_alarm)
        } else {
            T100CrawlInfoLiveData.setPoseOverAlarm(false)
            binding?.clCrawlerPoseContain?.setBackgroundResource(R.drawable.bg_info_neigungen)
        }
    }

    /**
     * Hide the overturn overlay and the retract auto-stop overlay 3 s after they appear.
     */
    private val mCrawlerOverturnViewShowRunn: Runnable = Runnable { binding?.imgCrawlerOverTurnAlarm?.visibility = View.GONE }
    private val mCrawlerAutoStopAlarmRunn: Runnable = Runnable { binding?.imgRetractAutoStopAlarm?.visibility = View.GONE }

    /**
     * 设置爬壁车俯仰
     */
    private fun setCrawlPitchAngle(angle: Float) {
        // Pitch is drawn as a rotation by the negative angle, e.g. 5.2 rotates the icon by -5.2°.
        // A 10 ms animation with fillAfter leaves the view at that angle.
        if (mLastCrawlerPitchAngle == angle) return
        binding?.tvCrawlerPitchAngle?.text = angle.toString()
        val rotateAnimation = RotateAnimation(-angle, -angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 10
        rotateAnimation.fillAfter = true
        binding?.imgCrawlerPitchStatus?.animation = rotateAnimation
        rotateAnimation.fillAfter = true
        rotateAnimation.startNow()
        binding?.imgCrawlerPitchStatus?.startAnimation(rotateAnimation)
        mLastCrawlerPitchAngle = angle
    }

    /**
     * Roll rotates both the roll frame and the pitch container by the same angle, so the pitch bar
     * stays aligned with the rolled frame.
     */
    private fun setPtzPoseAngle(picthAngle: Float, rollAngle: Float) {
        //设置横滚 转动底部横竖方向的框
        val rotateAnimation = RotateAnimation(rollAngle, rollAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 10
        rotateAnimation.fillAfter = true
        rotateAnimation.startNow()
        binding?.imgPtzPoseRoll?.startAnimation(rotateAnimation)
        binding?.flPtzPitchContain?.startAnimation(rotateAnimation)

        //设置俯仰 设置水平的框平移
        var finalAnagle = picthAngle
        // The pitch is shifted so that 90 maps to 0: angles up to 270 subtract 90, larger ones
        // subtract 450. The result is divided by 135 and scaled by 0.36 of the bar height. For
        // example, 180 gives 90/135 ≈ 0.667 and an offset of 0.24, and 300 gives -150/135 ≈ -1.11
        // and an offset of -0.4. A ratio above 1, such as 270 giving 180/135, is set to 0.
        if (picthAngle <= 270) {
            finalAnagle = picthAngle - 90
        } else if (picthAngle >= 270) {
            finalAnagle = (picthAngle - 360) + -90
        }
        var shiTransfrom = finalAnagle / (13.5f * 10)
        shiTransfrom = if (shiTransfrom > 1) 0f else shiTransfrom
        val transAnimation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_SELF, shiTransfrom * 0.36f, Animation.RELATIVE_TO_SELF, shiTransfrom * 0.36f)
        transAnimation.duration = 10
        transAnimation.fillAfter = true
        binding?.imgPtzPosePitch?.startAnimation(transAnimation)
    }

    //爬壁车横滚角度
    private fun setCrawlRollAngle(rollAngle: Float) {
        // Uses the same change-only logic as pitch, but the roll icon rotates by the positive
        // angle.
        if (rollAngle == mLastCrawlerRollAngle) return
        binding?.tvCrawlerRollAngle?.text = rollAngle.toString()
        val rotateAnimation = RotateAnimation(rollAngle, rollAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 10
        rotateAnimation.fillAfter = true
        binding?.imgCrawlerRollStatus?.animation = rotateAnimation
        rotateAnimation.startNow()
        binding?.imgCrawlerRollStatus?.startAnimation(rotateAnimation)
        mLastCrawlerRollAngle = rollAngle
    }

    //里程响应回调监听
    private var distanceHelper: DistanceHelper? = null
    /**
     * Feeds drum distance into DistanceHelper, which calls back with a speed. That value times 60
     * goes to the OSD, the speed text and HmxConstant.curSpeed, formatted with two decimals and a
     * per-minute unit. The callback posts to the root view so the views are updated on the UI
     * thread.
     */
    private fun listenerDrumCable() {
        val cableControl = AllCableControlHelper.getInstance()
        //监听线速度
        distanceHelper = DistanceHelper { curSpeedPer100ms: Float ->
            binding?.root?.post {
                val curSpeed1min = curSpeedPer100ms * 60
                OsdEngin.crawlerSpeed = curSpeed1min
                val unit = HmxAppUtil.getMeterOrFeetValueByProjectUnit(curSpeed1min.toDouble(), "%.2f", HmxAppUtil.getMeterUnit() + "/min")
                binding?.tvCrawlerSpeed?.text = unit
                HmxConstant.curSpeed = unit
            }
        }
        // T100 cable samples update distance only while the cable is online. Distance (distanceNum
        // + jimiOffset) / 1000 goes to the speed helper on every sample; for example, 12345 + 655
        // gives 13.0. The display updates at most every 200 ms, and the online and authority
        // checks at most every 1000 ms.
        T100CablelInfoLiveData.getInstance().observe(myOwner) { lifeInfo: CableT1Info? ->
            checkOnlineState()
            if (lifeInfo != null && lifeInfo.cableOnline) {
                distanceHelper?.setmCurrentDistance(((lifeInfo.distanceNum + lifeInfo.jimiOffset) / 1000.0).toFloat())
                val curDistanceOffset = lifeInfo.jimiOffset
                if (System.currentTimeMillis() - mLastUpdateCableDistanceTime >= 200) {
                    showCableDistanceData(lifeInfo.distanceNum, curDistanceOffset, lifeInfo.jimiOffset)
                    mLastUpdateCableDistanceTime = System.currentTimeMillis()
                }
                if (System.currentTimeMillis() - mLastUpdateCableTime <= 1000) return@observe
                mLastUpdateCableTime = System.currentTimeMillis()
                //检测设备在线情况
                checkOnlineState()
                //检测控制权限
                var phoneIp = if (T100CablelInfoLiveData.getInstance().value?.controlIp != null) T100CablelInfoLiveData.getInstance().value?.controlIp!! else ""
                if (GatorCablelInfoLiveData.getInstance().value != null && GatorCablelInfoLiveData.getInstance().value!!.cableOnline) {
                    phoneIp = if (GatorCablelInfoLiveData.getInstance().value?.controlIp != null) GatorCablelInfoLiveData.getInstance().value?.controlIp!! else ""
                }
                var crawlerIp = if (T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.contorlIp != null) {
                    T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.contorlIp
                } else {
                    0
                }
                checkAuthorState(phoneIp, crawlerIp!!)
            }
        }
        // Gator cable pipeline. The emergency alarm is updated on every sample, and going offline
        // resets the torque-floor check and, unless a shutdown is running, the DRC300 screen
        // state. Online samples then go through the calibration check, pad IP lookup, distance and
        // power-button transitions, followed by a 1.5 s throttled block for authority, DRC300
        // screen sync and two-device battery.
        GatorCablelInfoLiveData.getInstance().observe(myOwner) { gatorCableL: CableT1Info ->
            checkOnlineState()
            MessageAlarmCountLiveData.setCrawlerEmergencyAlarm(AlarmStatePolicy.isEmergencyAlarm(gatorCableL.emergencyStopBtnState, gatorCableL.cableOnline))
            if (!gatorCableL.cableOnline) {
                hasCheckedMinimumDrumTorqueCalibration = false
                // The screen link and control state are left untouched while
                // Drc300ShutdownCoordinator reports a shutdown in progress.
                if (!Drc300ShutdownCoordinator.isShutdownInProgress) {
                    Drc300CableScreenControlHelper.getInstance().release()
                    Drc300ScreenControlUtil.reset()
                }
                return@observe
            }
            ensureMinimumDrumTorqueCalibration(gatorCableL)
            // While the pad IP is still empty, asks for it at most every 5 s.
            if (TextUtils.isEmpty(Constants.PadIp) && System.currentTimeMillis() - mLastGetIpTime >= 5000) {
                mLastGetIpTime = System.currentTimeMillis()
                Log.d(TAG, "listenerDrumCable: " + Constants.PadIp)
                AppUtils.getPadIp()
            }
            distanceHelper?.setmCurrentDistance(((gatorCableL.distanceNum + gatorCableL.jimiOffset) / 1000.0).toFloat())
            val curOffset = gatorCableL.jimiOffset
            if (System.currentTimeMillis() - mLastUpdateCableDistanceTime >= 200) {
                mLastUpdateCableDistanceTime = System.currentTimeMillis()
                showCableDistanceData(gatorCableL.distanceNum, curOffset, gatorCableL.jimiOffset)
            }
            // Acts only when the power-button status changes, with the last status stored globally
            // in HmxConstant. Status 1 stops wire, crawl, lift and PTZ and clears operator
            // auto-move; 2 opens the power-off reminder; 4 closes it. Any other value only updates
            // the stored status.
            if (HmxConstant.hmxPowerPressLastStatus != gatorCableL.hmxPowerPreeStatus) {
                HmxConstant.hmxPowerPressLastStatus = gatorCableL.hmxPowerPreeStatus
                if (gatorCableL.hmxPowerPreeStatus == 1) {
                    cableControl.setWireAction(ControlArgs.cable_Wire_Stop)
                    AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
                    AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.PTZ_Stop)
                    MainDevOperatorLivedata.setCrawlerAutoMove(false); //关机时停止自动移动
                } else if (gatorCableL.hmxPowerPreeStatus == 2) {
                    showPowerOffRemind()
                } else if (gatorCableL.hmxPowerPreeStatus == 4) {
                    dismissPowerOffRemind()
                }
            }
            // mLastUpdateCableTime is shared with the T100 cable observer, which uses a 1000 ms
            // window instead of 1500 ms.
            if (System.currentTimeMillis() - mLastUpdateCableTime <= 1500) return@observe
            mLastUpdateCableTime = System.currentTimeMillis()
            checkOnlineState()
            //检测控制权限
            var phoneIp = if (T100CablelInfoLiveData.getInstance().value?.controlIp != null) T100CablelInfoLiveData.getInstance().value?.controlIp!! else ""
            if (GatorCablelInfoLiveData.getInstance().value != null && GatorCablelInfoLiveData.getInstance().value!!.cableOnline) {
                phoneIp = if (GatorCablelInfoLiveData.getInstance().value?.controlIp != null) GatorCablelInfoLiveData.getInstance().value?.controlIp!! else ""
            }
            var crawlerIp = if (T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.contorlIp != null) {
                T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.contorlIp
            } else {
                0
            }
            checkAuthorState(phoneIp, crawlerIp!!)

            val mDrc300Helper = Drc300CableScreenControlHelper.getInstance()
            // For DRC300 and DRC600 drums, each throttled pass sends the screen a fresh runtime
            // state. It carries 300 V power on, cable auto-take, wire speed scaled by the Gator
            // speed factor, current torque (0 when unknown) and whether any alarm message is
            // pending. Other drum kinds release the screen link.
            if (gatorCableL.cableKind == CableTypeEmun.DRC300 || gatorCableL.cableKind == CableTypeEmun.DRC600) {
                val mSpeed = cableControl.curWireTakeSpeed * CableUtil.getGatorCableSpeedArgs()
                mDrc300Helper.startConn(
                    Drc300ScreenRuntimeState(
                        gatorCableL.m300VPowerState == 1,
                        AllCrawlerControlHelper.getInstance().isCableAutoTake,
                        mSpeed,
                        cableControl.cableTorqueLiveData.value ?: 0,
                        (MessageAlarmCountLiveData.getInstance().value?.messangeNum ?: 0) > 0
                    )
                )
                mDrc300Helper.sendCrawlerConnStatus(gatorCableL.m300VPowerState == 1)
            } else {
                mDrc300Helper.release()
            }

            //设置电池电量
            if (mMainModel.isTwoDev) {
                // Two-device pages take their battery level from the cable and post it only when
                // it differs from the current value.
                val mCableBatter = gatorCableL.batteryNum
                if (mMainModel.mTwoBatterLiveData.value == null || mMainModel.mTwoBatterLiveData.value != mCableBatter) {
                    mMainModel.mTwoBatterLiveData.postValue(mCableBatter)
                }
            }
        }
        // An object, not a lambda: a lambda that captures nothing is one shared observer, which
        // LiveData refuses for a second main page (the two-device screen has two).
        Drc300ScreenRecvLiveData.getInstance().observe(myOwner, object : Observer<Drc300ScreenRecvData> { override fun onChanged(data: Drc300ScreenRecvData) {
            // An online frame is handed to the screen control util; an offline one resets it,
            // unless a shutdown is in progress.
            if (data.online) {
                Drc300ScreenControlUtil.control(data)
            } else if (!Drc300ShutdownCoordinator.isShutdownInProgress) {
                Drc300ScreenControlUtil.reset()
            }
        } })
        // Only events that the screen control util reports as handled change the power dialog.
        Drc300ScreenControlEventLiveData.getInstance().observe(myOwner) { event ->
            if (Drc300ScreenControlUtil.controlEvent(event)) {
                handleDrc300PowerDialogState(event.value)
            }
        }
        //监听滚筒 上下离合
        GatorCableControlHelper.getInstance().mCluthLivedata.observe(myOwner) { status: Int? -> binding?.img2btnDrum?.setImageResource(if (status == ControlArgs.clutch_He) R.drawable.btn_drum_clutch_yes else R.drawable.btn_drum_clutch_no) }
    }

    /**
     * Accessors let other code read or replace the reminder dialog; the cancel handler clears it
     * through the setter.
     */
    fun getPowerClsetRemindDialog(): RemindYesOrNoDialog? {
        return powerClsetRemindDialog
    }

    fun setPowerClsetRemindDialog(powerClsetRemindDialog: RemindYesOrNoDialog?) {
        this.powerClsetRemindDialog = powerClsetRemindDialog
    }

    /**
     * Returns early if a shutdown is already running or the reminder is already showing.
     * Cancelling tells the DRC300 screen the dialog is gone and clears the reference; confirming
     * requests a shutdown with the cable power button as its source. The screen is told the dialog
     * is up right after it is shown.
     */
    private fun showPowerOffRemind() {
        if (Drc300ShutdownCoordinator.isShutdownInProgress) return
        if (powerClsetRemindDialog?.dialog?.isShowing == true) return
        powerClsetRemindDialog = RemindYesOrNoDialog.getInstance(binding?.root?.context?.getString(R.string.aaaNeedCloseSystemPower), "")
        powerClsetRemindDialog?.setOnCancelSureListener(object : OnCancelSureListener {
            override fun cancel() {
                Drc300CableScreenControlHelper.getInstance().showPowerDialog(false)
                setPowerClsetRemindDialog(null)
            }

            override fun sure(obj: Any?) {
                Drc300ShutdownCoordinator.requestShutdown(Drc300ShutdownSource.CABLE_POWER_BUTTON)
            }
        })
        FragmentUtil.showDialogFragment(mFragmentManager, powerClsetRemindDialog, "RemindYesOrNoDialog")
        Drc300CableScreenControlHelper.getInstance().showPowerDialog(true)
    }

    /**
     * Drops repeats using the last status kept in HmxConstant. Status 2 shows the reminder; 3 or 4
     * close it, unless the cable itself still reports power status 2, in which case the dialog
     * stays open.
     */
    private fun handleDrc300PowerDialogState(status: Int) {
        if (HmxConstant.drc3000DialogPowerPressLastStatus == status) return
        HmxConstant.drc3000DialogPowerPressLastStatus = status
        if (status == 2) {
            showPowerOffRemind()
        } else if (status == 3 || status == 4) {
            val cableInfo = GatorCablelInfoLiveData.getInstance().value
            if (cableInfo != null && cableInfo.hmxPowerPreeStatus == 2) {
                return
            }
            dismissPowerOffRemind()
        }
    }

    /**
     * Runs at most once per online session, and only when the drum reports a torque model. A
     * calibration below the floor is raised to it: 30 queues 50, while 50 or above does nothing.
     */
    private fun ensureMinimumDrumTorqueCalibration(cableInfo: CableT1Info) {
        if (hasCheckedMinimumDrumTorqueCalibration || !cableInfo.hasLijuModel) {
            return
        }

        hasCheckedMinimumDrumTorqueCalibration = true
        if (cableInfo.drumTorqueCalibrationNum < MIN_DRUM_TORQUE_CALIBRATION) {
            GatorCableCalibrationDispatcher.enqueueTorqueCalibration(MIN_DRUM_TORQUE_CALIBRATION)
        }
    }

    /**
     * Tells the screen the dialog is closed first, then dismisses allowing state loss so this also
     * works after the host has saved its state. The reference is cleared even if dismiss throws,
     * so the next status 2 builds a new dialog.
     */
    private fun dismissPowerOffRemind() {
        Drc300CableScreenControlHelper.getInstance().showPowerDialog(false)
        try {
            powerClsetRemindDialog?.dismissAllowingStateLoss()
        } catch (e: Exception) {
            Log.w(TAG, "关闭 DRC300 关机提示失败", e)
        } finally {
            powerClsetRemindDialog = null
        }
    }

    /**
     * 展示线缆里程
     */
    private fun showCableDistanceData(curDistanceLong: Long, curOffset: Long, oldOffSet: Long) {
        // Shows total distance, (offset + raw) / 1000, in metres or feet. The DRC300 screen
        // receives it rounded to two decimals and scaled back by 1000, e.g. 13.4567 becomes
        // "13.46" and then 13460. Locale.US keeps a dot separator, so the string parses back as a
        // Float.
        try {
            val curDistanceDouble = (curOffset + curDistanceLong) / 1000.0
            val temp = String.format(Locale.US, "%.2f", curDistanceDouble).toFloat() * 1000
            Drc300CableScreenControlHelper.getInstance().sendCableDistance(temp.toLong())
            var unit = HmxAppUtil.getMeterOrFeetValueByProjectUnit(curDistanceDouble, "%.2f", HmxAppUtil.getMeterUnit())
            binding?.tvDrumDistance?.text = unit
            HmxConstant.curDistance = unit
            //设置相对距离
            var curRelativeDistance = curDistanceLong / 1000.0 - HmxConstant.distance_Relative_Poi + HmxConstant.distance_Relative_Offset
            // Relative distance uses the raw count without the offset, e.g. raw 20000 with a zero
            // point of 5.0 and an offset of 1.0 gives 20 - 5 + 1 = 16.0. Values within 0.001 of
            // zero become 0 so the label does not read -0.00.
            if (abs(curRelativeDistance) < 0.001) {
                curRelativeDistance = 0.0
            }
            HmxConstant.curRelativeDistance = curRelativeDistance
            unit = HmxAppUtil.getMeterOrFeetValueByProjectUnit(curRelativeDistance, "%.2f", HmxAppUtil.getMeterUnit())
            binding?.tvDrumDistanceRelative?.text = unit
            OsdEngin.cableDistance = curDistanceDouble.toFloat()
            MqttDeviceHelper.getInstance().sendDrumMetercounter(curRelativeDistance.toFloat())
            //设置里程自动停止
            if (curDistanceDouble.toFloat() <= HmxAbroadSharepreferenceUtil.getCableDrumRetractAutoStopValue() && HmxAbroadSharepreferenceUtil.getCableDrumRetractAutoStop()) {
                // When the auto-stop switch is on and total distance is at or below the stored
                // limit, a crawler moving down is stopped along with the wire, the overlay is
                // shown for 3 s and the auto-stop flag is set. Above the limit, or with the switch
                // off, the flag is cleared.
                val cableControl = AllCableControlHelper.getInstance()
                if (cableControl.crawlerCurAction == ControlArgs.action_Down) {
                    binding?.imgRetractAutoStopAlarm?.visibility = View.VISIBLE
                    binding?.imgRetractAutoStopAlarm?.removeCallbacks(mCrawlerAutoStopAlarmRunn)
                    binding?.imgRetractAutoStopAlarm?.postDelayed(mCrawlerAutoStopAlarmRunn, 3 * 1000.toLong())
                    Constants.mHmxAutoSotpInCrawlerMove = true
                    cableControl.setWireAction(ControlArgs.cable_Wire_Stop)
                    cableControl.setCrawlMoveAction(ControlArgs.action_Stop)
                    AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
                }
            } else {
                Constants.mHmxAutoSotpInCrawlerMove = false
            }
        } catch (e: Exception) {
            // Any failure here is printed, and the remaining steps of this call are skipped.
            e.printStackTrace()
        }
    }

    /**
     * Publishes authority both to the global constant and to the operator live data.
     */
    private fun updateDevAuthorState(hasAuthor: Boolean) {
        HmxConstant.devHasAuthor = hasAuthor
        MainDevOperatorLivedata.setDevHasAuthor(hasAuthor)
    }

    /**
     * Two-device pages depend only on the cable address. Otherwise both addresses must pass
     * AppUtils.checkIpAuthor for full authority; if only one or neither passes, the no-authority
     * icon is shown and false is reported.
     */
    private fun checkAuthorState(phoneIp: String, crawlerIp: Int) {
        val phoneAuthor = AppUtils.checkIpAuthor(phoneIp)
        if (mMainModel.isTwoDev) {
            if (phoneAuthor) {
                binding?.img2btnAuthor?.setImageResource(R.drawable.btn_author_yes)
            } else {
                binding?.img2btnAuthor?.setImageResource(R.drawable.btn_author_no)
            }
            updateDevAuthorState(phoneAuthor)
        } else {
            mPpwAuthor?.setAuthorState(phoneIp, crawlerIp)
            val crawlerAuthor = AppUtils.checkIpAuthor(crawlerIp)
            if (phoneAuthor && crawlerAuthor) {
                binding?.img2btnAuthor?.setImageResource(R.drawable.btn_author_yes)
                binding?.tvMissControlAuthorRenind?.visibility = View.GONE
                updateDevAuthorState(true)
            } else if (phoneAuthor || crawlerAuthor) {
                binding?.img2btnAuthor?.setImageResource(R.drawable.btn_author_no)
                checkNeedShowForchAuthorRemind(phoneIp, crawlerIp)
                updateDevAuthorState(false)
            } else {
                binding?.img2btnAuthor?.setImageResource(R.drawable.btn_author_no)
                checkNeedShowForchAuthorRemind(phoneIp, crawlerIp)
                updateDevAuthorState(false)
            }
        }
    }

    /**
     * The cable counts as online if either the T100 or the Gator cable is. On single-device pages
     * the connect icon shows "all" when cable, crawler, PTZ and lift are all online, and "none"
     * when all four are offline. A no-lift device with the other three online also shows "all";
     * every other mix shows "partial". Missing lift info reads as -1, which means the lift is
     * offline.
     */
    private fun checkOnlineState() {
        var gatorCableL = T100CablelInfoLiveData.getInstance().value != null && T100CablelInfoLiveData.getInstance().value!!.cableOnline
        if (!gatorCableL) gatorCableL = GatorCablelInfoLiveData.getInstance().value != null && GatorCablelInfoLiveData.getInstance().value!!.cableOnline
        if (mMainModel.isTwoDev) {
            //仅显示缆控设备的在线情况即可
            checkTwoOnline(gatorCableL)
        } else {
            val crawl = T100CrawlInfoLiveData.getInstance().value != null && T100CrawlInfoLiveData.getInstance().value!!.crawlStateOnline
            val ptz = crawl && T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.mainBoardOnline == 1
            val mLiftCraneStatus = (T100CrawlInfoLiveData.getInstance().value?.liftInfo?.liftOnline ?: -1) != -1
            mPpwOnline?.setOnlineState(gatorCableL, crawl, ptz, mLiftCraneStatus)
            //此处设置连接状态的图标
            if (gatorCableL && crawl && ptz && mLiftCraneStatus) {
                binding?.img2btnConnect?.setImageResource(R.drawable.btn_connect_all)
            } else if (!gatorCableL && !crawl && !ptz && !mLiftCraneStatus) {
                binding?.img2btnConnect?.setImageResource(R.drawable.btn_connect_no)
            } else if (T1Util.isNoLiftCraneDevice() && crawl && ptz && gatorCableL) { //无抬升结构 认为是在线的
                binding?.img2btnConnect?.setImageResource(R.drawable.btn_connect_all)
            } else {
                binding?.img2btnConnect?.setImageResource(R.drawable.btn_connect_part)
            }
        }

        //检测drc200 无法“收线触发控制” 判断与之前是否一致，不一致则设置，之前是收线 现在不是的情况 则关闭对话框
        val mCable = GatorCablelInfoLiveData.getInstance().value
        // For DRC200 drums the drum popup is closed if it is showing. On single-device pages the
        // cable control button is enabled only for non-DRC200 drums, and mNoDrumControl is posted;
        // both change only when the button's current state does not yet match the drum kind.
        val mIsDrc200 = mCable != null && mCable.cableKind == CableTypeEmun.DRC200
        if (mIsDrc200) {
            if (mPpwDrumControl != null) {
                if (mPpwDrumControl?.getIsShow() == true) mPpwDrumControl?.dismiss()
            }
        }
        val imgCableControl = binding?.img2btnCablecontrolt
        if (imgCableControl != null) {
            if (!mMainModel.isTwoDev) {
                if (imgCableControl.isEnabled == mIsDrc200) {
                    imgCableControl.isEnabled = !mIsDrc200
                    mMainModel.mNoDrumControl.postValue(mIsDrc200)
                }
            }
        }
    }

    /**
     * 仅需要显示缆控是否在线即可
     *
     * @param cableOnline 缆控是否在线
     */
    private fun checkTwoOnline(cableOnline: Boolean) {
        //连接状态显示
        if (!cableOnline) {
            // Two-device pages show only "all" or "none", from the cable's online state.
            binding?.img2btnConnect?.setImageResource(R.drawable.btn_connect_no)
        } else {
            binding?.img2btnConnect?.setImageResource(R.drawable.btn_connect_all)
        }
    }

    private fun checkNeedShowForchAuthorRemind(phoneIp: String, deviceCrawlerIp: Int) {
    }

    /**
     * Popups are built lazily on their first tap, except the drum control popup. It is built here,
     * so the DRC200 check in checkOnlineState can act on it from the start.
     */
    private fun initViewClick() {
        initDrumControlPpw()
        binding?.img2btnLight?.setOnClickListener { v: View? ->
            if (mPpwLight == null) {
                initLightPpw()
            }
            mPpwLight?.showPopWin()
        }
        binding?.img2btnZoom?.setOnClickListener { v: View? ->
            if (mPpwZoom == null) {
                initZoomPpw()
            }
            mPpwZoom?.showPopWin()
        }
        binding?.img2btnFocus?.setOnClickListener { v: View? ->
            if (mPpwFocus == null) {
                initFocusPpw()
            }
            val camerinfo = CameraInfoLiveData.getInstance().value
            // Passes true to the focus popup only when the camera type number is 8.
            mPpwFocus?.showPopWin(camerinfo != null && camerinfo.typeNum == 8)
        }
        binding?.img2btnPtzcontrol?.setOnClickListener { v: View? ->
            if (mPpwPtzControlMore == null) {
                initPtzControlMore()
            }
            // The PTZ popup is still built, but it is not shown when the stored camera control
            // list is empty.
            if (HmxAbroadSharepreferenceUtil.getCameraCtroList().isEmpty()) //全关闭
                return@setOnClickListener
            mPpwPtzControlMore?.showPopWin()
        }
        binding?.img2btnCablecontrolt?.setOnClickListener { v: View? ->
            if (mMainModel.isTwoDev) {
                // Two-device pages open the settings screen instead of the drum popup.
                gotoOtherAc(SettingMenuActivity::class.java)
            } else {
                if (mPpwDrumControl == null) {
                    initDrumControlPpw()
                }
                mPpwDrumControl?.showPopWin()
            }
        }
        binding?.img2btnLift?.setOnClickListener { v: View? ->
            if (mPpwLiftControl == null) {
                initLiftControlPpw()
            }
            mPpwLiftControl?.showPopWin()
        }
        // A long press opens the sonde popup, while a plain tap toggles the sonde switch based on
        // mIsSondeOpen.
        binding?.img2btnSonde?.setOnLongClickListener {
            if (mPpwSondeControl == null) {
                initSondeControl()
            }
            mPpwSondeControl?.showPopWin()
            true
        }
        binding?.img2btnSonde?.setOnClickListener { v: View? -> AllCrawlerControlHelper.getInstance().setSondeSwitch(!mIsSondeOpen) }
        // Opening the connect popup refreshes online state at once instead of waiting for the next
        // sample.
        binding?.img2btnConnect?.setOnClickListener { view: View? ->
            if (mMainModel.isTwoDev)
                return@setOnClickListener
            if (mPpwOnline == null) {
                initConnectPpw()
            }
            mPpwOnline?.showPopWin()
            checkOnlineState()
        }
        binding?.img2btnAuthor?.setOnClickListener { v: View? ->
            if (mMainModel.isTwoDev)
                return@setOnClickListener
            if (mPpwAuthor == null) {
                initAuthorPpw()
            }
            mPpwAuthor?.showPopWin()
        }
        binding?.img2btnDistanceControl?.setOnClickListener { view: View? ->
            if (mPpwDistanceControl == null) {
                initDistanceControl()
            }
            mPpwDistanceControl?.showPopWin()
        }
        binding?.img2btnCameraChoose?.setOnClickListener { view: View? ->
            if (mPpwCameraModel == null) {
                initCameraModelPpw()
            }
            mPpwCameraModel?.showPopWin()
        }
        // Forces authority on both devices for 2 s. Removing the pending reset first means a
        // second tap restarts the 2 s window rather than letting the first one end it early.
        binding?.tvMissControlAuthorRenind?.setOnClickListener { view -> //强获权限
            binding?.tvMissControlAuthorRenind?.removeCallbacks(mForceGetAuthorReset)
            AllCableControlHelper.getInstance().forceGetAuthor(true)
            AllCrawlerControlHelper.getInstance().forceGetAuthor(true)
            binding?.tvMissControlAuthorRenind?.postDelayed(mForceGetAuthorReset, 2000)
        }
        // A long press on the authority button does the same forced grab. Two-device pages use
        // TwoControlHelper and their own reset runnable; both runnables are posted on the reminder
        // text view.
        binding?.img2btnAuthor?.setOnLongClickListener { view: View? ->
            if (mMainModel.isTwoDev) {
                binding?.tvMissControlAuthorRenind?.removeCallbacks(mForceGetAuthorResetForTwo)
                TwoControlHelper.getInstance().forseAuthorGet(true)
                binding?.tvMissControlAuthorRenind?.postDelayed(mForceGetAuthorResetForTwo, 2000)
            } else {
                binding?.tvMissControlAuthorRenind?.removeCallbacks(mForceGetAuthorReset)
                AllCableControlHelper.getInstance().forceGetAuthor(true)
                AllCrawlerControlHelper.getInstance().forceGetAuthor(true)
                binding?.tvMissControlAuthorRenind?.postDelayed(mForceGetAuthorReset, 2000)
            }
            true
        }
        // Toggles cruise from the helper's current flag and publishes the result to the operator
        // data; the top auto-move button can only turn cruise off.
        binding?.img2btnCruiseControl?.setOnClickListener { view: View? -> setCrawlerAutoMove(!AllCrawlerControlHelper.getInstance().isCrawlerAutoMove) }
        binding?.img2btnCrawlerAutoMoveTop?.setOnClickListener { view: View? -> closeCrawlerAutoMove() }
        binding?.img2btnHelp?.setOnClickListener { view: View? ->
            val helpDialog = HmxMainHelpDialog()
            FragmentUtil.showDialogFragment(mFragmentManager, helpDialog, "HmxMainHelpDialog")
        }
    }

    /***********************POP初始化*****************************/
    private var mPpwDistanceControl: PpwDrumDistanceControl? = null
    /**
     * The popup fields are null until their init method runs, and each init builds its popup
     * anchored to its toolbar button.
     */
    private fun initDistanceControl() {
        mPpwDistanceControl = PpwDrumDistanceControl(binding!!.root.context, binding?.img2btnDistanceControl, mFragmentManager)
    }

    private var mPpwCameraModel: PpwCameraModelChoose? = null
    private fun initCameraModelPpw() {
        mPpwCameraModel = PpwCameraModelChoose(binding?.root?.context, binding?.img2btnCameraChoose, mFragmentManager)
    }

    private var mPpwAuthor: PpwAuthorState? = null
    private fun initAuthorPpw() {
        mPpwAuthor = PpwAuthorState(binding?.root?.context, binding?.img2btnAuthor, mFragmentManager)
    }

    private var mPpwOnline: PpwOnlineState? = null
    private fun initConnectPpw() {
        mPpwOnline = PpwOnlineState(binding?.root?.context, binding?.img2btnConnect, mFragmentManager)
    }

    private var mPpwSondeControl: PpwSondeControl? = null
    private fun initSondeControl() {
        mPpwSondeControl = PpwSondeControl(binding?.root?.context, binding?.img2btnSonde, mFragmentManager, LifecycleForControlSondeListener())
    }

    /**
     * 512 Hz and 640 Hz have their own icons; any other open value shows the 33k icon.
     */
    private fun updataeSondeOpenIcon(valueHz: Int) {
        binding?.img2btnSonde?.setBackgroundResource(R.drawable.bg_btn12x12_press)
        binding?.img2btnSonde?.setImageResource(if (valueHz == ControlArgs.sonds512Hz) {
            R.drawable.icon_sonde_512
        } else if (valueHz == ControlArgs.sonds640Hz) {
            R.drawable.icon_sonde_640
        } else {
            R.drawable.icon_sonde_33k
        })
    }

    private var mPpwLiftControl: PpwLiftControl? = null
    private fun initLiftControlPpw() {
        mPpwLiftControl = PpwLiftControl(binding!!.root.context, binding?.img2btnLift, mFragmentManager)
    }

    // 根据自动收线状态和当前收放线动作刷新滚筒控制入口按钮
    private fun updateDrumControlEntryUi() {
        if (mMainModel.isTwoDev) return
        val imgCableControl = binding?.img2btnCablecontrolt ?: return
        // A null wire action counts as stopped. DrumControlUiPolicy maps auto-take and the wire
        // action to AUTO, MANUAL_ACTIVE or IDLE.
        val state = DrumControlUiPolicy.resolveEntryState(
            AllCrawlerControlHelper.getInstance().isCableAutoTake,
            AllCableControlHelper.getInstance().wireActionLiveData.value ?: ControlArgs.cable_Wire_Stop
        )
        when (state) {
            DrumControlEntryState.AUTO -> {
                imgCableControl.setImageResource(R.drawable.icon_drum_wireauto)
                imgCableControl.setBackgroundResource(R.drawable.bg_btn12x12_press)
            }
            DrumControlEntryState.MANUAL_ACTIVE -> {
                imgCableControl.setImageResource(R.drawable.icon_drum_wire_m)
                imgCableControl.setBackgroundResource(R.drawable.bg_btn12x12_press)
            }
            DrumControlEntryState.IDLE -> {
                imgCableControl.setImageResource(R.drawable.icon_drum_wire_m)
                imgCableControl.setBackgroundResource(R.drawable.bg_btn12x12)
            }
        }
    }

    private var mPpwDrumControl: PpwDrumControl? = null
    private fun initDrumControlPpw() {
        // The popup reports wire mode changes back, so the entry button is redrawn.
        mPpwDrumControl = PpwDrumControl(binding!!.root.context, binding?.img2btnCablecontrolt, myOwner, mFragmentManager, object : PpwDrumControl.OnDrumWireChangeListener {
            override fun DrumWireListener(isAuto: Boolean) {
                updateDrumControlEntryUi()
            }
        })
    }

    private var mPpwPtzControlMore: PpwPtzControlMore? = null
    private fun initPtzControlMore() {
        mPpwPtzControlMore = PpwPtzControlMore(binding?.root?.context, binding?.img2btnPtzcontrol, mMainModel)
    }

    private var mPpwFocus: PpwFocusControl? = null
    private fun initFocusPpw() {
        mPpwFocus = PpwFocusControl(binding!!.root.context, binding?.img2btnFocus, mFragmentManager, myOwner, LifecycleForControlFocusListener())
    }

    /**
     * With syncOperator true, the state is also written to the operator live data. The operator
     * observer passes false, so remote commands are not echoed back.
     */
    private fun setCrawlerAutoMove(autoMove: Boolean, syncOperator: Boolean = true) {
        if (syncOperator) {
            MainDevOperatorLivedata.setCrawlerAutoMove(autoMove)
        }
        AllCrawlerControlHelper.getInstance().setCrawlerAutoMove(autoMove)
    }

    /**
     * Public so the host can stop cruise; by default this also clears operator auto-move.
     */
    fun closeCrawlerAutoMove(syncOperator: Boolean = true) {
        setCrawlerAutoMove(false, syncOperator)
    }

    private var mPpwZoom: PpwBtnZoom? = null
    private fun initZoomPpw() {
        mPpwZoom = PpwBtnZoom(binding?.root?.context, binding?.img2btnZoom, mFragmentManager)
    }

    private var mPpwLight: PpwCrawlerLight? = null
    private fun initLightPpw() {
        mPpwLight = PpwCrawlerLight(binding!!.root.context, binding?.img2btnLight, myOwner, mFragmentManager, LifecycleForControlLightListener())
    }

    /**
     * Time of the last launch for each activity class name, used by the 2 s guard in gotoOtherAc.
     */
    private val mClickTimeArr = HashMap<String, Long>()
    fun getMMainModel(): HmxMainViewModel {
        return mMainModel
    }

    fun getMMeasureModel(): MeasurePipeDiameterViewModel? {
        return mMeasureModel
    }

    /**
     * The runnables and lambdas declared above read binding only when they run, so it is already
     * set before any of them is used.
     */
    private var binding: ActivityHmxmainBinding? = db
    private val myOwner: LifecycleOwner
    private val mFragmentManager: FragmentManager

    init {
        myOwner = owner
        mFragmentManager = fragmentManager
    }

    /**
     * initViewClick builds the drum popup and click handlers before initDevControlAndListener
     * registers the device observers. The pose layouts are then handed to LayerBitmapHelper, and
     * the remaining UI observers are attached.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        MessageAlarmCountLiveData.getInstance()
        initMeasureAction()
        initViewClick()
        initDevControlAndListener()
        LayerBitmapHelper.getInstance().setPtzPoseLayout(binding?.flPtzPoseContain)
        LayerBitmapHelper.getInstance().setCrawlerLayout(binding?.clCrawlerPoseContain)
        // Two-device pages always hide the crawler pose frame and leave the PTZ pose frame as it
        // is.
        OsdStatusStore.liveData.observe(myOwner) { status ->
            binding?.clCrawlerPoseContain?.visibility = if (!mMainModel.isTwoDev && status.mCrawlerPoseStatus) View.VISIBLE else View.GONE
            if (mMainModel.isTwoDev) return@observe
            binding?.flPtzPoseContain?.visibility = if (status.mPtzPoseStatus) View.VISIBLE else View.GONE
        }
        // Stores the focus mode globally and shows the matching icon and background.
        AllCameraControl.getInstance().isAutoFocusLiveData.observe(myOwner) { isAuto ->
            Constants.mIsFocuseAutoModel = isAuto
            binding?.img2btnFocus?.setImageResource(if (isAuto) R.drawable.icon_focus_auto else R.drawable.icon_focus_m)
            binding?.img2btnFocus?.setBackgroundResource(if (isAuto) R.drawable.bg_btn12x12_press else R.drawable.bg_btn12x12)
        }
        // The zoom and focus buttons are enabled only when the camera reports ready as true; null
        // disables them.
        AllCameraControl.getInstance().isControlReadyLiveData.observe(myOwner) { isReady ->
            binding?.img2btnZoom?.isEnabled = isReady == true
            binding?.img2btnFocus?.isEnabled = isReady == true
        }
        // Records auto-take in the DRC300 screen data and redraws the drum entry button; wire
        // action changes redraw it as well.
        AllCrawlerControlHelper.getInstance().cableWireAutoTakeLiveData.observe(myOwner) { isReady ->
            HmxConstant.drc300ScreenLastData.autoCableControlOpenStatus = isReady
            updateDrumControlEntryUi()
        }
        AllCableControlHelper.getInstance().wireActionLiveData.observe(myOwner) {
            updateDrumControlEntryUi()
        }
    }

    /**
     * Releases the motor-current sync helper when the owner is destroyed; the observers stop with
     * their owner.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mCrawlerMotorCurrentSyncHelper.release()
    }

    /**
     * Ignores a second launch of the same activity within 2 s of the last one, e.g. taps at 0 ms
     * and 1500 ms open it once, and a tap at 2100 ms opens it again.
     */
    private fun gotoOtherAc(cls: Class<*>) {
        //快速点击不弹出Activity
        if (mClickTimeArr[cls.name] != null && System.currentTimeMillis() - mClickTimeArr[cls.name]!! < 2000) {
            return
        }
        mClickTimeArr[cls.name] = System.currentTimeMillis()
        ActivityUtils.startActivity(Intent(ActivityUtils.getActivityByContext(binding?.root?.context), cls))
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    fun onResume() {}

    /**
     * Floor for the drum torque calibration, used by ensureMinimumDrumTorqueCalibration.
     */
    private companion object {
        const val MIN_DRUM_TORQUE_CALIBRATION = 50
    }
}
