/*
 * Settings screen that loads stored preferences into switches and seek bars, changes the window
 * brightness live, and shows device settings driven by observed crawler, cable and video state.
 * The PTZ speed coefficient row and the wire-put speed limit row each appear only when the latest
 * device info allows them. A user's wire-put value is held as pending until the device reports the
 * same value back, so device updates in between do not move the slider. The Ethernet binding
 * switch is locked while the video record state is 0 or 2. Each init step reads the binding, so
 * all of them run from onViewCreated.
 */
package com.alratia.robot.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.core.view.isVisible

import com.alratia.R
import com.alratia.T100.control.protocolForGarnelioCrawler.GarnelioCrawlerContolHelper
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.databinding.FragmentSystemSettingBinding
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.common.Constants
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.KeypadDegreeDialog
import com.alratia.robot.ui.dialog.KeypadDegreeDialogFloat
import com.alratia.robot.ui.dialog.MotionSpeedSettingsDialog
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.utils.EthernetPreferUtil
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.toast

class SystemSettingFragment : BaseBindingFragment<FragmentSystemSettingBinding>() {
    companion object {
        /**
         * Clamp bounds: wire-put speed is a percentage from 0 to 100, and the PTZ coefficient runs
         * from 1 to 100.
         */
        private const val MIN_WIRE_PUT_LIMIT_SPEED = 0
        private const val MAX_WIRE_PUT_LIMIT_SPEED = 100
        private const val PTZ_SPEED_COEFFICIENT_MIN = 1
        private const val PTZ_SPEED_COEFFICIENT_MAX = 100
    }
    /**
     * Last clamped wire-put value shown on the slider and label; the confirm dialog sends this
     * value.
     */
    private var selectedWirePutLimitSpeed = 0
    /**
     * Non-null while a user-chosen value has not yet been echoed by the device; while set, device
     * reports with a different value are ignored.
     */
    private var pendingWirePutLimitSpeed: Int? = null
    /**
     * Prefill for the coefficient keypad. It is refreshed from device info only while the row is
     * shown, and from the keypad result.
     */
    private var lastPtzSpeedCoefficient = PTZ_SPEED_COEFFICIENT_MIN

