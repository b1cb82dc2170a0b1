/*
 * Builds a popup panel for a cable drum with a speed bar (0 to 100), a torque bar (0 to 300), step
 * buttons, a clutch toggle, an auto-take toggle and a hold-to-wind button. It sends each change to
 * the shared cable and crawler helpers and mirrors their LiveData back into the bars. showPopWin
 * builds everything on first use; after that, user input goes through adjustProgress or the seek
 * bar callbacks into setSpeedControl and setLijuControl, which clamp the value and forward it.
 * Observed values return through the update*FromLogic methods, which skip a bar the user touched
 * in the last 600 ms. setSeekBarProgressInternal raises isInternalSeekBarUpdate so these echoes
 * are not sent back out. Which controls show depends on the cable kind read each time the panel is
 * shown.
 */
package com.alratia.robot.ui.popupWindows

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.databinding.PpwDrumwireSetBinding
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.common.AppEngin
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.ui.views.Vertical_seekbar
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.ScreenUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.uv.utils.helper.TimerHelper

/**
 * Acts as the listener for both seek bars, so the callbacks below tell them apart by view id.
 */
class PpwDrumControl(
    private val mContext: Context,
    private val mBaseView: View?,
    private val myOwner: LifecycleOwner?,
    private val mFragmentManager: FragmentManager?,
    private val mlistener: OnDrumWireChangeListener?
) : SeekBar.OnSeekBarChangeListener {

    /**
     * Stays null until initPopWin runs; every UI access uses safe calls, so earlier calls change
     * nothing.
     */
    private var binding: PpwDrumwireSetBinding? = null
    private var myPopWin: MyPopupWindow? = null
    private val TAG = "PpwDrumControl" // 加个Tag方便调试

    /**
     * Created in initViewControl with 100 as its period argument; each tick repeats the step for
     * the held button.
     */
    private var mTimeHelper: TimerHelper? = null
    /**
     * -1 means no button is held; handleLongClickAction ignores any value that matches no
     * KEY_LongC constant.
     */
    private var mCurLongClickKey = -1

    // 用户操作保护
    private var isSpeedDragging = false
    /**
     * These are true between onStartTrackingTouch and onStopTrackingTouch, and while true they
     * block observed values from moving that bar.
     */
    private var isTorqueDragging = false

    /**
     * Uptime in ms of the last user touch on each control. Starting at 0 means no protection
     * applies once uptime is past 600 ms.
     */
    private var lastUserSpeedActionTime = 0L
    private var lastUserTorqueActionTime = 0L

    /**
     * True only while setSeekBarProgressInternal assigns progress, so onProgressChanged updates
     * the label but sends nothing.
     */
    private var isInternalSeekBarUpdate = false

    private companion object {
        /**
         * Example: a tap at uptime 10,000 makes observed speed values skip the bar until 10,600.
         */
        const val USER_ACTION_PROTECT_MS = 600L

        const val KEY_LongC_SpeedAdd = 0

        const val KEY_LongC_SpeedSub = 1

        const val KEY_LongC_TorqueAdd = 2

        const val KEY_LongC_TorqueSub = 3
    }

    /**
     * Returns null before the popup is first built.
     */
    fun getIsShow(): Boolean? = myPopWin?.isShowing

    fun dismiss() {
        // The repeat timer is cancelled first, so a held step button cannot keep changing values
        // after the panel closes.
        mTimeHelper?.cancelTimer()
        myPopWin?.dismiss()
    }

    fun showPopWin() {
        if (myPopWin == null) {
            initPopWin()
        }

        // Calling this while the panel is showing closes it instead, so the same trigger opens and
        // closes it.
        if (myPopWin != null && myPopWin!!.isShowing) {
            dismiss()
            return
        }

        val currentTime = System.currentTimeMillis()
        // Opens only if more than 300 ms have passed since the last dismissal, so a tap right
        // after a close does not reopen the panel at once. A missing popup counts as time 0.
        if ((currentTime - (myPopWin?.mLastDismissTime ?: 0L)) > 300) {
            // Visibility is set again before re-measuring, because hiding the torque row (GONE)
            // changes the measured size and so the position.
            showHideClutchView()
            initPpwContainer()

            myPopWin?.show(mBaseView)

            // Posted with a 50 ms delay so it runs after show() has returned, not inline.
            binding?.sbDrumSpeedFront?.postDelayed({
                binding?.sbDrumSpeedFront?.resetThumbView()
                binding?.sbDrumTorqueBack?.resetThumbView()
            }, 50)

            // AppEngin.mCluthSwitchCur may have changed while the panel was hidden, so the clutch
            // style is read again.
            updateClutchButtonStyle()
        }
    }

    /**
     * The order matters: the binding must exist before views are wired, initPpwContainer creates
     * myPopWin, and observers are added last so their first values land in views that are already
     * set up.
     */
    private fun initPopWin() {
        Log.d(TAG, "initPopWin: ======================")
        binding = PpwDrumwireSetBinding.inflate(LayoutInflater.from(mContext))
        initViewControl()
        initPpwContainer()
        observeDeviceStatus()
    }

    private fun initPpwContainer() {
        binding?.let { b ->
            val wh = ScreenUtil.unDisplayViewSize2(b.root)
            val location = IntArray(2)

            mBaseView?.getLocationInWindow(location)

            val x: Int
            val y: Int

            // Places the panel 10 px right of the anchor with both bottoms aligned. Example:
            // anchor at (200, 500), size 80x60, panel height 400 gives x = 290, y = 160.
            if (mBaseView != null) {
                x = location[0] + mBaseView.width + 10
                y = location[1] + mBaseView.height - wh[1]
            } else {
                x = 0
                y = 0
            }

            // Created on the first call; later shows only resize and move it.
            if (myPopWin == null) {
                myPopWin = MyPopupWindow(b.root, wh[0], wh[1], true, x, y)
            } else {
                myPopWin?.updateSizeAndPosition(wh[0], wh[1], x, y)
            }
        }
    }

    private fun observeDeviceStatus() {
        // With no owner nothing is observed, so the panel shows only the values loaded at
        // creation.
        myOwner?.let { ower ->
            val allCableControlHelper = AllCableControlHelper.getInstance()
            val allCrawlerControlHelper = AllCrawlerControlHelper.getInstance()

            allCrawlerControlHelper.cableWireAutoTakeLiveData.observe(ower) { isOpen ->
                updateAutoWireTakeUI(isOpen)
            }

            allCableControlHelper.wireActionLiveData.observe(ower) { action ->
                val isTaking = action != null && action == ControlArgs.cable_Wire_Take
                binding?.img2btnDrumWireWinding?.setBackgroundResource(
                    if (isTaking) R.drawable.bg_btn12x12_press else R.drawable.bg_btn12x12
                )
            }

            // 监听速度变化
            allCableControlHelper.wireTakeSpeedLiveData.observe(ower) { speed ->
                binding?.tvCalbeSpeed?.text = speed.toString()
                // The label always shows the observed value, but the bar may keep the user's value
                // during the protect window until the next user change rewrites the label.
                updateSpeedSeekBarFromLogic(speed)
            }

            // 监听力矩变化
            allCableControlHelper.cableTorqueLiveData.observe(ower) { liju ->
                binding?.tvCalbeTorque?.text = liju.toString()
                updateTorqueSeekBarFromLogic(liju)
            }
        }
    }

    private fun initViewControl() {
        mTimeHelper = TimerHelper(object : TimerHelper.OnTimeChangeListener {
            override fun curentTime(time: Int) {
                // Each tick is posted to the root view, so the step runs on the UI thread; the
                // time argument is not used.
                binding?.root?.post {
                    handleLongClickAction()
                }
            }
        }, 100)

        // setupSeekBars must run before loadInitialStateToUi, because setSeekBarProgressInternal
        // clamps to max. With the default max, a stored torque of 300 would be cut down.
        setupSeekBars()
        setupClickListeners()
        setupLongClickListeners()
        setupTouchListeners()
        loadInitialStateToUi()
        showHideClutchView()
    }

    private fun setupSeekBars() {
        binding?.let { b ->
            b.sbDrumSpeedFront.setOnSeekBarChangeListener(this)
            b.sbDrumTorqueBack.setOnSeekBarChangeListener(this)
            // setSpeedControl and setLijuControl fall back to these same limits when the binding
            // is missing.
            b.sbDrumSpeedFront.max = 100
            b.sbDrumTorqueBack.max = 300
        }
    }

    private fun setupClickListeners() {
        binding?.let { b ->
            b.img2btnDrumSpeedAdd.setOnClickListener {
                // A tap moves the bar by one step; the third argument picks the speed command
                // (true) or the torque command (false).
                adjustProgress(b.sbDrumSpeedFront, true, true)
            }
            b.img2btnDrumSpeedSub.setOnClickListener {
                adjustProgress(b.sbDrumSpeedFront, false, true)
            }
            b.img2btnDrumTorqueAdd.setOnClickListener {
                adjustProgress(b.sbDrumTorqueBack, true, false)
            }
            b.img2btnDrumTorqueSub.setOnClickListener {
                adjustProgress(b.sbDrumTorqueBack, false, false)
            }
            b.img2btnDrumClutch.setOnClickListener {
                toggleClutch()
            }
            b.img2btnDrumWireIsAuto.setOnClickListener {
                setAutoTakeControl()
            }
        }
    }

    private fun setupLongClickListeners() {
        binding?.let { b ->
            addImgViewLongClickListener(b.img2btnDrumSpeedAdd, KEY_LongC_SpeedAdd, b.sbDrumSpeedFront)
            addImgViewLongClickListener(b.img2btnDrumSpeedSub, KEY_LongC_SpeedSub, b.sbDrumSpeedFront)
            addImgViewLongClickListener(b.img2btnDrumTorqueAdd, KEY_LongC_TorqueAdd, b.sbDrumTorqueBack)
            addImgViewLongClickListener(b.img2btnDrumTorqueSub, KEY_LongC_TorqueSub, b.sbDrumTorqueBack)
        }
    }

    private fun setupTouchListeners() {
        // On press, a DRC100 cable first gets torque 300 through the Gator helper. Then wire take,
        // crawler down and crawler speed level 50 are sent. On release or cancel, the wire stops.
        // Crawler stop is sent only when the crawler helper does not report action_Down as its
        // current action.
        binding?.img2btnDrumWireWinding?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val cable_t1 = GatorCablelInfoLiveData.getInstance().getValue()
                    if (cable_t1 != null) {
                        if (cable_t1.cableKind == CableTypeEmun.DRC100) {
                            Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXsdfsffsfsfs: ")
                            GatorCableControlHelper.getInstance().setCableLijuCur(300)
                        }
                    }

                    AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Take)
                    AllCableControlHelper.getInstance().setCrawlMoveAction(ControlArgs.action_Down)
                    AllCableControlHelper.getInstance().setCrawlerSpeedLevel(50)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Stop)
                    if (AllCrawlerControlHelper.getInstance().getCurCrawlerAction() != ControlArgs.action_Down) {
                        AllCableControlHelper.getInstance().setCrawlMoveAction(ControlArgs.action_Stop)
                    }
                    // Returning false leaves the event unconsumed; performClick is still called on
                    // release.
                    v.performClick()
                }
            }
            return@setOnTouchListener false
        }
    }

    private fun loadInitialStateToUi() {
        val allCableControlHelper = AllCableControlHelper.getInstance()

        // 初始化速度
        val initSpeedVal = allCableControlHelper.wireTakeSpeedLiveData.value
        // A null LiveData value, meaning no device value yet, falls back to the saved speed;
        // torque does the same below.
        val initSpeed = initSpeedVal ?: HmxAbroadSharepreferenceUtil.getCableDrumSpeedRemenber()
        binding?.tvCalbeSpeed?.text = initSpeed.toString()

        val initTorqueVal = allCableControlHelper.cableTorqueLiveData.value
        val initTorque = initTorqueVal ?: SharePreferenceUtils.getAutoWireTakeMaxLiju()
        binding?.tvCalbeTorque?.text = initTorque.toString()

        updateSpeedSeekBarFromLogic(initSpeed)
        updateTorqueSeekBarFromLogic(initTorque)
    }

    private fun handleLongClickAction() {
        // The key is read again on every tick, so after release (-1) the timer's remaining ticks
        // do nothing.
        val action = mCurLongClickKey
        val b = binding ?: return

        when (action) {
            KEY_LongC_SpeedAdd -> adjustProgress(b.sbDrumSpeedFront, true, true)
            KEY_LongC_SpeedSub -> adjustProgress(b.sbDrumSpeedFront, false, true)
            KEY_LongC_TorqueAdd -> adjustProgress(b.sbDrumTorqueBack, true, false)
            KEY_LongC_TorqueSub -> adjustProgress(b.sbDrumTorqueBack, false, false)
        }
    }

    /**
     * Clutch_He becomes clutch_Li, and any other state becomes clutch_He. The requested state goes
     * into AppEngin right away, so the button style follows the request, not a device report.
     */
    private fun toggleClutch() {
        var clutchState = ControlArgs.clutch_He
        if (GatorCableControlHelper.getInstance().getclutchState() == ControlArgs.clutch_He) {
            clutchState = ControlArgs.clutch_Li
        }
        GatorCableControlHelper.getInstance().cableCluthSwitch(clutchState)
        AppEngin.mCluthSwitchCur = clutchState
        updateClutchButtonStyle()
    }

    private fun updateClutchButtonStyle() {
        val isPressed = AppEngin.mCluthSwitchCur == ControlArgs.clutch_He
        binding?.img2btnDrumClutch?.setBackgroundResource(
            if (isPressed) R.drawable.bg_btn12x12_press else R.drawable.bg_btn12x12
        )
    }

    private fun updateAutoWireTakeUI(isOpen: Boolean) {
        binding?.img2btnDrumWireIsAuto?.setBackgroundResource(
            if (isOpen) R.drawable.bg_btn12x12_press else R.drawable.bg_btn12x12
        )
        mlistener?.DrumWireListener(isOpen)
    }

    /**
     * DRC300 and DRC600 hide the clutch. DRC100 hides the whole torque row. DRC200 disables the
     * speed and torque controls and hides auto-take. An unknown or null kind leaves everything
     * visible and enabled.
     */
    private fun showHideClutchView() {
        val cableInfo = GatorCablelInfoLiveData.getInstance().getValue()
        val cableKind = cableInfo?.cableKind

        binding?.img2btnDrumClutch?.visibility =
            if (cableKind == CableTypeEmun.DRC300 || cableKind == CableTypeEmun.DRC600) View.GONE else View.VISIBLE

        val isDrc100 = cableKind == CableTypeEmun.DRC100
        val visibility = if (isDrc100) View.GONE else View.VISIBLE

        binding?.let { b ->
            b.viewHoldLeft2.visibility = visibility
            b.imgDrumTorqueTitle.visibility = visibility
            b.img2btnDrumTorqueAdd.visibility = visibility
            b.sbDrumTorqueBack.visibility = visibility
            b.img2btnDrumTorqueSub.visibility = visibility
            b.tvCalbeTorque.visibility = visibility
        }

        if (cableKind == CableTypeEmun.DRC200) {
            setControlsEnabled(false)
            binding?.img2btnDrumWireIsAuto?.visibility = View.GONE
        } else {
            setControlsEnabled(true)
            binding?.img2btnDrumWireIsAuto?.visibility = View.VISIBLE
        }
    }

    /**
     * Leaves the clutch, winding and auto-take buttons unchanged.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        binding?.let { b ->
            b.img2btnDrumSpeedSub.isEnabled = enabled
            b.img2btnDrumSpeedAdd.isEnabled = enabled
            b.sbDrumSpeedFront.isEnabled = enabled
            b.img2btnDrumTorqueAdd.isEnabled = enabled
            b.img2btnDrumTorqueSub.isEnabled = enabled
            b.sbDrumTorqueBack.isEnabled = enabled
        }
    }

    private fun addImgViewLongClickListener(v: View?, actionKey: Int, seekbar: Vertical_seekbar?) {
        // A long press stores the key and calls initTimer; after that, each tick runs
        // handleLongClickAction until release.
        v?.setOnLongClickListener {
            mCurLongClickKey = actionKey
            mTimeHelper?.initTimer()
            return@setOnLongClickListener true
        }

        // Returns false so normal click and long-click detection still get the events; release or
        // cancel clears the key and cancels the timer.
        v?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                mCurLongClickKey = -1
                mTimeHelper?.cancelTimer()
            }
            false
        }
    }

    /**
     * Steps by one inside 0..max, e.g. speed 100 plus one stays 100 but is still sent and saved.
     * The user action is marked before sending, so an observed echo cannot pull the bar back. The
     * bar is then set through the internal path, so onProgressChanged only updates the label.
     */
    private fun adjustProgress(seekbar: SeekBar?, isAdd: Boolean, isSpeed: Boolean): Int {
        if (seekbar == null) return 0
        var current = seekbar.progress

        if (isAdd) {
            if (current < seekbar.max) current++
        } else {
            if (current > 0) current--
        }

        if (isSpeed) {
            markSpeedUserAction()
            setSpeedControl(current, true)
        } else {
            markTorqueUserAction()
            setLijuControl(current, true)
        }

        setSeekBarProgressInternal(seekbar, current)
        return current
    }

    /**
     * Both labels follow every progress change, including internal ones.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar?.id == R.id.sbDrumSpeedFront) {
            binding?.tvCalbeSpeed?.text = progress.toString()
        } else if (seekBar?.id == R.id.sbDrumTorqueBack) {
            binding?.tvCalbeTorque?.text = progress.toString()
        }

        // Only real user drags get past this. They send the value without saving it; saving
        // happens in onStopTrackingTouch.
        if (isInternalSeekBarUpdate || !fromUser) {
            return
        }

        if (seekBar?.id == R.id.sbDrumSpeedFront) {
            markSpeedUserAction()
            setSpeedControl(progress, false)
        } else if (seekBar?.id == R.id.sbDrumTorqueBack) {
            markTorqueUserAction()
            setLijuControl(progress, false)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        if (seekBar?.id == R.id.sbDrumSpeedFront) {
            isSpeedDragging = true
            markSpeedUserAction()
        } else if (seekBar?.id == R.id.sbDrumTorqueBack) {
            isTorqueDragging = true
            markTorqueUserAction()
        }
    }

    /**
     * On release the final value is sent and saved, and the 600 ms protection restarts from now.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == null) return
        when (seekBar.id) {
            R.id.sbDrumSpeedFront -> {
                isSpeedDragging = false
                markSpeedUserAction()
                setSpeedControl(seekBar.progress, true)
            }
            R.id.sbDrumTorqueBack -> {
                isTorqueDragging = false
                markTorqueUserAction()
                setLijuControl(seekBar.progress, true)
            }
        }
    }

    private fun markSpeedUserAction() {
        lastUserSpeedActionTime = SystemClock.uptimeMillis()
    }

    private fun markTorqueUserAction() {
        lastUserTorqueActionTime = SystemClock.uptimeMillis()
    }

    /**
     * True while dragging or within 600 ms of the last speed action; the torque version works the
     * same way.
     */
    private fun isSpeedInUserProtect(): Boolean {
        return isSpeedDragging || (SystemClock.uptimeMillis() - lastUserSpeedActionTime < USER_ACTION_PROTECT_MS)
    }

    private fun isTorqueInUserProtect(): Boolean {
        return isTorqueDragging || (SystemClock.uptimeMillis() - lastUserTorqueActionTime < USER_ACTION_PROTECT_MS)
    }

    private fun updateSpeedSeekBarFromLogic(speed: Int) {
        if (isSpeedInUserProtect()) return
        binding?.sbDrumSpeedFront?.let { setSeekBarProgressInternal(it, speed) }
    }

    private fun updateTorqueSeekBarFromLogic(torque: Int) {
        if (isTorqueInUserProtect()) return
        binding?.sbDrumTorqueBack?.let { setSeekBarProgressInternal(it, torque) }
    }

    /**
     * Clamps the value, e.g. an observed torque of 350 becomes 300 and -5 becomes 0. Equal values
     * return early and fire no callback. The finally block resets the flag even if the setter
     * throws.
     */
    private fun setSeekBarProgressInternal(seekBar: SeekBar, progress: Int) {
        val target = progress.coerceIn(0, seekBar.max)
        if (seekBar.progress == target) {
            return
        }
        isInternalSeekBarUpdate = true
        try {
            seekBar.progress = target
        } finally {
            isInternalSeekBarUpdate = false
        }
    }

    /**
     * saveToLocal is true for button steps and drag release and false during a drag, so only
     * settled values are stored.
     */
    private fun setLijuControl(progress: Int, saveToLocal: Boolean) {
        val max = binding?.sbDrumTorqueBack?.max ?: 300
        val safeProgress = progress.coerceIn(0, max)
        AllCableControlHelper.getInstance().setCableLijuCur(safeProgress)

        if (saveToLocal) {
            SharePreferenceUtils.setAutoWireTakeMaxLiju(safeProgress)
        }
    }

    private fun setSpeedControl(progress: Int, saveToLocal: Boolean) {
        val max = binding?.sbDrumSpeedFront?.max ?: 100
        val safeProgress = progress.coerceIn(0, max)
        AllCableControlHelper.getInstance().setWireSpeed(safeProgress)

        if (saveToLocal) {
            HmxAbroadSharepreferenceUtil.setCableDrumSpeedRemenber(safeProgress)
        }
    }

    /**
     * Only flips the shared flag; the button's look follows cableWireAutoTakeLiveData in
     * observeDeviceStatus, which also notifies mlistener.
     */
    private fun setAutoTakeControl() {
        val allCrawlerControlHelper = AllCrawlerControlHelper.getInstance()
        allCrawlerControlHelper.isCableAutoTake = !allCrawlerControlHelper.isCableAutoTake
    }

    /**
     * Called from updateAutoWireTakeUI each time an observed auto-take value arrives.
     */
    interface OnDrumWireChangeListener {
        fun DrumWireListener(isAuto: Boolean)
    }
}
