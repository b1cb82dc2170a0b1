/*
 * Shows a dialog for tuning four crawler light power channels (ptz, front, back and plus), each
 * with a slider, step buttons and a numeric label. Every change goes to the crawler through
 * T1CrawlerContolHelper when protocolType in T100CrawlInfoLiveData is 1, or through
 * GarnelioCrawlerContolHelper when it is 2. getRootView creates the binding, and
 * doAfterCreateDialog wires all listeners through it, so the binding must exist before that call
 * or every safe call is skipped. Slider values are sent when a drag ends or a step button is
 * tapped. Long presses store all four values as maximum or minimum, and the Get buttons load the
 * stored values from crawlSetStateInfo back into the sliders.
 */
package com.alratia.T100.dialog

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import com.alratia.R
import com.alratia.T100.control.protocolForGarnelioCrawler.GarnelioCrawlerContolHelper
import com.alratia.T100.control.protocolForT1Crawler.T1CrawlerContolHelper
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.databinding.DialogLightDebugBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.BaseVbDialogFragment

/**
 * The dialog is its own SeekBar listener, so one onStopTrackingTouch serves all four sliders and
 * tells them apart by view id.
 */
class LightDebugDialog : BaseVbDialogFragment(), SeekBar.OnSeekBarChangeListener {
    /**
     * Stays null until getRootView runs, which is why every handler reaches the views through safe
     * calls.
     */
    private var binding:DialogLightDebugBinding? = null

