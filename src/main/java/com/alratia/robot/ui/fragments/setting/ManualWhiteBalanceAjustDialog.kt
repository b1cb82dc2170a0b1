/*
 * Lets the user tune the camera's red and blue white-balance gains by hand while a live stream
 * plays in the dialog. On creation it reads the stored gains and mode from CamWbalanceSetPopView
 * and switches the camera to manual gains. It also embeds a play fragment in the video container.
 * Seek bars, tap buttons and a repeating timer for long presses all change seek bar progress, and
 * the progress listeners send each new pair to the camera. Save stores the gains and Cancel falls
 * back to the opening ones; either way, and on dismiss or view teardown, the opening mode flag is
 * written back once with the exit gains.
 */
package com.alratia.robot.ui.fragments.setting

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import com.alratia.R
import com.alratia.T100.control.AllCameraControl
import com.alratia.databinding.DialogManualwhitebalanceajustBinding
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.fragments.playFragment.DaPlayOnlyFragmentHelper
import com.alratia.robot.ui.fragments.playFragment.OsdBaseFragment
import com.alratia.robot.ui.popupwindow.CamWbalanceSetPopView
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.camera.CameraPlayUtil
import com.alratia.uv.utils.helper.TimerHelper

class ManualWhiteBalanceAjustDialog : BaseBindingDialogFragment<DialogManualwhitebalanceajustBinding>() {
    private val TAG="WhiteBalanceAjustDialog"
    private var mPlayFragment: OsdBaseFragment?=null
    private var mTimeHelper: TimerHelper?=null
    /**
     * True when the stored mode equals 0. Sent back as the first argument of setWhiteBlance when
     * the dialog closes.
     */
    private var mInitIsAuto: Boolean=true
    private var mInitGainBlue: Int=0
    private var mInitGainRed: Int=0
    /**
     * Start equal to the opening gains and are overwritten only by finishAdjustment, so closing
     * without Save or Cancel restores the opening gains.
     */
    private var mExitGainBlue: Int=0
    private var mExitGainRed: Int=0
    /**
     * Makes the restore run once across Save/Cancel, onDismiss and onDestroyView, and stops
     * setGainManual from sending gains after it.
     */
    private var mHasRestoredWhiteBalance: Boolean = false
    private val KEY_LongC_RedAdd: Int = 0
    private val KEY_LongC_RedSub: Int = 1
    private val KEY_LongC_BlueAdd: Int = 2
    private val KEY_LongC_BlueSub: Int = 3
    /**
     * -1 means no long press is active; otherwise it holds one of the four keys above, which
     * selects the bar and direction each timer tick steps.
     */
    private var mCurLongClickKey: Int = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset for every new view, so a recreated view can adjust and restore again.
        mHasRestoredWhiteBalance = false
        adjustSize(1.0f,1.0f)
        initPlayFragment()
        initGainRedSet()
        initSaveCancel()
    }

    private fun initSaveCancel() {
        binding?.tv2btnSave?.setOnClickListener {
            val gainRed = binding?.sbGainRed?.progress ?: 0
            val gainBlue = binding?.sbGainBlue?.progress ?: 0
            // Persisting before finishing makes the next opening start from these values.
            CamWbalanceSetPopView.setRedOffsetShare(gainRed)
            CamWbalanceSetPopView.setBlueOffsetShare(gainBlue)
            finishAdjustment(gainRed, gainBlue)
        }
        binding?.tv2btnCancel?.setOnClickListener {
            // Cancel passes the opening gains as exit values, so the restore writes back what was
            // read when the dialog opened.
            finishAdjustment(mInitGainRed, mInitGainBlue)
        }
    }

    /**
     * dismiss() then reaches onDismiss, whose restore call is a no-op because the flag is already
     * set.
     */
    private fun finishAdjustment(gainRed: Int, gainBlue: Int) {
        mExitGainRed = gainRed
        mExitGainBlue = gainBlue
        restoreInitialWhiteBalanceMode()
        dismiss()
    }

    private fun restoreInitialWhiteBalanceMode() {
        if (mHasRestoredWhiteBalance) return
        mHasRestoredWhiteBalance = true
        // Stops the timer so no later ticks keep stepping the bars.
        stopLongClickTimer()
        AllCameraControl.getInstance().setWhiteBlance(mInitIsAuto, mExitGainRed, mExitGainBlue)
    }

    private fun stopLongClickTimer() {
        mCurLongClickKey = -1
        mTimeHelper?.cancelTimer()
        mTimeHelper = null
    }

    private fun initGainRedSet() {
        val gainRed = CamWbalanceSetPopView.getRedOffsetShare()
        val gainBlue = CamWbalanceSetPopView.getBlueOffsetShare()
        mInitIsAuto = CamWbalanceSetPopView.getModleShare() == 0
        binding?.tvGainRed2?.text = "$gainRed"
        binding?.tvGainBlue2?.text = "$gainBlue"
        Log.d(TAG, "initGainRedSet:initData== $gainRed,$gainBlue")
        mInitGainRed = gainRed
        mInitGainBlue = gainBlue
        mExitGainRed = gainRed
        mExitGainBlue = gainBlue

        // The bars get their values before their listeners are registered, so these assignments do
        // not reach setGainManual; the next line sends the pair directly.
        binding?.sbGainRed?.progress = gainRed
        binding?.sbGainBlue?.progress = gainBlue
        AllCameraControl.getInstance().setWhiteBlance(false,gainRed,gainBlue)
        mTimeHelper= TimerHelper(object : TimerHelper.OnTimeChangeListener{
            override fun curentTime(time: Int) {
                // View.post runs the step on the view's UI thread, where seek bar progress is
                // changed.
                binding?.root?.post {
                    if (mCurLongClickKey== KEY_LongC_RedAdd){
                        gainValueSubAdd(binding?.sbGainRed,true)
                    }else if (mCurLongClickKey== KEY_LongC_RedSub){
                        gainValueSubAdd(binding?.sbGainRed,false)
                    }else if (mCurLongClickKey== KEY_LongC_BlueAdd){
                        gainValueSubAdd(binding?.sbGainBlue,true)
                    }else if (mCurLongClickKey== KEY_LongC_BlueSub){
                        gainValueSubAdd(binding?.sbGainBlue,false)
                    }
                }
            }
        },100)
        binding?.sbGainRed?.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // Fires for drags and for programmatic changes alike, so button taps and timer
                // steps also reach the camera. The 50 fallback applies only once the binding is
                // gone.
                setGainManual(binding?.sbGainRed?.progress?:50,binding?.sbGainBlue?.progress?:50)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            // Sends the final pair again when a drag ends.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                setGainManual(binding?.sbGainRed?.progress?:50,binding?.sbGainBlue?.progress?:50)
            }
        })
        binding?.sbGainBlue?.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                setGainManual(binding?.sbGainRed?.progress?:50,binding?.sbGainBlue?.progress?:50)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                setGainManual(binding?.sbGainRed?.progress?:50,binding?.sbGainBlue?.progress?:50)
            }
        })
        binding?.img2btnGainRedAdd?.setOnClickListener {
            gainValueSubAdd(binding?.sbGainRed,true)
        }
        binding?.img2btnGainRedSub?.setOnClickListener {
            gainValueSubAdd(binding?.sbGainRed,false)
        }
        binding?.img2btnGainBlueAdd?.setOnClickListener {
            gainValueSubAdd(binding?.sbGainBlue,true)
        }
        binding?.img2btnGainBlueSub?.setOnClickListener {
            gainValueSubAdd(binding?.sbGainBlue,false)
        }
        //---------长按条件设置------------------------
        addImgViewLongClickListener(binding?.img2btnGainRedAdd,KEY_LongC_RedAdd,binding?.sbGainRed)
        addImgViewLongClickListener(binding?.img2btnGainRedSub,KEY_LongC_RedSub,binding?.sbGainRed)
        addImgViewLongClickListener(binding?.img2btnGainBlueAdd,KEY_LongC_BlueAdd,binding?.sbGainBlue)
        addImgViewLongClickListener(binding?.img2btnGainBlueSub,KEY_LongC_BlueSub,binding?.sbGainBlue)
    }
    /**
     * A long press records its key and restarts the timer. Lifting or cancelling the touch clears
     * the key and cancels the timer. The touch listener returns false so click and long-click
     * detection still see the event.
     */
    private fun addImgViewLongClickListener(img2btnDrumSpeedAdd: ImageView?, keyLongcSpeedadd: Int, sbDrumSpeedFront: SeekBar?) {
        img2btnDrumSpeedAdd?.setOnLongClickListener {
            mCurLongClickKey=keyLongcSpeedadd//只存记录值，时间变化时再调用
            mTimeHelper?.initTimer()//每次长按要初始化重新计时
            // Returning true consumes the event so release does not also fire a click.
            true
        }
        img2btnDrumSpeedAdd?.setOnTouchListener { _, event ->
            if (event?.action==MotionEvent.ACTION_UP||event?.action==MotionEvent.ACTION_CANCEL){
                mCurLongClickKey=-1
                mTimeHelper?.cancelTimer()
            }
            false
        }
    }

    /**
     * Steps progress by one and clamps it to 0..max. For example, with max 100, adding at 100
     * gives 101, which is clamped to 100; subtracting at 0 gives -1, which is clamped to 0. A null
     * bar skips the assignment.
     */
    private fun gainValueSubAdd(sbGainRed: SeekBar?, isAdd: Boolean) {
        var progress: Int = sbGainRed?.progress ?: 0
        val max:Int= sbGainRed?.max ?: 0
        if (isAdd){
            progress++
            if (progress>max){
                progress=max
            }
        }else{
            progress--
            if (progress<0){
                progress=0
            }
        }
        sbGainRed?.progress=progress

    }

    private fun setGainManual(gainRed:Int,gainBlue:Int) {
        // After the restore, late timer ticks or progress changes are ignored, so they cannot
        // overwrite the restored mode.
        if (mHasRestoredWhiteBalance) return
        binding?.tvGainRed2?.text = "$gainRed"
        binding?.tvGainBlue2?.text = "$gainBlue"
        AllCameraControl.getInstance().setWhiteBlance(false, gainRed, gainBlue)
    }

    private fun initPlayFragment() {
        val camInfo = CameraInfoLiveData.getInstance().value
        // A null value does not stop playback; only typeNum -1 does.
        if (camInfo != null && camInfo.typeNum == -1) {
            Log.e(TAG, "initPlayFragment: play error---Can not find the Camera!!!")
            return
        }
        val rtspUrl: String? = CameraPlayUtil.getPtzRtspUrl()
        // Without a URL no stream is shown, but the gain controls still work because
        // initGainRedSet runs separately.
        if (rtspUrl == null) {
            Log.e(TAG, "initPlayFragment: play error---Can not get play url!!!")
            return
        }

        val fragmentManager = childFragmentManager
        val containerId = R.id.flVideoContain // 目标 FrameLayout ID

        // 检查容器内是否已有 Fragment
        val foundFragmentInContainer = fragmentManager.findFragmentById(containerId)
        // After recreation the child manager already holds the restored fragment, and adding
        // another would stack a second player.
        if (foundFragmentInContainer != null) {
            Log.d(TAG, "initPlayFragment: Fragment already exists in container R.id.flVideoContain, letting system restore view.")
            return // 让系统恢复，而不是手动 add 覆盖
        }

        // 如果容器是空的，那么创建
        mPlayFragment = DaPlayOnlyFragmentHelper(rtspUrl)as OsdBaseFragment
        // commitNow applies the add at once, so the fragment is attached before this method
        // returns.
        fragmentManager.beginTransaction()
            .add(containerId, mPlayFragment!!.getFragment()) // 使用容器ID和实例化的Fragment
            .commitNowAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Restores the camera first, in case the view is destroyed without dismiss having run.
        restoreInitialWhiteBalanceMode()
        val fm = childFragmentManager
        // Removes the player immediately, even if state has already been saved, so the stream
        // fragment does not outlive the dialog's view.
        fm.findFragmentById(R.id.flVideoContain)?.also { existingFrag ->
            fm.beginTransaction().remove(existingFrag).commitNowAllowingStateLoss()
        }
        mPlayFragment=null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Covers dismissal by back press or touching outside, which skip the Save and Cancel
        // handlers.
        restoreInitialWhiteBalanceMode()
        super.onDismiss(dialog)
    }

    override fun getLayoutId(): Int =R.layout.dialog_manualwhitebalanceajust

}
