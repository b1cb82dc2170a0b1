/*
 * Runs a dialog for lift, camera (PTZ), gyro and cable-reel calibrations and shows each session in
 * an overlay on top of the controls. A button tap goes to requestCalibration, which hands the type
 * to CalibrationSessionController. The controller's listener calls back into startCalibration,
 * verifyCalibrationResult, resetCalibrationCommand and renderCalibrationState as the session moves
 * through Confirm, Running, CommandSent, Success and Failure. Crawler and cable LiveData observers
 * refresh which controls are enabled, collect gyro samples and update the live detail text.
 * Opening sends calibration-mode commands to the lift and then the PTZ 300 ms apart, and
 * dismissing cancels pending work, stops the lift and closes those modes in reverse order.
 */
package com.alratia.robot.ui.dialog

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alratia.R
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.helper.CrawlerCalibrationIdentity
import com.alratia.T100.control.helper.CrawlerGyroCalibrationPolicy
import com.alratia.T100.control.helper.CrawlerGyroCalibrationStore
import com.alratia.T100.control.helper.CrawlerGyroOffsets
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.databinding.DialogCallibrationPopUpBinding
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.base.BaseVbDialogFragment
import com.alratia.robot.ui.dialog.calibration.CalibrationFailureReason
import com.alratia.robot.ui.dialog.calibration.CalibrationProgressMode
import com.alratia.robot.ui.dialog.calibration.CalibrationResultRow
import com.alratia.robot.ui.dialog.calibration.CalibrationSessionController
import com.alratia.robot.ui.dialog.calibration.CalibrationSessionState
import com.alratia.robot.ui.dialog.calibration.CalibrationType
import com.alratia.robot.ui.dialog.calibration.GyroCalibrationSampleAnalyzer
import com.alratia.robot.utils.CableCalibrationLayoutPolicy
import com.alratia.robot.utils.CalibrationEventLogger
import com.alratia.robot.utils.forwardEventsToActivity
import com.alratia.robot.utils.GatorCableCalibrationDispatcher

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Most fields are read and written only on the main thread, from view listeners, LiveData
 * observers and mainHandler posts. The overlay is therefore driven purely by the controller's
 * state callbacks.
 */
class CallibrationDialog : BaseVbDialogFragment() {

    /**
     * Set in getRootView and cleared in doOnDismiss. Every view access goes through binding?, so a
     * delayed post or observer call that arrives after dismissal changes no views.
     */
    private var binding: DialogCallibrationPopUpBinding? = null
    /**
     * Carries the delayed mode-switch steps and the 300 ms pulse releases. doOnDismiss clears
     * every message on it before the close sequence posts its own steps.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Always held inside 0..300 by updateTorqueCalibration. This is the value enqueued for
     * CABLE_TORQUE.
     */
    private var selectedTorqueCalibration = MIN_TORQUE_CALIBRATION
    /**
     * True once the user drags the torque seek bar. While it is true, cable feedback no longer
     * overwrites the slider, so an unsent edit survives telemetry updates. It is cleared when a
     * torque or restore-default command completes.
     */
    private var hasPendingCableTorqueInput = false
    /**
     * Starts at 0 but is clamped into 50..100 by the first updateWireTakeupSpeedCoefficient call
     * in initCableCalibration.
     */
    private var selectedWireTakeupSpeedCoefficient = 0
    /**
     * Protects an unsent coefficient edit from cable feedback, like the torque flag. It is also
     * dropped whenever the device reports -1 for the coefficient.
     */
    private var hasPendingWireTakeupSpeedCoefficientInput = false
    /**
     * Last seen crawler online flag. handleCrawlerFeedback compares against it to spot an
     * offline-to-online edge and then resends the open-mode commands.
     */
    private var wasCrawlerOnline = false
    /**
     * Guards each delayed mode-switch step so a stale step cannot undo a later open or close. It
     * also picks 1 or 0 as the mode value sent when a calibration pulse is released.
     */
    private var isCalibrationModeOpened = false
    /**
     * Starting metrics, computed before any telemetry arrives. updateControlAvailability replaces
     * them, setHeightScale reads them, and updateDialogHeight rescales the window by the ratio
     * between the old and new dialogHeightScale.
     */
    private var calibrationLayoutMetrics = CableCalibrationLayoutPolicy.resolveLayout(
        true,
        false,
        false,
        false,
    )
    /**
     * Holds a value only for GYRO sessions; requestCalibration stores null for every other type.
     * Gyro verification, the confirm and failure texts and the log values all read it.
     */
    private var activeSnapshot: CalibrationSnapshot? = null
    /**
     * Millisecond timestamp taken when a session is requested. It tags the START entry and the
     * single terminal entry so the log can pair them.
     */
    private var activeSessionId = 0L
    /**
     * Reset for each new session. It makes logTerminalState write once, even though a terminal
     * state can be rendered several times.
     */
    private var terminalStateLogged = false
    /**
     * Kind and type of the last rendered state, such as "running:GYRO". The overlay is reset only
     * when this key changes, so repeated Running updates keep their views.
     */
    private var renderedStateKey = ""

    /**
     * Pitch and roll readings collected while a GYRO session runs. Both lists are filled together,
     * so they stay the same length. They are emptied at start and when the crawler identity
     * changes.
     */
    private val gyroPitchSamples = mutableListOf<Float>()
    private val gyroRollSamples = mutableListOf<Float>()

    /**
     * Captured when a gyro calibration is requested. identity lets later checks spot a different
     * crawler. The previous offsets are the base for the new offsets and are shown in the texts.
     * gyroPitch and gyroRoll are used only in log values.
     */
    private data class CalibrationSnapshot(
        val identity: CrawlerCalibrationIdentity,
        val gyroPitch: Float,
        val gyroRoll: Float,
        val previousPitchOffset: Float,
        val previousRollOffset: Float,
    )

    /**
     * Owns the session state machine. Its listener routes every state change to
     * renderCalibrationState and each phase hook to the matching dialog method, so the dialog
     * never changes state itself except through the controller.
     */
    private val calibrationController = CalibrationSessionController(
        object : CalibrationSessionController.Listener {
            override fun onStateChanged(state: CalibrationSessionState) {
                renderCalibrationState(state)
            }

            override fun onCalibrationStart(type: CalibrationType) {
                startCalibration(type)
            }

            // The controller reports here when the type's expected duration has passed. The
            // feedback flag and elapsed time are passed on unchanged. verifyCalibrationResult
            // fails a gyro run with NO_RESPONSE when the flag is false.
            override fun onExpectedDurationReached(
                type: CalibrationType,
                receivedDeviceFeedback: Boolean,
                elapsedMs: Long,
            ) {
                verifyCalibrationResult(type, receivedDeviceFeedback, elapsedMs)
            }

            // Lets the controller undo an in-flight command: it releases a lift or PTZ pulse, or
            // cancels queued cable dispatches.
            override fun onCalibrationResetRequested(type: CalibrationType) {
                resetCalibrationCommand(type)
            }
        },
    )

    override fun getRootView(): View {
        // Inflated with the host activity's inflater and kept in binding. The other methods reach
        // every view through it.
        binding = DialogCallibrationPopUpBinding.inflate(LayoutInflater.from(activity))
        return requireNotNull(binding).root
    }

    /**
     * Click and seek-bar listeners are attached and the seek bars seeded before the observers
     * start. Availability is computed before the Idle render hides the overlay.
     * openCalibrationMode runs last and records the crawler's online flag at that moment.
     */
    override fun doAfterCreateDialog() {
        initCalibrationActions()
        initCableCalibration()
        observeDeviceFeedback()
        updateControlAvailability()
        renderCalibrationState(CalibrationSessionState.Idle)
        openCalibrationMode()
    }

    private fun initCalibrationActions() {
        binding?.img2btnCancel?.setOnClickListener {
            // Closing is ignored while a calibration is Running, matching the button being
            // disabled in renderCalibrationState.
            val state = calibrationController.state
            if (state !is CalibrationSessionState.Running) dismiss()
        }
        // The lift jog buttons use touch rather than click: pressing starts the motion and
        // releasing or cancelling sends stop.
        binding?.tv2btnLiftCUp?.setOnTouchListener { view, event ->
            handleLiftTouch(view, event, ControlArgs.liftCrane_Up)
        }
        binding?.tv2btnLiftCDown?.setOnTouchListener { view, event ->
            handleLiftTouch(view, event, ControlArgs.liftCrane_Down)
        }
        binding?.tvHpc?.setOnClickListener {
            requestCalibration(CalibrationType.LIFT_HIGHEST)
        }
        binding?.tvLpc?.setOnClickListener {
            requestCalibration(CalibrationType.LIFT_LOWEST)
        }
        binding?.tvRzc?.setOnClickListener {
            requestCalibration(CalibrationType.CAMERA_ROTATION_ZERO)
        }
        binding?.tvPzc?.setOnClickListener {
            requestCalibration(CalibrationType.CAMERA_PITCH_ZERO)
        }
        binding?.tvElc?.setOnClickListener {
            requestCalibration(CalibrationType.CAMERA_ELEVATION_LIMIT)
        }
        binding?.tvPdlc?.setOnClickListener {
            requestCalibration(CalibrationType.CAMERA_PITCH_DOWN_LIMIT)
        }
        binding?.tvStart?.setOnClickListener { requestCalibration(CalibrationType.GYRO) }
        // The positive button's meaning depends on the state. It confirms a pending request,
        // closes a Success or CommandSent result, or retries the failed type through
        // requestCalibration so every guard runs again.
        binding?.tvCalibrationPositive?.setOnClickListener {
            when (val state = calibrationController.state) {
                is CalibrationSessionState.Confirm -> calibrationController.confirm()
                is CalibrationSessionState.Success,
                is CalibrationSessionState.CommandSent -> calibrationController.closeResult()
                is CalibrationSessionState.Failure -> requestCalibration(state.type)
                else -> Unit
            }
        }
        // The negative button cancels a confirmation, aborts a running session or closes a
        // failure. In CommandSent and Success it is hidden, so nothing happens.
        binding?.tvCalibrationNegative?.setOnClickListener {
            when (val state = calibrationController.state) {
                is CalibrationSessionState.Confirm ->
                    calibrationController.cancelConfirmation()
                is CalibrationSessionState.Running -> calibrationController.abort()
                is CalibrationSessionState.Failure -> calibrationController.closeResult()
                else -> Unit
            }
        }
    }