    /**
     * Runs on every resume after super, so the flags are cleared again each time the dialog
     * returns to the foreground; if the fragment has no dialog, nothing happens.
     */
    override fun onResume() {
        super.onResume()
        val dialog: Dialog? = dialog
        if (null != dialog) {
            val window = dialog.window
            // Let the dialog take focus and block touches outside of it
            window?.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            )
        }
    }

    /**
     * The base class reads these overrides as size scales: 0.6 for width here and 0.8 for height
     * below.
     */
    override fun setWidthScale(): Float {
        return 0.6f
    }

    override fun setHeightScale(): Float {
        return 0.8f
    }

    /**
     * Together with the flags cleared in onResume, an outside touch does not cancel the dialog, so
     * the cancel button is the in-dialog way to close it.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getRootView(): View {
        // The double-bang throws if the fragment is not attached to an activity when the base
        // class asks for the root view.
        val context =  activity!!
        val inflater = LayoutInflater.from(context)
        // Kept in a field because the click and seek handlers built in doAfterCreateDialog read
        // and write these views long after inflation.
        binding = DialogLightDebugBinding.inflate(inflater)
        return binding!!.root
    }

    override fun needKeyBoard(): Boolean {
        return false
    }

    /**
     * Registers every listener at once; a slider or button has no behaviour until this has run
     * with a non-null binding.
     */
    override fun doAfterCreateDialog() {
        binding?.sbPowerPtz?.setOnSeekBarChangeListener(this)
        binding?.sbPowerFront?.setOnSeekBarChangeListener(this)
        binding?.sbPowerBack?.setOnSeekBarChangeListener(this)
        binding?.sbPowerPlus?.setOnSeekBarChangeListener(this)
        // A short tap only shows a reminder toast, because the actual write is done by the
        // long-press listener set below.
        binding?.cmtLightPowerMax?.setOnClickListener {
            BaseApplication.toast(binding?.sbPowerBack?.context?.getString(R.string.LongClickRemind))
        }

        binding?.cmtLightPowerMin?.setOnClickListener {
            BaseApplication.toast(binding?.sbPowerBack?.context?.getString(R.string.LongClickRemind))
        }
        // Long press stores the current slider values as the maximum power levels
        binding?.cmtLightPowerMax?.setOnLongClickListener {
            // protocolType picks the helper: 1 uses T1CrawlerContolHelper, 2 uses
            // GarnelioCrawlerContolHelper. Any other value, or no value yet, sends nothing, but the
            // success toast below is still shown.
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                // The 50 fallback applies only when the binding or slider is null; otherwise the
                // slider's current progress is sent, for example 80 if the ptz slider shows 80.
                T1CrawlerContolHelper.getInstance()?.lightPowerPtzMax(binding?.sbPowerPtz?.progress ?: 50)
                T1CrawlerContolHelper.getInstance()?.lightPowerFrontMax(binding?.sbPowerFront?.progress ?: 50)
                T1CrawlerContolHelper.getInstance()?.lightPowerBackMax(binding?.sbPowerBack?.progress ?: 50)
                T1CrawlerContolHelper.getInstance()?.lightPowerPlusMax(binding?.sbPowerPlus?.progress ?: 50)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightPowerPtzMax(binding?.sbPowerPtz?.progress ?: 50)
                GarnelioCrawlerContolHelper.getInstance()?.lightPowerFrontMax(binding?.sbPowerFront?.progress ?: 50)
                GarnelioCrawlerContolHelper.getInstance()?.lightPowerBackMax(binding?.sbPowerBack?.progress ?: 50)
                GarnelioCrawlerContolHelper.getInstance()?.lightPowerPlusMax(binding?.sbPowerPlus?.progress ?: 50)
            }
            BaseApplication.toast(binding?.sbPowerBack?.context?.getString(R.string.setSuccess))
            // Returning true consumes the long press, so the short-tap reminder toast does not
            // also fire when the finger lifts.
            true
        }
        // Long press stores the current slider values as the minimum power levels
        binding?.cmtLightPowerMin?.setOnLongClickListener {
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                // For minimums the fallback is 0 rather than 50, so a missing slider sends the
                // lowest level.
                T1CrawlerContolHelper.getInstance()?.lightPowerPtzMin(binding?.sbPowerPtz?.progress ?: 0)
                T1CrawlerContolHelper.getInstance()?.lightPowerFrontMin(binding?.sbPowerFront?.progress ?: 0)
                T1CrawlerContolHelper.getInstance()?.lightPowerBackMin(binding?.sbPowerBack?.progress ?: 0)
                T1CrawlerContolHelper.getInstance()?.lightPowerPlusMin(binding?.sbPowerPlus?.progress ?: 0)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightPowerPtzMin(binding?.sbPowerPtz?.progress ?: 0)
                GarnelioCrawlerContolHelper.getInstance()?.lightPowerFrontMin(binding?.sbPowerFront?.progress ?: 0)
                GarnelioCrawlerContolHelper.getInstance()?.lightPowerBackMin(binding?.sbPowerBack?.progress ?: 0)
                GarnelioCrawlerContolHelper.getInstance()?.lightPowerPlusMin(binding?.sbPowerPlus?.progress ?: 0)
            }
            BaseApplication.toast(binding?.sbPowerBack?.context?.getString(R.string.setSuccess))
            true
        }
        // The Near button drives the ptz slider and channel, and the value is clamped to the
        // slider max. For example, with max 100, progress 99 becomes 100 and is sent, and progress
        // 100 stays 100 and is sent again.
        binding?.img2btnLightNearAdd?.setOnClickListener {
            var n = binding?.sbPowerPtz?.progress ?: 0
            // If the binding is null, max falls back to 0 and n stays 0, so no increment happens.
            val max = binding?.sbPowerPtz?.max ?: 0
            if (n < max) {
                n++
            }
            // Setting progress in code does not trigger onStopTrackingTouch, and onProgressChanged
            // does nothing, so this handler must send the new value to the crawler itself.
            binding?.sbPowerPtz?.progress = n
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                T1CrawlerContolHelper.getInstance()?.lightPtzPowerTs(n)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightPtzPowerTs(n)
            }
            // The label is written from n rather than read back from the slider, so it shows
            // exactly the value that was sent.
            binding?.tvLightPtzPowNum?.text = n.toString()
        }

        // The Far button maps to the front slider and channel, with the same clamp-then-send steps
        // as the Near button.
        binding?.img2btnLightFarAdd?.setOnClickListener {
            var n = binding?.sbPowerFront?.progress ?: 0
            val max = binding?.sbPowerFront?.max ?: 0
            if (n < max) {
                n++
            }
            binding?.sbPowerFront?.progress = n
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                T1CrawlerContolHelper.getInstance()?.lightFrontPowerTs(n)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightFrontPowerTs(n)
            }
            binding?.tvLightFrontPowNum?.text = n.toString()
        }
        // The back button follows the same clamp, send and relabel sequence for the back slider.
        binding?.img2btnLightBackAdd?.setOnClickListener {
            var n = binding?.sbPowerBack?.progress ?: 0
            val max = binding?.sbPowerBack?.max ?: 0
            if (n < max) {
                n++
            }
            binding?.sbPowerBack?.progress = n
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                T1CrawlerContolHelper.getInstance()?.lightBackPowerTs(n)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightBackPowerTs(n)
            }
            binding?.tvLightBackPowNum?.text = n.toString()
        }
        // The plus button follows the same sequence for the plus slider, clamped to that slider's
        // own max.
        binding?.img2btnLightPlusAdd?.setOnClickListener {
            var n = binding?.sbPowerPlus?.progress ?: 0
            val max = binding?.sbPowerPlus?.max ?: 0
            if (n < max) {
                n++
            }
            binding?.sbPowerPlus?.progress = n
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                T1CrawlerContolHelper.getInstance()?.lightPlusPowerTs(n)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightPlusPowerTs(n)
            }
            binding?.tvLightPlusPowNum?.text = n.toString()
        }

        // Decrement buttons clamp at a hard-coded 0 rather than the slider's min; at 0 they resend
        // 0, for example progress 1 sends 0 and progress 0 sends 0 again.
        binding?.img2btnLightNearSub?.setOnClickListener {
            var n = binding?.sbPowerPtz?.progress ?: 0
            if (n > 0) {
                n--
            }
            binding?.sbPowerPtz?.progress = n
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                T1CrawlerContolHelper.getInstance()?.lightPtzPowerTs(n)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightPtzPowerTs(n)
            }
            binding?.tvLightPtzPowNum?.text = n.toString()
        }

        // The Far decrement works on the front slider, lowering it by one and sending the result.
        binding?.img2btnLightFarSub?.setOnClickListener {
            var n = binding?.sbPowerFront?.progress ?: 0
            if (n > 0) {
                n--
            }
            binding?.sbPowerFront?.progress = n
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                T1CrawlerContolHelper.getInstance()?.lightFrontPowerTs(n)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightFrontPowerTs(n)
            }
            binding?.tvLightFrontPowNum?.text = n.toString()
        }
        // The back decrement lowers the back slider by one, sends the result and updates the
        // label.
        binding?.img2btnLightBackSub?.setOnClickListener {
            var n = binding?.sbPowerBack?.progress ?: 0
            if (n > 0) {
                n--
            }
            binding?.sbPowerBack?.progress = n
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                T1CrawlerContolHelper.getInstance()?.lightBackPowerTs(n)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightBackPowerTs(n)
            }
            binding?.tvLightBackPowNum?.text = n.toString()
        }
        // The plus decrement lowers the plus slider by one and sends the result like the other
        // decrements.
        binding?.img2btnLightPlusSub?.setOnClickListener {
            var n = binding?.sbPowerPlus?.progress ?: 0
            val max = binding?.sbPowerPlus?.max ?: 0
            if (n > 0) {
                n--
            }
            binding?.sbPowerPlus?.progress = n
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                T1CrawlerContolHelper.getInstance()?.lightPlusPowerTs(n)
            }
            if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                GarnelioCrawlerContolHelper.getInstance()?.lightPlusPowerTs(n)
            }
            binding?.tvLightPlusPowNum?.text = n.toString()
        }
        // Closes the dialog without sending anything; values already sent to the crawler stay as
        // they are.
        binding?.img2btnCancelLightDebug?.setOnClickListener { dismiss() }

        // Load the maximum power levels reported by the crawler into the sliders
        binding?.cmtLightPowerMaxGet?.setOnClickListener {
            // Each value falls back to 0 when there is no crawl info or no crawlSetStateInfo, so
            // the sliders reset to 0 in that case. Nothing is sent to the crawler from here.
            val ptzRealMax = T100CrawlInfoLiveData.getInstance()?.value?.crawlSetStateInfo?.lightPtzPowerMax?:0
            val FrontRealMax = T100CrawlInfoLiveData.getInstance()?.value?.crawlSetStateInfo?.lightFrontPowerMax?:0
            val BackRealMax  = T100CrawlInfoLiveData.getInstance()?.value?.crawlSetStateInfo?.lightBackPowerMax?:0
            val plusRealMax  = T100CrawlInfoLiveData.getInstance()?.value?.crawlSetStateInfo?.lightPlusPowerMax?:0
            // SeekBar clamps progress to its range, but the label shows the raw value. For
            // example, a reported 150 on a slider with max 100 shows the slider at 100 and the
            // label at 150.
            binding?.sbPowerPtz?.progress = ptzRealMax
            binding?.sbPowerFront?.progress = FrontRealMax
            binding?.sbPowerBack?.progress = BackRealMax
            binding?.sbPowerPlus?.progress = plusRealMax
            binding?.tvLightPtzPowNum?.text = ptzRealMax.toString()
            binding?.tvLightFrontPowNum?.text = FrontRealMax.toString()
            binding?.tvLightBackPowNum?.text = BackRealMax.toString()
            binding?.tvLightPlusPowNum?.text = plusRealMax.toString()
        }
        // Load the minimum power levels reported by the crawler into the sliders
        binding?.cmtLightPowerMinGet?.setOnClickListener {
            // Uses the same load-only steps as the maximum Get button, so the sliders and labels
            // move but the crawler is not told about it.
            val ptzRealMin = T100CrawlInfoLiveData.getInstance()?.value?.crawlSetStateInfo?.lightPtzPowerMin?:0
            val FrontRealMin = T100CrawlInfoLiveData.getInstance()?.value?.crawlSetStateInfo?.lightFrontPowerMin?:0
            val BackRealMin  = T100CrawlInfoLiveData.getInstance()?.value?.crawlSetStateInfo?.lightBackPowerMin?:0
            val plusRealMin  = T100CrawlInfoLiveData.getInstance()?.value?.crawlSetStateInfo?.lightPlusPowerMin?:0
            binding?.sbPowerPtz?.progress = ptzRealMin
            binding?.sbPowerFront?.progress = FrontRealMin
            binding?.sbPowerBack?.progress = BackRealMin
            binding?.sbPowerPlus?.progress = plusRealMin
            binding?.tvLightPtzPowNum?.text = ptzRealMin.toString()
            binding?.tvLightFrontPowNum?.text = FrontRealMin.toString()
            binding?.tvLightBackPowNum?.text = BackRealMin.toString()
            binding?.tvLightPlusPowNum?.text = plusRealMin.toString()
        }
    }

    /**
     * Nothing is released on dismiss, and the binding field keeps its views.
     */
    override fun doOnDismiss() {

    }

    /**
     * Left empty, so dragging sends nothing until release, and progress set in code by the buttons
     * or Get handlers causes no extra send.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Sends one value per drag, at release, to the channel matching the slider's id; an id outside
     * the four cases is ignored.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == null) return
        when (seekBar.id) {
            R.id.sbPowerPtz -> {
                // protocolType is read again on each release, so a protocol change while the
                // dialog is open takes effect on the next drag.
                if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                    T1CrawlerContolHelper.getInstance()?.lightPtzPowerTs(seekBar.progress)
                }
                if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                    GarnelioCrawlerContolHelper.getInstance()?.lightPtzPowerTs(seekBar.progress)
                }
                binding?.tvLightPtzPowNum?.text = seekBar.progress.toString()
            }
            R.id.sbPowerFront -> {
                if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                    T1CrawlerContolHelper.getInstance()?.lightFrontPowerTs(seekBar.progress)
                }
                if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                    GarnelioCrawlerContolHelper.getInstance()?.lightFrontPowerTs(seekBar.progress)
                }
                binding?.tvLightFrontPowNum?.text = seekBar.progress.toString()
            }
            R.id.sbPowerBack -> {
                if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                    T1CrawlerContolHelper.getInstance()?.lightBackPowerTs(seekBar.progress)
                }
                if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                    GarnelioCrawlerContolHelper.getInstance()?.lightBackPowerTs(seekBar.progress)
                }
                binding?.tvLightBackPowNum?.text = seekBar.progress.toString()
            }
            R.id.sbPowerPlus -> {
                if(T100CrawlInfoLiveData.getInstance().value?.protocolType==1){
                    T1CrawlerContolHelper.getInstance()?.lightPlusPowerTs(seekBar.progress)
                }
                if(T100CrawlInfoLiveData.getInstance().value?.protocolType==2){
                    GarnelioCrawlerContolHelper.getInstance()?.lightPlusPowerTs(seekBar.progress)
                }
                binding?.tvLightPlusPowNum?.text = seekBar.progress.toString()
            }
        }
    }
}