    /**
     * Shared brightness listener: it applies brightness to the window on every progress change,
     * including programmatic ones, but saves it only when a drag ends.
     */
    private val change = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress 0..100 maps to 0.0..1.0 with a floor of 0.1, so progress 35 gives 0.35 and
            // progress 4 gives 0.1; the screen never goes fully dark.
            var brightness = progress / 100.toFloat()
            if (brightness < 0.1f) {
                brightness = 0.1f
            }
            // requireActivity throws if the fragment is detached when progress changes.
            val window = requireActivity().window
            window?.let {
                val params = it.attributes
                params.screenBrightness = brightness
                it.setAttributes(params)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The saved value is floored at 10 to match the 0.1 window floor, so releasing at 3
            // stores 10.
            var i = seekBar.progress
            if (i < 10) {
                i = 10
            }
            HmiSharePreferenceUtils.setBrightnessSeekBar(i)
        }

    }

    override fun bindingInflate(): Function3<LayoutInflater, ViewGroup?, Boolean, FragmentSystemSettingBinding> {
        return FragmentSystemSettingBinding::inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Switches are set up before brightness and device rows; the observers below use
        // viewLifecycleOwner, so they stop when the view is destroyed.
        initSwitch()
        initBrightness()
        initPtzSpeedCoefficientSetting()
        initWirePutSpeedLimitSetting()
        initOnClick()
    }

    private fun initOnClick(){
        getBindingSafe()?.btnMotionSpeedSettings?.setOnClickListener {
            showMotionSpeedSettings()
        }

        getBindingSafe()?.btnRollSafety?.setOnClickListener {
            val angle = HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAngle()
            val dialog =
                KeypadDegreeDialog.getInstance(getBindingSafe()?.root?.context?.getString(R.string.aaaRollAngle), "°", angle,60){
                    // The keypad result is truncated to an Int before it is saved as the roll-over
                    // angle.
                    val setangle = it.toInt()
                    HmxAbroadSharepreferenceUtil.setCrawlerOverTurnAngle(setangle)
                }
            // Uses the parent fragmentManager, unlike the motion speed dialog, which goes through
            // childFragmentManager.
            FragmentUtil.showDialogFragment(fragmentManager,dialog,"KeypadDegreeDialog")
        }

        getBindingSafe()?.btnRetractAutoStopValueSet?.setOnClickListener {
            val value = HmxAbroadSharepreferenceUtil.getCableDrumRetractAutoStopValue()
            val dialog =
                KeypadDegreeDialogFloat.getInstance(
                    getBindingSafe()?.root?.context?.getString(R.string.aaaRetractAutoStopValue),
                    "m",
                    value,
                    10000f,
                    10
                ){
                        // The float keypad passes the entered metres straight to preferences
                        // without further clamping here.
                        setValue->
                    HmxAbroadSharepreferenceUtil.setCableDrumRetractAutoStopValue(setValue)
                }
            FragmentUtil.showDialogFragment(fragmentManager,dialog,"KeypadDegreeDialog")
        }

        getBindingSafe()?.btnPtzSpeedCoefficientSet?.setOnClickListener {
            showPtzSpeedCoefficientDialog()
        }

        getBindingSafe()?.btnCrawlerControlAngle?.setOnClickListener {
            val value = HmxAbroadSharepreferenceUtil.getCableDrumRetractAutoStopValue()
            val dialog =
                KeypadDegreeDialog.getInstance("Rocker compensation angle", "°", Constants.CrawlerControlAngleOffset,40){
                        setValue->
                    Constants.CrawlerControlAngleOffset = setValue.toInt()
                }
            FragmentUtil.showDialogFragment(fragmentManager,dialog,"KeypadDegreeDialog")
        }
    }

    private fun showMotionSpeedSettings() {
        // The tag lookup stops a quick double tap from stacking two motion speed dialogs.
        if (childFragmentManager.findFragmentByTag("MotionSpeedSettingsDialog") != null) {
            return
        }
        FragmentUtil.showDialogFragment(
            childFragmentManager,
            MotionSpeedSettingsDialog(),
            "MotionSpeedSettingsDialog"
        )
    }

    private fun initPtzSpeedCoefficientSetting() {
        // Applies the current value at once so the row's visibility is right before the first
        // observer callback.
        updatePtzSpeedCoefficientSetting(T100CrawlInfoLiveData.getInstance().getValue())
        T100CrawlInfoLiveData.getInstance().observe(viewLifecycleOwner) {
            updatePtzSpeedCoefficientSetting(it)
        }
    }

    private fun updatePtzSpeedCoefficientSetting(info: T100CrawlInfo?) {
        val ptzInfo = info?.ptzInfo
        val coefficient = ptzInfo?.ptzSpeedCoefficient ?: 0
        // Shown only for protocol type 2 with a non-zero coefficient; a report of 150 is stored as
        // 100. When the row is hidden, the last coefficient is kept.
        val shouldShow = info?.protocolType == 2 && coefficient != 0
        if (shouldShow) {
            lastPtzSpeedCoefficient = coefficient.coerceIn(
                PTZ_SPEED_COEFFICIENT_MIN,
                PTZ_SPEED_COEFFICIENT_MAX
            )
        }
        setPtzSpeedCoefficientSettingVisible(shouldShow)
    }

    private fun setPtzSpeedCoefficientSettingVisible(visible: Boolean) {
        getBindingSafe()?.groupPtzSpeedCoefficient?.isVisible = visible
    }

    private fun showPtzSpeedCoefficientDialog() {
        val title = getBindingSafe()?.root?.context?.getString(R.string.ptzSpeedCoefficient)
        val range = getBindingSafe()?.root?.context?.getString(R.string.ptzSpeedCoefficientRange)
        val dialog = KeypadDegreeDialog.getInstance(
            title,
            range,
            lastPtzSpeedCoefficient,
            PTZ_SPEED_COEFFICIENT_MAX
        ) {
            // A keypad entry of 0 becomes 1 and 250 becomes 100 before it is sent to the crawler
            // helper.
            lastPtzSpeedCoefficient = it.toInt().coerceIn(
                PTZ_SPEED_COEFFICIENT_MIN,
                PTZ_SPEED_COEFFICIENT_MAX
            )
            GarnelioCrawlerContolHelper.getInstance()
                .setPtzSpeedCoefficient(lastPtzSpeedCoefficient)
        }
        FragmentUtil.showDialogFragment(fragmentManager, dialog, "PtzSpeedCoefficientDialog")
    }

    private fun initWirePutSpeedLimitSetting() {
        getBindingSafe()?.sbWirePutSpeedLimit?.max = MAX_WIRE_PUT_LIMIT_SPEED
        getBindingSafe()?.sbWirePutSpeedLimit?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags mark a pending value; updateWirePutSpeedLimitValue sets progress with
                // fromUser false, so it does not re-enter here. Nothing is sent until the user
                // confirms.
                if (fromUser) {
                    pendingWirePutLimitSpeed = progress
                    updateWirePutSpeedLimitValue(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        getBindingSafe()?.btnWirePutSpeedLimitAdjust?.setOnClickListener {
            showWirePutSpeedLimitConfirm()
        }

        val liveData = GatorCablelInfoLiveData.getInstance()
        updateWirePutSpeedLimitSetting(liveData.getValue())
        liveData.observe(viewLifecycleOwner) { updateWirePutSpeedLimitSetting(it) }
    }

    private fun updateWirePutSpeedLimitSetting(cableInfo: CableT1Info?) {
        val shouldShow = shouldShowWirePutSpeedLimit(cableInfo)
        getBindingSafe()?.groupWirePutSpeedLimit?.isVisible = shouldShow
        // A hidden row or null info clears the pending value, so a stale pending value cannot
        // block the next report.
        if (!shouldShow || cableInfo == null) {
            pendingWirePutLimitSpeed = null
            return
        }

        // Example: with 40 pending and a device report of 70, the code returns and the slider
        // stays at 40. A report of 40 clears the pending value and applies 40. With nothing
        // pending, each report is applied.
        val maxSpeed = cableInfo.wirePutSpeedMax.coerceIn(
            MIN_WIRE_PUT_LIMIT_SPEED,
            MAX_WIRE_PUT_LIMIT_SPEED
        )
        val pending = pendingWirePutLimitSpeed
        // Keep the user's pending value until the device reports it back.
        if (pending != null && pending != maxSpeed) {
            return
        }

        pendingWirePutLimitSpeed = null
        updateWirePutSpeedLimitValue(maxSpeed)
    }

    /**
     * The row needs the cable to be online and to report a max-speed feedback, and it stays hidden
     * for cable kinds DRC100 and DRC200.
     */
    private fun shouldShowWirePutSpeedLimit(cableInfo: CableT1Info?): Boolean {
        return cableInfo != null &&
                cableInfo.cableOnline &&
                cableInfo.hasWirePutSpeedMaxFeedback &&
                cableInfo.cableKind != CableTypeEmun.DRC100 &&
                cableInfo.cableKind != CableTypeEmun.DRC200
    }

    private fun updateWirePutSpeedLimitValue(speedPercent: Int) {
        // Clamps and updates slider and label together; a report of 120 shows as 100.
        selectedWirePutLimitSpeed = speedPercent.coerceIn(
            MIN_WIRE_PUT_LIMIT_SPEED,
            MAX_WIRE_PUT_LIMIT_SPEED
        )
        getBindingSafe()?.sbWirePutSpeedLimit?.progress = selectedWirePutLimitSpeed
        getBindingSafe()?.tvWirePutSpeedLimitValue?.text = getString(
            R.string.wirePutSpeedLimitPercent,
            selectedWirePutLimitSpeed
        )
    }

    private fun showWirePutSpeedLimitConfirm() {
        // Captured when the dialog opens, so slider moves made while the dialog is open do not
        // change what is sent.
        val targetSpeed = selectedWirePutLimitSpeed
        RemindYesOrNoDialog.getInstance(
            getString(R.string.wirePutSpeedLimit),
            getString(R.string.wirePutSpeedLimitWarning)
        ).setOnCancelSureListenerDsl {
            actionCancel {
                // Cancel drops the user's value and restores the slider from the latest device
                // info.
                pendingWirePutLimitSpeed = null
                updateWirePutSpeedLimitSetting(GatorCablelInfoLiveData.getInstance().getValue())
            }
            actionSure {
                val cableInfo = GatorCablelInfoLiveData.getInstance().getValue()
                // Checked again on confirm, because the cable may have gone offline or lost
                // feedback while the dialog was open.
                if (!shouldShowWirePutSpeedLimit(cableInfo)) {
                    pendingWirePutLimitSpeed = null
                    updateWirePutSpeedLimitSetting(cableInfo)
                    return@actionSure
                }

                // Marking the target as pending makes device reports ignored until the device
                // echoes this speed.
                pendingWirePutLimitSpeed = targetSpeed
                GatorCableControlHelper.getInstance().setWirePutLimitSpeed(targetSpeed)
            }
        }.show(childFragmentManager)
    }

    private fun initSwitch() {
        initEthernetBindingSwitch()
        // Each switch gets its checked state before its listener is attached, so restoring the
        // state does not write back to preferences.
        getBindingSafe()?.swAutoPause
            ?.isChecked = HmiSharePreferenceUtils.getSwitchAutoPause()
        getBindingSafe()?.swAutoPause
            ?.setOnCheckedChangeListener { _, isChecked ->
                HmiSharePreferenceUtils.setSwitchAutoPause(isChecked)
            }
        getBindingSafe()?.swAutoFocus
            ?.isChecked = SharePreferenceUtils.getIsAutoFocuseByCarMove()
        getBindingSafe()?.swAutoFocus
            ?.setOnCheckedChangeListener { _, isChecked ->
                SharePreferenceUtils.setIsAutoFocuseByCarMove(isChecked)
            }
        getBindingSafe()?.swAutoReset
            ?.isChecked = SharePreferenceUtils.getIsPtzAutoResetByCarMove()
        getBindingSafe()?.swAutoReset
            ?.setOnCheckedChangeListener { _, isChecked ->
                SharePreferenceUtils.setIsPtzAutoResetByCarMove(isChecked)
            }
    }

    private fun initEthernetBindingSwitch() {
        val binding = getBindingSafe() ?: return
        val isManagedEthernetDevice = EthernetPreferUtil.isManagedEthernetDevice()
        // The row is hidden first; for devices that are not managed, the function returns before
        // any listener or observer is attached.
        binding.rowEthernetBinding.isVisible = false
        if (!isManagedEthernetDevice) {
            return
        }

        // Set while the switch is reverted programmatically so the listener ignores it.
        var suppressCheckedChange = false
        binding.swEthernetBinding.isChecked =
            SharePreferenceUtils.getEthernetBindingEnabled()
        binding.swEthernetBinding.setOnCheckedChangeListener { button, isChecked ->
            if (suppressCheckedChange) return@setOnCheckedChangeListener

            // Recording counts as true when recordState is 0 or 2; a null state or any other value
            // counts as not recording.
            val latestRecording = VideoPreviewStateLiveData.getInstance()
                .value
                ?.recordState
                .let { state ->
                    state == 0 ||
                            state == 2
                }

            // Disabled for the duration of the change; updateEthernetBindingAvailability at the
            // end enables it again unless recording.
            button.isEnabled = false
            // Short-circuit: while recording, the Ethernet setter is never called, and a false
            // return from the setter also counts as failure.
            val enabled = !latestRecording &&
                    EthernetPreferUtil.setEthernetBindingEnabled(
                        requireContext(),
                        isChecked
                    )
            if (!enabled) {
                suppressCheckedChange = true
                // Reverts to the stored setting, with the listener suppressed so the revert is not
                // treated as a new request.
                button.isChecked = SharePreferenceUtils.getEthernetBindingEnabled()
                suppressCheckedChange = false
                if (latestRecording) {
                    toast(R.string.ethernet_binding_recording_blocked, 2)
                } else {
                    toast(R.string.ethernet_binding_failed, 3)
                }
            }
            updateEthernetBindingAvailability()
        }

        // Any video state change re-evaluates the lock, and the direct call after it covers the
        // state at setup time.
        VideoPreviewStateLiveData.getInstance().observe(viewLifecycleOwner) {
            updateEthernetBindingAvailability()
        }
        updateEthernetBindingAvailability()
    }

    private fun updateEthernetBindingAvailability() {
        // Uses the same record-state rule as the switch listener, so the lock and the guard agree.
        val recording = VideoPreviewStateLiveData.getInstance()
            .value
            ?.recordState
            .let { state ->
                state == 0 ||
                        state == 2
            }
        getBindingSafe()?.swEthernetBinding?.isEnabled = !recording
        getBindingSafe()?.tvEthernetBindingDescription?.text = if (recording) {
            getString(R.string.ethernet_binding_recording_blocked)
        } else {
            getString(R.string.ethernet_binding_description)
        }
    }

    private fun initBrightness() {
        // The saved value restores the slider position only; the window is not set here, because
        // the listener is attached after progress is assigned.
        val brightness = HmiSharePreferenceUtils.getBrightnessSeekBar()
        getBindingSafe()?.brightnessSeekbar?.max = 100
        getBindingSafe()?.brightnessSeekbar?.progress = brightness

        getBindingSafe()?.brightnessSeekbar?.setOnSeekBarChangeListener(change)

        getBindingSafe()?.tvBrightnessAdd?.setOnClickListener {
            // Steps by 1. The SeekBar keeps progress within 0..max, and the programmatic change
            // fires the listener, which sets the window. The value read back is saved without the
            // floor of 10 used on drag release.
            getBindingSafe()?.brightnessSeekbar?.progress = getBindingSafe()?.brightnessSeekbar?.progress?.plus(1)
                ?: 0
            HmiSharePreferenceUtils.setBrightnessSeekBar(getBindingSafe()?.brightnessSeekbar?.progress?:0)
        }
        getBindingSafe()?.tvBrightnessSub?.setOnClickListener {
            // Minus works like plus; at 0 the SeekBar keeps progress at 0, and the window stays at
            // the 0.1 floor.
            getBindingSafe()?.brightnessSeekbar?.progress = getBindingSafe()?.brightnessSeekbar?.progress?.minus(1)
                ?: 0
            HmiSharePreferenceUtils.setBrightnessSeekBar(getBindingSafe()?.brightnessSeekbar?.progress?:0)
        }
    }
}