    /**
     * Always returns true, so the touch is consumed and no click follows. ACTION_DOWN sends the
     * given lift action and UP or CANCEL sends stop. Other actions and a null event change
     * nothing.
     */
    private fun handleLiftTouch(view: View, event: android.view.MotionEvent?, action: Int): Boolean {
        // When lift control is unavailable, every touch event clears the pressed look and sends
        // stop, so a held button cannot keep the lift moving.
        if (!isLiftControlAvailable()) {
            view.isPressed = false
            AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
            return true
        }
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                AllCrawlerControlHelper.getInstance().setLiftCran(action)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                view.isPressed = false
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
            }
        }
        return true
    }

    /**
     * Calling this twice does no harm: the flag stops a second open sequence. The online flag is
     * captured here so the first crawler update does not count as a fresh connection unless the
     * crawler was offline now.
     */
    private fun openCalibrationMode() {
        if (isCalibrationModeOpened) return
        isCalibrationModeOpened = true
        wasCrawlerOnline = T100CrawlInfoLiveData.getInstance().value?.crawlStateOnline == true
        sendCalibrationModeCommand(1)
    }

    /**
     * The flag is cleared before the commands go out, so any still-pending open step sees the
     * mismatch and skips itself.
     */
    private fun closeCalibrationMode() {
        isCalibrationModeOpened = false
        sendCalibrationModeCommand(0)
    }

    /**
     * Opening sends lift calibration 1 at once and PTZ calibration 1 after 300 ms. Closing sends
     * PTZ 0 at once, lift 0 after 300 ms and setCotrolModel 300 ms after that. Each delayed step
     * first checks that isCalibrationModeOpened still matches the direction, so an open followed
     * quickly by a close cannot re-enable PTZ.
     */
    private fun sendCalibrationModeCommand(control: Int) {
        val openMode = control == 1
        val helper = AllCrawlerControlHelper.getInstance()
        if (openMode) {
            // Open the lift calibration mode first, then enable PTZ calibration mode.
            helper.setLiftCraneCalibration(control, 0)
            mainHandler.postDelayed({
                if (isCalibrationModeOpened == openMode) {
                    helper.setPtzCalibration(control, 0)
                }
            }, 300L)
            return
        }

        // Close PTZ calibration mode first, then lift calibration mode, and finally restore
        // the crawler control mode.
        helper.setPtzCalibration(control, 0)
        mainHandler.postDelayed({
            if (isCalibrationModeOpened == openMode) {
                helper.setLiftCraneCalibration(control, 0)
                mainHandler.postDelayed({
                    // Re-checked because a new open could have started during the second 300 ms
                    // wait.
                    if (!isCalibrationModeOpened) {
                        helper.setCotrolModel()
                    }
                }, 300L)
            }
        }, 300L)
    }

    private fun initCableCalibration() {
        // Seeds the controls from whatever cable info exists now. With no cable info, torque falls
        // back to 80 and the arm angle to 0. A reported coefficient of -1 counts as missing and
        // falls back to 100.
        val cableInfo = GatorCablelInfoLiveData.getInstance().value
        updateTorqueCalibration(
            cableInfo?.drumTorqueCalibrationNum ?: DEFAULT_TORQUE_CALIBRATION,
        )
        updateWireTakeupSpeedCoefficient(
            cableInfo?.wireTakeSpeedCoefficient
                ?.takeIf { it != -1 }
                ?: DEFAULT_WIRE_TAKEUP_SPEED_COEFFICIENT,
        )
        updateCableLiftArmAngle(cableInfo?.wireLayingDeviceAngle ?: 0f)
        // Writing progress in code also calls this listener with fromUser false. Only a real drag
        // therefore marks the input as pending.
        binding?.sbCableTorqueCalibration?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    if (fromUser) {
                        hasPendingCableTorqueInput = true
                        updateTorqueCalibration(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

                override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
            },
        )
        binding?.tvRestoreDefaultTorque?.setOnClickListener {
            requestCalibration(CalibrationType.CABLE_RESTORE_DEFAULT)
        }
        binding?.tvSetCableTorqueCalibration?.setOnClickListener {
            requestCalibration(CalibrationType.CABLE_TORQUE)
        }
        binding?.tvCableLiftArmZeroCalibration?.setOnClickListener {
            requestCalibration(CalibrationType.CABLE_LIFT_ZERO)
        }
        // The coefficient bar's range is 50..100, the same bounds that
        // updateWireTakeupSpeedCoefficient clamps to.
        binding?.sbWireTakeupSpeedCoefficient?.apply {
            min = MIN_WIRE_TAKEUP_SPEED_COEFFICIENT
            max = MAX_WIRE_TAKEUP_SPEED_COEFFICIENT
            setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean,
                    ) {
                        if (fromUser) {
                            hasPendingWireTakeupSpeedCoefficientInput = true
                            updateWireTakeupSpeedCoefficient(progress)
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

                    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
                },
            )
        }
        binding?.tvRestoreDefaultWireTakeupSpeedCoefficient?.setOnClickListener {
            requestCalibration(CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT)
        }
        binding?.tvSetWireTakeupSpeedCoefficient?.setOnClickListener {
            requestCalibration(CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT)
        }
    }

    private fun observeDeviceFeedback() {
        // Both observers use the dialog as lifecycle owner, so they stop with it. A null crawler
        // value is skipped.
        T100CrawlInfoLiveData.getInstance().observe(this) { crawlerInfo ->
            handleCrawlerFeedback(crawlerInfo ?: return@observe)
        }
        GatorCablelInfoLiveData.getInstance().observe(this) { cableInfo ->
            handleCableFeedback(cableInfo)
        }
    }

    /**
     * Runs on every crawler update. It first checks the online edge, e.g. wasCrawlerOnline false
     * and crawlStateOnline true resends mode 1 while the dialog is open. It then refreshes enabled
     * controls and updates the detail text or gyro samples for the current state.
     */
    private fun handleCrawlerFeedback(crawlerInfo: T100CrawlInfo) {
        val crawlerJustOnline = !wasCrawlerOnline && crawlerInfo.crawlStateOnline
        wasCrawlerOnline = crawlerInfo.crawlStateOnline
        if (isCalibrationModeOpened && crawlerJustOnline) {
            sendCalibrationModeCommand(1)
        }
        updateControlAvailability()

        when (val state = calibrationController.state) {
            is CalibrationSessionState.Running -> {
                // Lift and camera types only refresh their readings. The return skips
                // updateRunningDetail, which would write the same text again.
                if (state.type.isEmbeddedPositionCalibration()) {
                    updateLiveTelemetryDetails(state.type)
                    return
                }
                if (state.type == CalibrationType.GYRO) {
                    // A crawler identity that differs from the snapshot, including one that now
                    // resolves to null, means a different device. The samples are dropped and the
                    // session is cancelled rather than stored under the wrong identity.
                    if (currentCrawlerIdentity(crawlerInfo) != activeSnapshot?.identity) {
                        gyroPitchSamples.clear()
                        gyroRollSamples.clear()
                        calibrationController.cancelCurrent()
                        return
                    }
                    val pitch = crawlerInfo.basePlateInfo.posePitch
                    val roll = crawlerInfo.basePlateInfo.poseRoll
                    // Only online, finite readings count as samples, and only they tell the
                    // controller that the device is responding.
                    if (crawlerInfo.crawlStateOnline && pitch.isFinite() && roll.isFinite()) {
                        gyroPitchSamples += pitch
                        gyroRollSamples += roll
                        calibrationController.notifyDeviceFeedback()
                    }
                }
                // Reached by gyro and cable types while Running. It refreshes the live detail text
                // without touching the rest of the overlay.
                updateRunningDetail(state.type)
            }
            is CalibrationSessionState.CommandSent ->
                if (state.type.isEmbeddedPositionCalibration()) updateLiveTelemetryDetails(state.type)
            is CalibrationSessionState.Confirm ->
                if (state.type.isEmbeddedPositionCalibration() || state.type == CalibrationType.GYRO) {
                    updateLiveTelemetryDetails(state.type)
                }
            else -> Unit
        }
    }

    /**
     * Every cable update refreshes the arm angle at once. Torque and coefficient are copied into
     * the controls only when no user edit is pending. After that, availability and layout are
     * recomputed and the detail text of any open cable session is refreshed.
     */
    private fun handleCableFeedback(cableInfo: CableT1Info) {
        updateCableLiftArmAngle(cableInfo.wireLayingDeviceAngle)
        if (!hasPendingCableTorqueInput) {
            updateTorqueCalibration(cableInfo.drumTorqueCalibrationNum)
        }
        val coefficient = cableInfo.wireTakeSpeedCoefficient
        if (coefficient == -1) {
            // The cable model does not report this setting, so drop any pending local edit.
            hasPendingWireTakeupSpeedCoefficientInput = false
        } else if (!hasPendingWireTakeupSpeedCoefficientInput) {
            // Show the coefficient read back from the device.
            updateWireTakeupSpeedCoefficient(coefficient)
        }
        updateControlAvailability()
        // The three branches do the same thing. updateLiveTelemetryDetails chooses the text by
        // state itself.
        when (val state = calibrationController.state) {
            is CalibrationSessionState.Confirm ->
                if (state.type.isCableDeviceManagedCalibration()) {
                    updateLiveTelemetryDetails(state.type)
                }
            is CalibrationSessionState.Running ->
                if (state.type.isCableDeviceManagedCalibration()) {
                    updateLiveTelemetryDetails(state.type)
                }
            is CalibrationSessionState.CommandSent ->
                if (state.type.isCableDeviceManagedCalibration()) {
                    updateLiveTelemetryDetails(state.type)
                }
            else -> Unit
        }
    }

    /**
     * Ignored while a session is Running. Cable and gyro types that are unavailable are dropped
     * silently, and a gyro request also needs a snapshot. Lift and camera types are checked only
     * after the request, so an unavailable one reaches Failure at once with UNSUPPORTED and the
     * type's errorPrefix followed by -400.
     */
    private fun requestCalibration(type: CalibrationType) {
        if (calibrationController.state is CalibrationSessionState.Running) return
        if ((type.isCableDeviceManagedCalibration() || type == CalibrationType.GYRO) &&
            !isCalibrationAvailable(type)
        ) return
        val snapshot = if (type == CalibrationType.GYRO) captureSnapshot() else null
        if (type == CalibrationType.GYRO && snapshot == null) return
        // Stored even when null, so a non-gyro session never sees the snapshot of an earlier gyro
        // run.
        activeSnapshot = snapshot
        activeSessionId = System.currentTimeMillis()
        // Re-arms the once-per-session terminal log entry.
        terminalStateLogged = false
        if (type == CalibrationType.GYRO) {
            // Gyro runs first restore the crawler control mode through setCotrolModel, as the
            // close sequence does.
            AllCrawlerControlHelper.getInstance().setCotrolModel()
        }
        calibrationController.request(type)
        if (!isCalibrationAvailable(type)) {
            calibrationController.fail(
                reason = CalibrationFailureReason.UNSUPPORTED,
                errorCode = "${type.errorPrefix}-400",
            )
        }
    }

    /**
     * Returns null when there is no crawler info or no identity can be resolved, and
     * requestCalibration then refuses a gyro run. The stored offsets for that identity become the
     * base for this session.
     */
    private fun captureSnapshot(): CalibrationSnapshot? {
        val crawlerInfo = T100CrawlInfoLiveData.getInstance().value ?: return null
        val identity = currentCrawlerIdentity(crawlerInfo) ?: return null
        val previousOffsets = CrawlerGyroCalibrationStore.getOffsets(identity)
        return CalibrationSnapshot(
            identity = identity,
            gyroPitch = crawlerInfo.basePlateInfo.posePitch,
            gyroRoll = crawlerInfo.basePlateInfo.poseRoll,
            previousPitchOffset = previousOffsets.pitch,
            previousRollOffset = previousOffsets.roll,
        )
    }

    /**
     * Called by the controller when a session actually starts, after any confirmation.
     * Availability is checked again because telemetry may have changed while the user confirmed.
     * Cable types are then cancelled quietly, and other types fail with the -400 code.
     */
    private fun startCalibration(type: CalibrationType) {
        if (!isCalibrationAvailable(type)) {
            if (type.isCableDeviceManagedCalibration()) {
                calibrationController.cancelCurrent()
                return
            }
            calibrationController.fail(
                reason = CalibrationFailureReason.UNSUPPORTED,
                errorCode = "${type.errorPrefix}-400",
            )
            return
        }
        gyroPitchSamples.clear()
        gyroRollSamples.clear()
        // Logs START with the protocol type, or -1 without crawler info. The snapshot values are
        // an empty string for non-gyro types.
        CalibrationEventLogger.write(
            activeSessionId,
            type.name,
            "START",
            T100CrawlInfoLiveData.getInstance().value?.protocolType ?: -1,
            snapshotLogValue(activeSnapshot),
        )
        // Lift and camera types send a short calibration pulse with a position code: lift 2 or 1,
        // camera 1 to 4. Cable types queue their value on the dispatcher. GYRO sends nothing,
        // because its samples come from crawler feedback.
        when (type) {
            CalibrationType.LIFT_HIGHEST -> pulseLiftCalibration(type, 2)
            CalibrationType.LIFT_LOWEST -> pulseLiftCalibration(type, 1)
            CalibrationType.CAMERA_ROTATION_ZERO -> pulsePtzCalibration(type, 1)
            CalibrationType.CAMERA_PITCH_ZERO -> pulsePtzCalibration(type, 2)
            CalibrationType.CAMERA_ELEVATION_LIMIT -> pulsePtzCalibration(type, 3)
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT -> pulsePtzCalibration(type, 4)
            CalibrationType.GYRO -> Unit
            CalibrationType.CABLE_TORQUE ->
                GatorCableCalibrationDispatcher.enqueueTorqueCalibration(
                    requestedCableTorque(type),
                )
            CalibrationType.CABLE_LIFT_ZERO ->
                GatorCableCalibrationDispatcher.enqueueLiftZeroCalibration()
            CalibrationType.CABLE_RESTORE_DEFAULT ->
                GatorCableCalibrationDispatcher.enqueueTorqueCalibration(DEFAULT_TORQUE_CALIBRATION)
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                GatorCableCalibrationDispatcher.enqueueWireTakeupSpeedCoefficient(
                    requestedWireTakeupSpeedCoefficient(type),
                )
        }
    }

    /**
     * A restore-default request always sends the default 80. A normal torque request sends the
     * value currently selected on the slider.
     */
    private fun requestedCableTorque(type: CalibrationType): Int =
        if (type == CalibrationType.CABLE_RESTORE_DEFAULT) {
            DEFAULT_TORQUE_CALIBRATION
        } else {
            selectedTorqueCalibration
        }

    /**
     * Sends calibration mode 1 with the position, then after 300 ms releases with position 0. The
     * release keeps mode 1 while the dialog's calibration mode is open, or sends 0 if it was
     * closed in the meantime. The release then completes the dispatch. Example: LIFT_LOWEST sends
     * (1, 1) and, 300 ms later, (1, 0).
     */
    private fun pulseLiftCalibration(type: CalibrationType, position: Int) {
        AllCrawlerControlHelper.getInstance().setLiftCraneCalibration(
            1,
            position,
        )
        mainHandler.postDelayed({
            AllCrawlerControlHelper.getInstance().setLiftCraneCalibration(
                if (isCalibrationModeOpened) {
                    1
                } else {
                    0
                },
                0,
            )
            completeEmbeddedCommandDispatch(type)
        }, SHORT_COMMAND_PULSE_MS)
    }

    /**
     * Same pulse and release as the lift version, but on the PTZ channel with position codes 1 to
     * 4.
     */
    private fun pulsePtzCalibration(type: CalibrationType, position: Int) {
        AllCrawlerControlHelper.getInstance().setPtzCalibration(
            1,
            position,
        )
        mainHandler.postDelayed({
            AllCrawlerControlHelper.getInstance().setPtzCalibration(
                if (isCalibrationModeOpened) {
                    1
                } else {
                    0
                },
                0,
            )
            completeEmbeddedCommandDispatch(type)
        }, SHORT_COMMAND_PULSE_MS)
    }

    /**
     * Can be reached from the pulse release and from verifyCalibrationResult. It returns unless
     * the session is still Running this type, so a late or repeated call after an abort or state
     * change does nothing. A device lost by then fails with SENSOR_UNAVAILABLE (-410). Otherwise
     * the current readings become the CommandSent rows.
     */
    private fun completeEmbeddedCommandDispatch(type: CalibrationType) {
        val state = calibrationController.state as? CalibrationSessionState.Running
        if (state?.type != type) return
        if (!isCalibrationAvailable(type)) {
            calibrationController.fail(
                reason = CalibrationFailureReason.SENSOR_UNAVAILABLE,
                errorCode = "${type.errorPrefix}-410",
            )
            return
        }
        calibrationController.commandSent(currentDeviceRows(type))
    }

    /**
     * Returns unless this cable type is still Running. It cancels queued dispatches, clears the
     * matching pending-edit flag and resyncs the slider before reporting CommandSent. Torque shows
     * 80 after a restore or the device's current value after a set, and a coefficient restore
     * shows the maximum, 100.
     */
    private fun completeCableCommandDispatch(type: CalibrationType) {
        val state = calibrationController.state as? CalibrationSessionState.Running
        if (state?.type != type) return
        if (type.isCableActionCalibration()) GatorCableCalibrationDispatcher.cancelAll()
        if (type == CalibrationType.CABLE_TORQUE || type == CalibrationType.CABLE_RESTORE_DEFAULT) {
            hasPendingCableTorqueInput = false
            if (type == CalibrationType.CABLE_RESTORE_DEFAULT) {
                updateTorqueCalibration(DEFAULT_TORQUE_CALIBRATION)
            } else {
                GatorCablelInfoLiveData.getInstance().value?.let { cableInfo ->
                    updateTorqueCalibration(cableInfo.drumTorqueCalibrationNum)
                }
            }
        }
        if (type == CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT ||
            type == CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT
        ) {
            hasPendingWireTakeupSpeedCoefficientInput = false
            if (type == CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT) {
                updateWireTakeupSpeedCoefficient(MAX_WIRE_TAKEUP_SPEED_COEFFICIENT)
            }
        }
        calibrationController.commandSent(currentDeviceRows(type))
    }

    /**
     * Lift, camera and cable types only finish their dispatch here, so only GYRO reaches the
     * checks below. For GYRO, resetCalibrationCommand does nothing. The checks run in order:
     * sensor gone (-410), then no device feedback during the run (-408), then sample analysis.
     */
    private fun verifyCalibrationResult(
        type: CalibrationType,
        receivedDeviceFeedback: Boolean,
        elapsedMs: Long,
    ) {
        if (type.isEmbeddedPositionCalibration()) {
            completeEmbeddedCommandDispatch(type)
            return
        }
        if (type.isCableDeviceManagedCalibration()) {
            completeCableCommandDispatch(type)
            return
        }
        resetCalibrationCommand(type)
        if (!isCalibrationAvailable(type)) {
            calibrationController.fail(
                reason = CalibrationFailureReason.SENSOR_UNAVAILABLE,
                errorCode = "${type.errorPrefix}-410",
            )
            return
        }
        if (!receivedDeviceFeedback) {
            calibrationController.fail(
                reason = CalibrationFailureReason.NO_RESPONSE,
                errorCode = "${type.errorPrefix}-408",
            )
            return
        }
        when (type) {
            CalibrationType.GYRO -> verifyGyroResult(elapsedMs)
            else -> Unit
        }
    }

    /**
     * The analyzer gets all samples collected during the run. A null result fails with GYRO-410.
     * The new offsets are calculated from the snapshot's previous offsets and the sample averages,
     * then saved under the snapshot identity. A failed save reports GYRO-500 and leaves the
     * earlier offsets stored.
     */
    private fun verifyGyroResult(elapsedMs: Long) {
        val sampleResult = GyroCalibrationSampleAnalyzer.analyze(gyroPitchSamples, gyroRollSamples)
        if (sampleResult == null) {
            calibrationController.fail(
                reason = CalibrationFailureReason.SENSOR_UNAVAILABLE,
                errorCode = "GYRO-410",
            )
            return
        }
        // Without a snapshot this returns with no state change. requestCalibration refuses a gyro
        // run without one.
        val snapshot = activeSnapshot ?: return
        val currentIdentity = currentCrawlerIdentity()
        // The crawler may have been swapped after the last sample arrived. Cancelling avoids
        // saving offsets under the wrong identity.
        if (currentIdentity != snapshot.identity) {
            calibrationController.cancelCurrent()
            return
        }

        val newOffsets = CrawlerGyroCalibrationPolicy.calculateOffsets(
            currentOffsets = CrawlerGyroOffsets(
                pitch = snapshot.previousPitchOffset,
                roll = snapshot.previousRollOffset,
            ),
            currentPitch = sampleResult.pitchAverage,
            currentRoll = sampleResult.rollAverage,
        )
        val saved = CrawlerGyroCalibrationStore.saveOffsets(snapshot.identity, newOffsets)
        if (!saved) {
            calibrationController.fail(
                reason = CalibrationFailureReason.SENSOR_UNAVAILABLE,
                errorCode = "GYRO-500",
            )
            return
        }
        succeedGyroCalibration(newOffsets.pitch, newOffsets.roll, elapsedMs)
    }

    /**
     * The Success rows list the new offsets as pitch / roll, a stored-yes row and the run
     * duration.
     */
    private fun succeedGyroCalibration(pitchOffset: Float, rollOffset: Float, elapsedMs: Long) {
        calibrationController.succeed(
            listOf(
                CalibrationResultRow(
                    getString(R.string.calibration_label_zero_offsets),
                    formatPose(pitchOffset, rollOffset),
                ),
                valuesStoredRow(),
                durationRow(elapsedMs),
            ),
        )
    }

    private fun valuesStoredRow(): CalibrationResultRow =
        CalibrationResultRow(
            getString(R.string.calibration_label_values_stored),
            getString(R.string.calibration_value_yes),
        )

    /**
     * Milliseconds become fractional seconds for the string resource, e.g. 12500 ms gives 12.5.
     */
    private fun durationRow(elapsedMs: Long): CalibrationResultRow =
        CalibrationResultRow(
            getString(R.string.calibration_label_duration),
            getString(R.string.calibration_value_seconds, elapsedMs / 1000f),
        )

    /**
     * Lift and camera types release their channel with position 0, keeping mode 1 while
     * calibration mode is open. Cable types drop every queued dispatch, and GYRO has nothing to
     * undo.
     */
    private fun resetCalibrationCommand(type: CalibrationType) {
        when (type) {
            CalibrationType.LIFT_HIGHEST,
            CalibrationType.LIFT_LOWEST ->
                AllCrawlerControlHelper.getInstance().setLiftCraneCalibration(
                    if (isCalibrationModeOpened) 1
                    else 0,
                    0,
                )
            CalibrationType.CAMERA_ROTATION_ZERO,
            CalibrationType.CAMERA_PITCH_ZERO,
            CalibrationType.CAMERA_ELEVATION_LIMIT,
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT ->
                AllCrawlerControlHelper.getInstance().setPtzCalibration(
                    if (isCalibrationModeOpened) 1
                    else 0,
                    0,
                )
            CalibrationType.GYRO -> Unit
            CalibrationType.CABLE_TORQUE,
            CalibrationType.CABLE_LIFT_ZERO,
            CalibrationType.CABLE_RESTORE_DEFAULT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                GatorCableCalibrationDispatcher.cancelAll()
        }
    }

    /**
     * Idle hides the overlay, enables close and clears the key, so the next state starts from a
     * reset overlay. Every other state shows the overlay and enables close unless Running.
     */
    private fun renderCalibrationState(state: CalibrationSessionState) {
        val viewBinding = binding ?: return
        if (state is CalibrationSessionState.Idle) {
            viewBinding.calibrationStateOverlay.visibility = View.GONE
            viewBinding.img2btnCancel.isEnabled = true
            renderedStateKey = ""
            return
        }
        viewBinding.calibrationStateOverlay.visibility = View.VISIBLE
        viewBinding.img2btnCancel.isEnabled = state !is CalibrationSessionState.Running
        // Examples: Running GYRO followed by Running GYRO keeps the key and the views, so progress
        // updates in place. Running GYRO followed by Success GYRO changes the key and resets the
        // overlay first.
        val nextKey = when (state) {
            is CalibrationSessionState.Confirm -> "confirm:${state.type}"
            is CalibrationSessionState.Running -> "running:${state.type}"
            is CalibrationSessionState.CommandSent -> "commandSent:${state.type}"
            is CalibrationSessionState.Success -> "success:${state.type}"
            is CalibrationSessionState.Failure -> "failure:${state.type}"
            CalibrationSessionState.Idle -> ""
        }
        if (nextKey != renderedStateKey) {
            resetOverlayViews()
            renderedStateKey = nextKey
        }
        when (state) {
            CalibrationSessionState.Idle -> Unit
            is CalibrationSessionState.Confirm -> renderConfirmation(state)
            is CalibrationSessionState.Running -> renderRunning(state)
            is CalibrationSessionState.CommandSent -> renderCommandSent(state)
            is CalibrationSessionState.Success -> renderSuccess(state)
            is CalibrationSessionState.Failure -> renderFailure(state)
        }
    }

    /**
     * Baseline for every newly entered state: icon, progress, spinner, steps, hint and details
     * hidden, both action buttons visible. Each render method then shows only what it needs.
     */
    private fun resetOverlayViews() {
        val viewBinding = binding ?: return
        viewBinding.ivCalibrationStateIcon.visibility = View.GONE
        viewBinding.pbCalibrationDeterminate.visibility = View.GONE
        viewBinding.llCalibrationProgressLabels.visibility = View.GONE
        viewBinding.pbCalibrationSpinner.visibility = View.GONE
        viewBinding.llCalibrationSteps.visibility = View.GONE
        viewBinding.tvCalibrationAutoCloseHint.visibility = View.GONE
        viewBinding.tvCalibrationStateDetails.visibility = View.GONE
        viewBinding.llCalibrationActions.visibility = View.VISIBLE
        viewBinding.tvCalibrationNegative.visibility = View.VISIBLE
        viewBinding.tvCalibrationPositive.visibility = View.VISIBLE
    }

    /**
     * Shows the type's title and confirmation text, the readings relevant to the decision, and a
     * positive button labelled by the type, such as set, restore, send command or start.
     */
    private fun renderConfirmation(state: CalibrationSessionState.Confirm) {
        val viewBinding = binding ?: return
        viewBinding.tvCalibrationStateTitle.text = getString(state.type.titleRes())
        viewBinding.tvCalibrationStateMessage.text = getString(state.type.confirmMessageRes())
        viewBinding.tvCalibrationStateDetails.apply {
            visibility = View.VISIBLE
            text = confirmationDetails(state.type)
        }
        viewBinding.tvCalibrationNegative.setText(R.string.cancel)
        viewBinding.tvCalibrationPositive.setText(state.type.confirmActionRes())
    }

    /**
     * Lift and camera types, and any type whose progress mode is not DETERMINATE, show only a
     * spinner. Other types show the bar, percent, remaining seconds and the three steps. Abortable
     * types turn the negative button into abort and hide the positive one; the rest hide the whole
     * action row.
     */
    private fun renderRunning(state: CalibrationSessionState.Running) {
        val viewBinding = binding ?: return
        viewBinding.tvCalibrationStateTitle.text = getString(
            R.string.calibration_title_in_progress,
            getString(state.type.titleRes()),
        )
        viewBinding.tvCalibrationStateMessage.text = getString(state.type.runningMessageRes())
        if (!state.type.isEmbeddedPositionCalibration() &&
            state.type.progressMode == CalibrationProgressMode.DETERMINATE
        ) {
            viewBinding.pbCalibrationDeterminate.visibility = View.VISIBLE
            viewBinding.pbCalibrationDeterminate.progress = state.progress
            viewBinding.llCalibrationProgressLabels.visibility = View.VISIBLE
            viewBinding.tvCalibrationProgressPercent.text =
                getString(R.string.calibration_progress_percent, state.progress)
            viewBinding.tvCalibrationRemaining.text =
                getString(R.string.calibration_remaining_seconds, state.remainingSeconds)
            renderSteps(state.type, state.stepIndex)
        } else {
            viewBinding.pbCalibrationSpinner.visibility = View.VISIBLE
        }
        updateRunningDetail(state.type)
        if (state.type.abortable) {
            viewBinding.tvCalibrationNegative.setText(R.string.calibration_action_abort)
            viewBinding.tvCalibrationPositive.visibility = View.GONE
        } else {
            viewBinding.llCalibrationActions.visibility = View.GONE
        }
    }

    /**
     * Shows the readings captured when the command went out, an auto-close hint and a single OK
     * button. The log entry leaves values empty for cable types and records the rows for lift and
     * camera types.
     */
    private fun renderCommandSent(state: CalibrationSessionState.CommandSent) {
        val viewBinding = binding ?: return
        viewBinding.tvCalibrationStateTitle.setText(R.string.calibration_command_sent_title)
        viewBinding.tvCalibrationStateMessage.setText(R.string.calibration_command_sent_message)
        viewBinding.tvCalibrationStateDetails.apply {
            visibility = View.VISIBLE
            text = rowsToText(state.rows)
        }
        viewBinding.tvCalibrationAutoCloseHint.visibility = View.VISIBLE
        viewBinding.tvCalibrationNegative.visibility = View.GONE
        viewBinding.tvCalibrationPositive.setText(R.string.ok)
        logTerminalState(
            state.type,
            event = "COMMAND_SENT",
            values = if (state.type.isCableDeviceManagedCalibration()) {
                ""
            } else {
                rowsToText(state.rows)
            },
            durationMs = state.elapsedMs,
        )
    }

    /**
     * Pairs the three step views with the type's three labels by index. Earlier steps get a check
     * mark, the current one a filled dot and later ones an empty dot, each in its own color.
     * Example: stepIndex 1 marks step 1 done, step 2 current and step 3 pending. An index of 3 or
     * more marks all three done.
     */
    private fun renderSteps(type: CalibrationType, currentStep: Int) {
        val viewBinding = binding ?: return
        val stepViews = listOf(
            viewBinding.tvCalibrationStep1,
            viewBinding.tvCalibrationStep2,
            viewBinding.tvCalibrationStep3,
        )
        val labels = type.stepLabels()
        viewBinding.llCalibrationSteps.visibility = View.VISIBLE
        stepViews.forEachIndexed { index, view ->
            val prefix = when {
                index < currentStep -> "✓"
                index == currentStep -> "●"
                else -> "○"
            }
            view.text = "$prefix ${getString(labels[index])}"
            view.setTextColor(
                when {
                    index < currentStep -> Color.parseColor("#39C779")
                    index == currentStep -> Color.parseColor("#F0C400")
                    else -> Color.parseColor("#9E9E9E")
                },
            )
        }
    }

    /**
     * Shows the success icon, a message chosen by type and the result rows, and logs SUCCESS with
     * those rows.
     */
    private fun renderSuccess(state: CalibrationSessionState.Success) {
        val viewBinding = binding ?: return
        viewBinding.ivCalibrationStateIcon.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_calibration_success)
        }
        viewBinding.tvCalibrationStateTitle.setText(R.string.calibration_success_title)
        viewBinding.tvCalibrationStateMessage.text =
            getString(state.type.successMessageRes())
        viewBinding.tvCalibrationStateDetails.apply {
            visibility = View.VISIBLE
            text = rowsToText(state.rows)
        }
        viewBinding.tvCalibrationAutoCloseHint.visibility = View.VISIBLE
        viewBinding.tvCalibrationNegative.visibility = View.GONE
        viewBinding.tvCalibrationPositive.setText(R.string.ok)
        logTerminalState(
            state.type,
            event = "SUCCESS",
            values = rowsToText(state.rows),
            durationMs = state.elapsedMs,
        )
    }

    /**
     * The details start with the error code. Lift and camera types then show the live readings.
     * Other types show the previous-values notice, followed for GYRO by the earlier offsets.
     */
    private fun renderFailure(state: CalibrationSessionState.Failure) {
        val viewBinding = binding ?: return
        viewBinding.ivCalibrationStateIcon.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_calibration_failure)
        }
        viewBinding.tvCalibrationStateTitle.setText(R.string.calibration_failure_title)
        viewBinding.tvCalibrationStateMessage.text =
            getString(state.reason.messageRes())
        viewBinding.tvCalibrationStateDetails.apply {
            visibility = View.VISIBLE
            text = buildString {
                append(getString(R.string.calibration_error_code, state.errorCode))
                val attemptedValues =
                    if (state.type.isEmbeddedPositionCalibration()) {
                        rowsToText(currentDeviceRows(state.type))
                    } else {
                        buildString {
                            append(getString(R.string.calibration_previous_values_active))
                            previousValuesText(state.type)
                                .takeIf { it.isNotBlank() }
                                ?.let {
                                    append('\n')
                                    append(it)
                                }
                        }
                    }
                if (attemptedValues.isNotBlank()) {
                    append('\n')
                    append(attemptedValues)
                }
            }
        }
        viewBinding.tvCalibrationNegative.setText(R.string.calibration_action_close)
        viewBinding.tvCalibrationPositive.setText(R.string.calibration_action_retry)
        // Logged as ABORTED for a user abort and FAILURE otherwise, with snapshot values that are
        // empty for non-gyro types.
        logTerminalState(
            state.type,
            event = if (state.reason == CalibrationFailureReason.ABORTED) "ABORTED" else "FAILURE",
            values = snapshotLogValue(activeSnapshot),
            errorCode = state.errorCode,
            durationMs = state.elapsedMs,
        )
    }

    /**
     * Does nothing outside Running, so a late telemetry update cannot overwrite the details of a
     * result screen. Blank details hide the text view.
     */
    private fun updateRunningDetail(type: CalibrationType) {
        if (calibrationController.state !is CalibrationSessionState.Running) return
        val details = liveDetails(type)
        binding?.tvCalibrationStateDetails?.apply {
            visibility = if (details.isBlank()) View.GONE else View.VISIBLE
            text = details
        }
    }

    /**
     * Text depends on state: Confirm repeats the confirmation details, Running the live reading,
     * CommandSent the device rows. Other states return without touching the view.
     */
    private fun updateLiveTelemetryDetails(type: CalibrationType) {
        val state = calibrationController.state
        val details = when (state) {
            is CalibrationSessionState.Confirm -> confirmationDetails(type)
            is CalibrationSessionState.Running -> liveDetails(type)
            is CalibrationSessionState.CommandSent -> rowsToText(currentDeviceRows(type))
            else -> return
        }
        binding?.tvCalibrationStateDetails?.apply {
            visibility = if (details.isBlank()) View.GONE else View.VISIBLE
            text = details
        }
    }

    /**
     * Reads the latest LiveData values. A missing crawler or cable value becomes NaN or null,
     * which the formatters show as "--". Cable torque types list the requested value above the
     * device's current value.
     */
    private fun liveDetails(type: CalibrationType): String {
        val crawlerInfo = T100CrawlInfoLiveData.getInstance().value
        val cableInfo = GatorCablelInfoLiveData.getInstance().value
        return when (type) {
            CalibrationType.LIFT_HIGHEST,
            CalibrationType.LIFT_LOWEST ->
                labelValue(
                    R.string.calibration_label_current_lift,
                    formatHeight(crawlerInfo?.liftInfo?.height),
                )
            CalibrationType.CAMERA_ROTATION_ZERO ->
                labelValue(
                    R.string.calibration_label_current_angle,
                    formatAngle(crawlerInfo?.ptzInfo?.rollAngle ?: Float.NaN),
                )
            CalibrationType.CAMERA_PITCH_ZERO,
            CalibrationType.CAMERA_ELEVATION_LIMIT,
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT ->
                labelValue(
                    R.string.calibration_label_current_angle,
                    formatAngle(displayPitchAngle(crawlerInfo?.ptzInfo?.pitchAngle ?: Float.NaN)),
                )
            CalibrationType.GYRO ->
                labelValue(
                    R.string.calibration_label_current_pose,
                    formatPose(
                        crawlerInfo?.basePlateInfo?.posePitch ?: Float.NaN,
                        crawlerInfo?.basePlateInfo?.poseRoll ?: Float.NaN,
                    ),
                )
            CalibrationType.CABLE_TORQUE,
            CalibrationType.CABLE_RESTORE_DEFAULT ->
                listOf(
                    labelValue(
                        R.string.calibration_label_requested_torque,
                        formatTorque(requestedCableTorque(type)),
                    ),
                    labelValue(
                        R.string.calibration_label_current_torque,
                        formatTorque(cableInfo?.drumTorqueCalibrationNum),
                    ),
                ).joinToString("\n")
            CalibrationType.CABLE_LIFT_ZERO ->
                labelValue(
                    R.string.calibration_label_current_angle,
                    formatAngle(cableInfo?.wireLayingDeviceAngle ?: Float.NaN),
                )
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                labelValue(
                    R.string.calibration_label_requested_wire_takeup_speed_coefficient,
                    formatWireTakeupSpeedCoefficient(
                        requestedWireTakeupSpeedCoefficient(type),
                    ),
                )
        }
    }

    /**
     * Shows a single label-and-value row for each lift, camera and cable type. GYRO falls to the
     * else branch and gets an empty list.
     */
    private fun currentDeviceRows(type: CalibrationType): List<CalibrationResultRow> {
        val crawlerInfo = T100CrawlInfoLiveData.getInstance().value
        val cableInfo = GatorCablelInfoLiveData.getInstance().value
        return when (type) {
            CalibrationType.LIFT_HIGHEST,
            CalibrationType.LIFT_LOWEST -> listOf(
                CalibrationResultRow(
                    getString(R.string.calibration_label_current_lift),
                    formatHeight(crawlerInfo?.liftInfo?.height),
                ),
            )
            CalibrationType.CAMERA_ROTATION_ZERO -> listOf(
                CalibrationResultRow(
                    getString(R.string.calibration_label_current_angle),
                    formatAngle(crawlerInfo?.ptzInfo?.rollAngle ?: Float.NaN),
                ),
            )
            CalibrationType.CAMERA_PITCH_ZERO,
            CalibrationType.CAMERA_ELEVATION_LIMIT,
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT -> listOf(
                CalibrationResultRow(
                    getString(R.string.calibration_label_current_angle),
                    formatAngle(displayPitchAngle(crawlerInfo?.ptzInfo?.pitchAngle ?: Float.NaN)),
                ),
            )
            CalibrationType.CABLE_TORQUE,
            CalibrationType.CABLE_RESTORE_DEFAULT -> listOf(
                CalibrationResultRow(
                    getString(R.string.calibration_label_current_torque),
                    formatTorque(cableInfo?.drumTorqueCalibrationNum),
                ),
            )
            CalibrationType.CABLE_LIFT_ZERO -> listOf(
                CalibrationResultRow(
                    getString(R.string.calibration_label_current_angle),
                    formatAngle(cableInfo?.wireLayingDeviceAngle ?: Float.NaN),
                ),
            )
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT -> listOf(
                CalibrationResultRow(
                    getString(R.string.calibration_label_requested_wire_takeup_speed_coefficient),
                    formatWireTakeupSpeedCoefficient(
                        requestedWireTakeupSpeedCoefficient(type),
                    ),
                ),
            )
            else -> emptyList()
        }
    }

    /**
     * Lift and camera types are command pulses. Their result is not verified beyond the device
     * still being available.
     */
    private fun CalibrationType.isEmbeddedPositionCalibration(): Boolean =
        this == CalibrationType.LIFT_HIGHEST ||
            this == CalibrationType.LIFT_LOWEST ||
            this == CalibrationType.CAMERA_ROTATION_ZERO ||
            this == CalibrationType.CAMERA_PITCH_ZERO ||
            this == CalibrationType.CAMERA_ELEVATION_LIMIT ||
            this == CalibrationType.CAMERA_PITCH_DOWN_LIMIT

    /**
     * Cable types are queued through the dispatcher. GYRO is in neither this set nor the embedded
     * set.
     */
    private fun CalibrationType.isCableDeviceManagedCalibration(): Boolean =
        this == CalibrationType.CABLE_TORQUE ||
            this == CalibrationType.CABLE_LIFT_ZERO ||
            this == CalibrationType.CABLE_RESTORE_DEFAULT ||
            this == CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT ||
            this == CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT

    /**
     * Covers the same five types as isCableDeviceManagedCalibration.
     */
    private fun CalibrationType.isCableActionCalibration(): Boolean =
        isCableDeviceManagedCalibration()

    /**
     * Lift, camera and cable types show their live readings. GYRO shows the current pose and the
     * stored offsets from the snapshot, and without a snapshot the text is empty.
     */
    private fun confirmationDetails(type: CalibrationType): String {
        if (type.isEmbeddedPositionCalibration()) {
            return rowsToText(currentDeviceRows(type))
        }
        if (type.isCableDeviceManagedCalibration()) {
            return liveDetails(type)
        }
        val snapshot = activeSnapshot ?: return ""
        return when (type) {
            CalibrationType.GYRO -> listOf(
                liveDetails(type),
                labelValue(
                    R.string.calibration_label_previous_offsets,
                    formatPose(snapshot.previousPitchOffset, snapshot.previousRollOffset),
                ),
            ).joinToString("\n")
            else -> ""
        }
    }

    /**
     * Only GYRO has earlier values to show on failure. Every other type, or a missing snapshot,
     * gives an empty string, which renderFailure then leaves out.
     */
    private fun previousValuesText(type: CalibrationType): String {
        val snapshot = activeSnapshot ?: return ""
        return when (type) {
            CalibrationType.GYRO ->
                labelValue(
                    R.string.calibration_label_previous_offsets,
                    formatPose(snapshot.previousPitchOffset, snapshot.previousRollOffset),
                )
            else -> ""
        }
    }

    /**
     * Both coefficient types share one title. Their confirm messages differ below.
     */
    private fun CalibrationType.titleRes(): Int =
        when (this) {
            CalibrationType.LIFT_HIGHEST -> R.string.highestPointCalibration
            CalibrationType.LIFT_LOWEST -> R.string.lowestPointCalibration
            CalibrationType.CAMERA_ROTATION_ZERO -> R.string.rotationZeroCalibration
            CalibrationType.CAMERA_PITCH_ZERO -> R.string.pitchZeroCalibration
            CalibrationType.CAMERA_ELEVATION_LIMIT -> R.string.elevationLimitCalibration
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT -> R.string.pitchDownLimitCalibration
            CalibrationType.GYRO -> R.string.gyroCalibration
            CalibrationType.CABLE_TORQUE ->
                R.string.drumTorqueCalibration
            CalibrationType.CABLE_LIFT_ZERO -> R.string.cableLiftArmZeroCalibration
            CalibrationType.CABLE_RESTORE_DEFAULT -> R.string.restoreDefaultTorque
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                R.string.wireTakeupSpeedCoefficient
        }

    private fun CalibrationType.confirmMessageRes(): Int =
        when (this) {
            CalibrationType.LIFT_HIGHEST,
            CalibrationType.LIFT_LOWEST,
            CalibrationType.CAMERA_ROTATION_ZERO,
            CalibrationType.CAMERA_PITCH_ZERO,
            CalibrationType.CAMERA_ELEVATION_LIMIT,
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT -> R.string.calibration_confirm_embedded_device

            CalibrationType.GYRO -> R.string.calibration_confirm_gyro
            CalibrationType.CABLE_TORQUE,
            CalibrationType.CABLE_LIFT_ZERO,
            CalibrationType.CABLE_RESTORE_DEFAULT -> R.string.calibration_confirm_embedded_device
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT ->
                R.string.calibration_confirm_wire_takeup_speed_coefficient
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                R.string.calibration_confirm_wire_takeup_speed_coefficient_restore_default
        }

    /**
     * GYRO is the only type left to the else branch, so its confirm button reads start.
     */
    private fun CalibrationType.confirmActionRes(): Int =
        when (this) {
            CalibrationType.LIFT_HIGHEST,
            CalibrationType.LIFT_LOWEST,
            CalibrationType.CAMERA_ROTATION_ZERO,
            CalibrationType.CAMERA_PITCH_ZERO,
            CalibrationType.CAMERA_ELEVATION_LIMIT,
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT -> R.string.calibration_action_send_command
            CalibrationType.CABLE_TORQUE -> R.string.calibration_action_set
            CalibrationType.CABLE_LIFT_ZERO -> R.string.calibration_action_send_command
            CalibrationType.CABLE_RESTORE_DEFAULT -> R.string.calibration_action_restore
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT ->
                R.string.calibration_action_set
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                R.string.calibration_action_restore
            else -> R.string.start
        }

    /**
     * Every type except GYRO shows the same send-command message while running.
     */
    private fun CalibrationType.runningMessageRes(): Int =
        when (this) {
            CalibrationType.LIFT_HIGHEST,
            CalibrationType.LIFT_LOWEST,
            CalibrationType.CAMERA_ROTATION_ZERO,
            CalibrationType.CAMERA_PITCH_ZERO,
            CalibrationType.CAMERA_ELEVATION_LIMIT,
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT -> R.string.calibration_running_send_command
            CalibrationType.GYRO -> R.string.calibration_running_gyro
            CalibrationType.CABLE_TORQUE,
            CalibrationType.CABLE_LIFT_ZERO,
            CalibrationType.CABLE_RESTORE_DEFAULT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                R.string.calibration_running_send_command
        }

    private fun CalibrationType.successMessageRes(): Int =
        when (this) {
            CalibrationType.LIFT_HIGHEST,
            CalibrationType.LIFT_LOWEST -> R.string.calibration_success_position_stored
            CalibrationType.CAMERA_ROTATION_ZERO,
            CalibrationType.CAMERA_PITCH_ZERO,
            CalibrationType.GYRO,
            CalibrationType.CABLE_LIFT_ZERO -> R.string.calibration_success_zero_stored
            CalibrationType.CAMERA_ELEVATION_LIMIT,
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT -> R.string.calibration_success_limit_stored
            CalibrationType.CABLE_TORQUE,
            CalibrationType.CABLE_RESTORE_DEFAULT -> R.string.calibration_success_torque_set
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                R.string.calibration_success_wire_takeup_speed_coefficient_set
        }

    private fun CalibrationFailureReason.messageRes(): Int =
        when (this) {
            CalibrationFailureReason.NO_RESPONSE -> R.string.calibration_failure_no_response
            CalibrationFailureReason.MOVEMENT -> R.string.calibration_failure_movement
            CalibrationFailureReason.SENSOR_UNAVAILABLE -> R.string.calibration_failure_sensor
            CalibrationFailureReason.DEVICE_REJECTED -> R.string.calibration_failure_device
            CalibrationFailureReason.ABORTED -> R.string.calibration_failure_aborted
            CalibrationFailureReason.UNSUPPORTED -> R.string.calibration_failure_unsupported
        }

    /**
     * Each branch returns exactly three labels, one for each step view that renderSteps indexes.
     */
    private fun CalibrationType.stepLabels(): IntArray =
        when (this) {
            CalibrationType.CAMERA_ROTATION_ZERO,
            CalibrationType.CAMERA_PITCH_ZERO -> intArrayOf(
                R.string.calibration_step_motor_check,
                R.string.calibration_step_search_reference,
                R.string.calibration_step_store,
            )
            CalibrationType.GYRO -> intArrayOf(
                R.string.calibration_step_sensor_check,
                R.string.calibration_step_sampling,
                R.string.calibration_step_store,
            )
            else -> intArrayOf(
                R.string.calibration_step_capture,
                R.string.calibration_step_write,
                R.string.calibration_step_verify,
            )
        }

    /**
     * Recomputes every control from the latest crawler and cable values. Lift calibration needs
     * the crawler online, liftOnline not -1, a protocol type other than 0 and a supported model.
     * Jogging needs only online and a supported model. PTZ needs mainBoardOnline 1 and gyro a
     * resolved identity with finite pose. Cable controls also drive the layout metrics and dialog
     * height.
     */
    private fun updateControlAvailability() {
        val crawlerInfo = T100CrawlInfoLiveData.getInstance().value
        val demoModel = crawlerInfo?.protocolType == 0
        val liftSectionUnsupported = isLiftSectionUnsupportedByModel(crawlerInfo)
        val liftControlAvailable = isLiftControlAvailable(crawlerInfo)
        val liftAvailable = crawlerInfo?.crawlStateOnline == true &&
            crawlerInfo.liftInfo.liftOnline != -1 &&
            !demoModel &&
            !liftSectionUnsupported
        val ptzAvailable = crawlerInfo?.crawlStateOnline == true &&
            crawlerInfo.ptzInfo.mainBoardOnline == 1 &&
            !demoModel
        val gyroAvailable = crawlerInfo?.crawlStateOnline == true &&
            currentCrawlerIdentity(crawlerInfo) != null &&
            crawlerInfo.basePlateInfo.posePitch.isFinite() &&
            crawlerInfo.basePlateInfo.poseRoll.isFinite()
        // The jog button's enabled flag still holds the previous result here. Stop is therefore
        // sent once, when control is lost while the buttons were still active.
        if (!liftControlAvailable && binding?.tv2btnLiftCUp?.isEnabled == true) {
            AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
        }
        updateLiftSectionVisibility(!liftSectionUnsupported)
        // On a model without the lift section, the whole block is hidden and its views are
        // disabled without dimming.
        if (liftSectionUnsupported) {
            setViewsInteractable(
                listOf(
                    binding?.tvHpc,
                    binding?.tvLpc,
                    binding?.tv2btnLiftCUp,
                    binding?.tv2btnLiftCDown,
                ),
                enabled = false,
            )
        } else {
            setViewsEnabled(listOf(binding?.tvHpc, binding?.tvLpc), liftAvailable)
            setViewsEnabled(
                listOf(binding?.tv2btnLiftCUp, binding?.tv2btnLiftCDown),
                liftControlAvailable,
            )
        }
        setViewsEnabled(
            listOf(
                binding?.tvRzc,
                binding?.tvPzc,
                binding?.tvElc,
                binding?.tvPdlc,
            ),
            ptzAvailable,
        )
        setViewsEnabled(listOf(binding?.tvStart), gyroAvailable)

        val cableInfo = GatorCablelInfoLiveData.getInstance().value
        val protocolSupportsCableCalibration = GatorCableCalibrationDispatcher.supportsCalibration()
        // Torque needs dispatcher support and a cable kind other than DRC200. The coefficient
        // needs a reported value other than -1, which excludes missing cable info. Lift zero needs
        // a cable kind other than DRC100 or DRC200.
        val torqueCalibrationSupported = protocolSupportsCableCalibration &&
            !isCableTorqueCalibrationUnsupportedByModel(cableInfo)
        val wireTakeupSpeedCoefficientSupported = protocolSupportsCableCalibration &&
            cableInfo?.wireTakeSpeedCoefficient?.let { it != -1 } == true
        val liftZeroCalibrationSupported = protocolSupportsCableCalibration &&
            !isCableLiftZeroCalibrationUnsupportedByModel(cableInfo)
        // The old metrics are kept so updateDialogHeight can scale the window from the old height
        // scale to the new one.
        val previousCableLayoutMetrics = calibrationLayoutMetrics
        calibrationLayoutMetrics = CableCalibrationLayoutPolicy.resolveLayout(
            liftCalibrationVisible = !liftSectionUnsupported,
            torqueCalibrationVisible = torqueCalibrationSupported,
            wireTakeupSpeedCoefficientVisible = wireTakeupSpeedCoefficientSupported,
            liftZeroCalibrationVisible = liftZeroCalibrationSupported,
        )
        updateCableCalibrationVisibility(
            torqueCalibrationVisible = torqueCalibrationSupported,
            liftZeroCalibrationVisible = liftZeroCalibrationSupported,
            wireTakeupSpeedCoefficientVisible = wireTakeupSpeedCoefficientSupported,
        )
        updateCalibrationLayout(calibrationLayoutMetrics)
        updateDialogHeight(previousCableLayoutMetrics, calibrationLayoutMetrics)

        setViewsInteractable(
            listOf(
                binding?.tvRestoreDefaultTorque,
                binding?.tvSetCableTorqueCalibration,
                binding?.sbCableTorqueCalibration,
            ),
            enabled = torqueCalibrationSupported,
        )
        setViewsInteractable(
            listOf(
                binding?.tvRestoreDefaultWireTakeupSpeedCoefficient,
                binding?.tvSetWireTakeupSpeedCoefficient,
                binding?.sbWireTakeupSpeedCoefficient,
            ),
            enabled = wireTakeupSpeedCoefficientSupported,
        )
        setViewsInteractable(
            listOf(binding?.tvCableLiftArmZeroCalibration),
            enabled = liftZeroCalibrationSupported,
        )
    }

    /**
     * Shows or hides every view of the lift block together, dividers and heading included.
     */
    private fun updateLiftSectionVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        listOf(
            binding?.viewH1DebugModel,
            binding?.tvLiftCalibrationControl,
            binding?.viewH2Fatigue,
            binding?.llLiftCalibration,
            binding?.llliftControl,
        ).forEach { view -> view?.visibility = visibility }
    }

    /**
     * Disabled views are also dimmed to 45% opacity.
     */
    private fun setViewsEnabled(views: List<View?>, enabled: Boolean) {
        views.forEach { view ->
            view?.isEnabled = enabled
            view?.alpha = if (enabled) 1f else 0.45f
        }
    }

    /**
     * Toggles only enabled, leaving opacity alone. It is used for hidden sections and cable
     * controls.
     */
    private fun setViewsInteractable(views: List<View?>, enabled: Boolean) {
        views.forEach { view -> view?.isEnabled = enabled }
    }

    /**
     * Treats a crawler whose deviceKind is 10 as having no lift section. Missing info counts as
     * supported.
     */
    private fun isLiftSectionUnsupportedByModel(
        crawlerInfo: T100CrawlInfo? = T100CrawlInfoLiveData.getInstance().value,
    ): Boolean = crawlerInfo?.crawlInfo?.deviceKind == 10

    private fun isLiftControlAvailable(
        crawlerInfo: T100CrawlInfo? = T100CrawlInfoLiveData.getInstance().value,
    ): Boolean = crawlerInfo?.crawlStateOnline == true &&
        !isLiftSectionUnsupportedByModel(crawlerInfo)

    /**
     * Only the DRC200 cable kind is treated as lacking torque calibration. Missing cable info
     * counts as supported here, though the dispatcher check still applies.
     */
    private fun isCableTorqueCalibrationUnsupportedByModel(
        cableInfo: CableT1Info? = GatorCablelInfoLiveData.getInstance().value,
    ): Boolean = cableInfo?.cableKind == CableTypeEmun.DRC200

    /**
     * DRC100 and DRC200 are both treated as lacking lift-arm zero calibration.
     */
    private fun isCableLiftZeroCalibrationUnsupportedByModel(
        cableInfo: CableT1Info? = GatorCablelInfoLiveData.getInstance().value,
    ): Boolean = cableInfo?.cableKind == CableTypeEmun.DRC100 ||
        cableInfo?.cableKind == CableTypeEmun.DRC200

    /**
     * Missing crawler info becomes deviceKind -1 with a null UID. A null result marks gyro
     * calibration unavailable and is also treated as a change of device during a session.
     */
    private fun currentCrawlerIdentity(
        crawlerInfo: T100CrawlInfo? = T100CrawlInfoLiveData.getInstance().value,
    ): CrawlerCalibrationIdentity? =
        CrawlerGyroCalibrationStore.resolveIdentity(
            deviceKind = crawlerInfo?.crawlInfo?.deviceKind ?: -1,
            deviceUid = crawlerInfo?.garnelioBaseInfo?.calibrationUid,
        )

    /**
     * Uses the same conditions as updateControlAvailability, so a request sent some other way
     * cannot bypass a disabled button. The cable checks read the current cable LiveData through
     * the helpers' default arguments.
     */
    private fun isCalibrationAvailable(type: CalibrationType): Boolean {
        val crawlerInfo = T100CrawlInfoLiveData.getInstance().value
        val demoModel = crawlerInfo?.protocolType == 0
        return when (type) {
            CalibrationType.LIFT_HIGHEST,
            CalibrationType.LIFT_LOWEST ->
                crawlerInfo?.crawlStateOnline == true &&
                    crawlerInfo.liftInfo.liftOnline != -1 &&
                    !demoModel &&
                    !isLiftSectionUnsupportedByModel(crawlerInfo)
            CalibrationType.CAMERA_ROTATION_ZERO,
            CalibrationType.CAMERA_PITCH_ZERO,
            CalibrationType.CAMERA_ELEVATION_LIMIT,
            CalibrationType.CAMERA_PITCH_DOWN_LIMIT ->
                crawlerInfo?.crawlStateOnline == true &&
                    crawlerInfo.ptzInfo.mainBoardOnline == 1 &&
                    !demoModel
            CalibrationType.GYRO ->
                crawlerInfo?.crawlStateOnline == true &&
                    currentCrawlerIdentity(crawlerInfo) != null &&
                    crawlerInfo.basePlateInfo.posePitch.isFinite() &&
                    crawlerInfo.basePlateInfo.poseRoll.isFinite()
            CalibrationType.CABLE_TORQUE,
            CalibrationType.CABLE_RESTORE_DEFAULT ->
                GatorCableCalibrationDispatcher.supportsCalibration() &&
                    !isCableTorqueCalibrationUnsupportedByModel()
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT,
            CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT ->
                GatorCableCalibrationDispatcher.supportsCalibration() &&
                    (GatorCablelInfoLiveData.getInstance().value?.wireTakeSpeedCoefficient ?: -1) != -1
            CalibrationType.CABLE_LIFT_ZERO ->
                GatorCableCalibrationDispatcher.supportsCalibration() &&
                    !isCableLiftZeroCalibrationUnsupportedByModel()
        }
    }

    /**
     * A coefficient restore sends the maximum, 100. A normal set sends the slider value.
     */
    private fun requestedWireTakeupSpeedCoefficient(type: CalibrationType): Int =
        if (type == CalibrationType.CABLE_WIRE_TAKEUP_SPEED_COEFFICIENT_RESTORE_DEFAULT) {
            MAX_WIRE_TAKEUP_SPEED_COEFFICIENT
        } else {
            selectedWireTakeupSpeedCoefficient
        }

    private fun updateCableCalibrationVisibility(
        torqueCalibrationVisible: Boolean,
        liftZeroCalibrationVisible: Boolean,
        wireTakeupSpeedCoefficientVisible: Boolean,
    ) {
        // The cable heading and dividers stay visible while at least one cable feature is
        // available. Each feature row follows its own flag.
        val sectionVisible =
            torqueCalibrationVisible ||
                liftZeroCalibrationVisible ||
                wireTakeupSpeedCoefficientVisible
        binding?.viewH8?.visibility = if (sectionVisible) View.VISIBLE else View.GONE
        binding?.tvCableCalibrationControl?.visibility =
            if (sectionVisible) View.VISIBLE else View.GONE
        binding?.viewH9?.visibility = if (sectionVisible) View.VISIBLE else View.GONE
        binding?.llCableCalibration?.visibility = if (sectionVisible) View.VISIBLE else View.GONE
        binding?.llCableTorqueCalibration?.visibility =
            if (torqueCalibrationVisible) View.VISIBLE else View.GONE
        binding?.llWireTakeupSpeedCoefficient?.visibility =
            if (wireTakeupSpeedCoefficientVisible) View.VISIBLE else View.GONE
        binding?.llCableLiftArmAngleContain?.visibility =
            if (liftZeroCalibrationVisible) View.VISIBLE else View.GONE
    }

    /**
     * Writes the two guide views' dimension ratios from the metrics. Assigning layoutParams back
     * requests a new layout. If the first view is missing or not in a ConstraintLayout, the cable
     * ratio is skipped as well.
     */
    private fun updateCalibrationLayout(metrics: CableCalibrationLayoutPolicy.LayoutMetrics) {
        val verticalGuide = binding?.viewW ?: return
        val layoutParams = verticalGuide.layoutParams as? ConstraintLayout.LayoutParams
            ?: return
        layoutParams.dimensionRatio = metrics.verticalGuideDimensionRatio
        verticalGuide.layoutParams = layoutParams

        val cableSection = binding?.viewH9 ?: return
        val cableLayoutParams = cableSection.layoutParams as? ConstraintLayout.LayoutParams
            ?: return
        cableLayoutParams.dimensionRatio = metrics.cableSectionDimensionRatio
        cableSection.layoutParams = cableLayoutParams
    }

    /**
     * Scales the current window height by the ratio of the scales, e.g. 800 px × 0.6 / 0.8 gives
     * 600 px. It is skipped when the scale is unchanged, no window exists, the height is not a
     * positive pixel value, such as MATCH_PARENT or WRAP_CONTENT, or the old scale is not
     * positive. The root view gets the same height so its content matches.
     */
    private fun updateDialogHeight(
        previous: CableCalibrationLayoutPolicy.LayoutMetrics,
        current: CableCalibrationLayoutPolicy.LayoutMetrics,
    ) {
        if (previous.dialogHeightScale == current.dialogHeightScale) return
        val dialogWindow = dialog?.window ?: return
        val baseHeightScaleHeight = dialogWindow.attributes.height
        if (baseHeightScaleHeight <= 0 || previous.dialogHeightScale <= 0f) return

        val targetHeight =
            (baseHeightScaleHeight * current.dialogHeightScale / previous.dialogHeightScale)
                .roundToInt()
        dialogWindow.attributes =
            dialogWindow.attributes.also { attributes ->
                attributes.height = targetHeight
            }
        binding?.root?.layoutParams?.let { layoutParams ->
            layoutParams.height = targetHeight
            binding?.root?.layoutParams = layoutParams
        }
    }

    /**
     * Clamps into 0..300 before showing, e.g. 350 shows as 300 and -5 as 0. Setting progress here
     * does not mark a pending edit.
     */
    private fun updateTorqueCalibration(torque: Int) {
        selectedTorqueCalibration =
            torque.coerceIn(MIN_TORQUE_CALIBRATION, MAX_TORQUE_CALIBRATION)
        binding?.sbCableTorqueCalibration?.progress = selectedTorqueCalibration
        binding?.tvCableTorqueCalibrationValue?.text =
            getString(R.string.cableTorqueCalibrationValue, selectedTorqueCalibration)
    }

    /**
     * Clamps into 50..100, e.g. 30 becomes 50, then updates the bar and its label.
     */
    private fun updateWireTakeupSpeedCoefficient(coefficient: Int) {
        selectedWireTakeupSpeedCoefficient =
            coefficient.coerceIn(MIN_WIRE_TAKEUP_SPEED_COEFFICIENT, MAX_WIRE_TAKEUP_SPEED_COEFFICIENT)
        binding?.sbWireTakeupSpeedCoefficient?.progress = selectedWireTakeupSpeedCoefficient
        binding?.tvWireTakeupSpeedCoefficientValue?.text =
            formatWireTakeupSpeedCoefficient(selectedWireTakeupSpeedCoefficient)
    }

    private fun updateCableLiftArmAngle(angle: Float) {
        binding?.tvCableLiftArmAngleValue?.text =
            getString(R.string.cableLiftArmAngleValue, angle)
    }

    private fun labelValue(labelRes: Int, value: String): String =
        "${getString(labelRes)}: $value"

    private fun rowsToText(rows: List<CalibrationResultRow>): String =
        rows.joinToString("\n") { row -> "${row.label}: ${row.value}" }

    /**
     * Non-finite values, including the NaN used for missing telemetry, show as "--". Finite values
     * get one decimal in the default locale, so the decimal mark follows the device language.
     */
    private fun formatAngle(value: Float): String =
        if (value.isFinite()) {
            String.format(Locale.getDefault(), "%.1f°", value)
        } else {
            "--"
        }

    /**
     * A null or negative height shows as "--". Otherwise the millimetre string resource formats
     * it.
     */
    private fun formatHeight(value: Int?): String =
        if (value != null && value >= 0) {
            getString(R.string.calibration_value_millimeters, value)
        } else {
            "--"
        }

    private fun formatTorque(value: Int?): String =
        value?.let { getString(R.string.cableTorqueCalibrationValue, it) } ?: "--"

    private fun formatWireTakeupSpeedCoefficient(value: Int): String =
        getString(R.string.wireTakeupSpeedCoefficientValue, value)

    /**
     * Shows "--" unless both angles are finite, so one missing axis hides the pair.
     */
    private fun formatPose(pitch: Float, roll: Float): String =
        if (pitch.isFinite() && roll.isFinite()) {
            String.format(Locale.getDefault(), "%.1f° / %.1f°", pitch, roll)
        } else {
            "--"
        }

    /**
     * Angles up to 270 are shifted down by 90 and larger ones by 450. Examples: 90 gives 0, 180
     * gives 90, 300 gives -150, 360 gives -90. Non-finite input passes through, so formatAngle
     * still shows "--".
     */
    private fun displayPitchAngle(pitchAngle: Float): Float =
        if (!pitchAngle.isFinite()) {
            pitchAngle
        } else {
            pitchAngle - if (pitchAngle <= 270f) 90f else 450f
        }

    /**
     * Gives an empty string without a snapshot, so only gyro sessions log pose and offsets.
     */
    private fun snapshotLogValue(snapshot: CalibrationSnapshot?): String {
        snapshot ?: return ""
        return "gyroPitch=${snapshot.gyroPitch},gyroRoll=${snapshot.gyroRoll}," +
            "pitchOffset=${snapshot.previousPitchOffset},rollOffset=${snapshot.previousRollOffset}"
    }

    /**
     * Writes at most once per session, since renderCalibrationState can render the same terminal
     * state again. The flag is re-armed in requestCalibration.
     */
    private fun logTerminalState(
        type: CalibrationType,
        event: String,
        values: String,
        errorCode: String = "",
        durationMs: Long = 0L,
    ) {
        if (terminalStateLogged) return
        terminalStateLogged = true
        CalibrationEventLogger.write(
            sessionId = activeSessionId,
            type = type.name,
            event = event,
            protocol = T100CrawlInfoLiveData.getInstance().value?.protocolType ?: -1,
            values = values,
            errorCode = errorCode,
            durationMs = durationMs,
        )
    }

    override fun onStart() {
        super.onStart()
        dialog?.forwardEventsToActivity(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Clearing both flags makes the dialog window take key focus and keep touches outside it
        // from reaching the windows behind.
        dialog?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        )
    }

    /**
     * Pending posts are removed before closeCalibrationMode, because clearing them afterwards
     * would also remove the delayed lift-close and setCotrolModel steps that close posts. Queued
     * cable work is cancelled and the lift is stopped before binding is dropped.
     */
    override fun doOnDismiss() {
        isCalibrationModeOpened = false
        calibrationController.release()
        mainHandler.removeCallbacksAndMessages(null)
        GatorCableCalibrationDispatcher.cancelAll()
        AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
        closeCalibrationMode()
        binding = null
    }

    /**
     * Read by the base class, and follows the metrics last chosen by updateControlAvailability.
     */
    override fun setHeightScale(): Float = calibrationLayoutMetrics.dialogHeightScale

    override fun setWidthScale(): Float = 0.4783359F

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun needKeyBoard(): Boolean = false

    companion object {
        /**
         * Delay between sending a calibration pulse and releasing it.
         */
        private const val SHORT_COMMAND_PULSE_MS = 300L
        /**
         * Torque default and bounds: restore sends 80, and the slider and clamp use 0..300.
         */
        private const val DEFAULT_TORQUE_CALIBRATION = 80
        private const val MIN_TORQUE_CALIBRATION = 0
        private const val MAX_TORQUE_CALIBRATION = 300
        /**
         * The coefficient's fallback is 100, the same as its maximum, which a restore sends. The
         * slider and clamp use 50..100.
         */
        private const val DEFAULT_WIRE_TAKEUP_SPEED_COEFFICIENT = 100
        private const val MIN_WIRE_TAKEUP_SPEED_COEFFICIENT = 50
        private const val MAX_WIRE_TAKEUP_SPEED_COEFFICIENT = 100

        /**
         * Builds a new dialog on every call. No instance is cached.
         */
        fun getInstance(): CallibrationDialog = CallibrationDialog()
    }
}
