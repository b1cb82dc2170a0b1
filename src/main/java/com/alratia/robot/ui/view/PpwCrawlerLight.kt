/*
 * Builds and shows a popup for setting the crawler's front and back light levels, with two seek
 * bars and plus/minus buttons that send each new level through AllCrawlerControlHelper. The popup
 * view, its control wiring, its position and its LiveData observers are all created on the first
 * showPopWin call, in a fixed order. Levels flow two ways: user input writes to the helper and
 * caches the value in mLightNearCur or mLightRearCur, while observers push device and
 * remote-control states back into the bars. Holding a button starts a TimerHelper whose ticks
 * repeat the step held in mCurLongClickKey until the finger lifts.
 */
package com.alratia.robot.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.alratia.R
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.databinding.PpwCrawlerlightSetBinding
import com.alratia.robot.common.Constants
import com.alratia.robot.model.UsbSerialReceiveLiveData
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.ScreenUtil
import com.alratia.uv.utils.helper.TimerHelper

class PpwCrawlerLight(
    private val context: Context,
    private val baseView: View?,
    private val owner: LifecycleOwner?,
    private val fragmentManager: FragmentManager?,
    private val listener: OnLightChangeListener?
) : SeekBar.OnSeekBarChangeListener {

    private var binding: PpwCrawlerlightSetBinding? = null
    private var myPopWin: MyPopupWindow? = null
    /**
     * Keys naming which step a held button repeats; the Far pair drives the front bar and the Near
     * pair the back bar.
     */
    private var KEY_LongC_LightFarAdd = 0
    private val KEY_LongC_LightFarSub = 1
    private val KEY_LongC_LightNearAdd = 2
    private val KEY_LongC_LightNearSub = 3
    /**
     * Interval handed to TimerHelper for long-press repeats; it must be final before
     * initLongClickTimer runs.
     */
    private var mLongClickSetTime = 300L

    private var mLightNearCur = 0 // 远光灯
    private var mLightRearCur = 0 // 尾灯


    private var mTimeHelper: TimerHelper? = null
    /**
     * Key of the button currently held, or -1 when none is held, so timer ticks do nothing.
     */
    private var mCurLongClickKey = -1

    interface OnLightChangeListener {
        fun lightSwitch(isOpen:Boolean)
    }

    /**
     * Acts as a toggle: a showing popup is dismissed, otherwise it is shown only if more than 300
     * ms passed since the last dismissal, so a dismissal at t=1000 followed by a call at t=1200
     * does nothing.
     */
    fun showPopWin() {
        if (myPopWin == null) initPopWin()

        if (myPopWin?.isShowing == true) {
            myPopWin?.dismiss()
        } else if (System.currentTimeMillis() - (myPopWin?.mLastDismissTime ?: 0L) > 300) {
            myPopWin?.show(baseView)
            // Thumbs are reset 50 ms after showing rather than immediately.
            binding?.root?.postDelayed({
                binding?.sbLightBack?.resetThumbView()
                binding?.sbLightFront?.resetThumbView()
            }, 50)
        }
    }

    /**
     * Binding must be inflated first, since wiring, sizing and observers all read it.
     */
    private fun initPopWin() {
        binding = PpwCrawlerlightSetBinding.inflate(LayoutInflater.from(context))
        initViewControl()
        initPpwView()
        observeDataState()
    }

    private fun observeDataState() {
        owner?.let { lifecycleOwner ->
            AllCrawlerControlHelper.getInstance().lightStateLiveData
                .observe(lifecycleOwner, Observer {states->
                    if (states.size < 3)return@Observer
                    val nearLightState = states[0]
                    if( (binding?.sbLightFront == null) || binding?.sbLightFront?.progress != nearLightState){
                        mLightNearCur = nearLightState
                        // Programmatic progress changes arrive in onProgressChanged with fromUser
                        // false, so they update the bar without sending commands back to the
                        // device.
                        binding?.sbLightFront?.progress = nearLightState
                    }
                    val farLightState = states[2]

                    if( (binding?.sbLightBack == null) || binding?.sbLightBack?.progress != farLightState){
                        mLightRearCur = farLightState
                        binding?.sbLightBack?.progress = farLightState
                    }
                })
            //远光灯状态值跟遥控器回传值同步
            UsbSerialReceiveLiveData.getInstance().observe(lifecycleOwner, Observer {serialInfo->
                val lightState =serialInfo.lightBrightness
                // Remote-control brightness overrides the front bar only when it differs from the
                // cached level.
                if (mLightNearCur != lightState) {
                    mLightNearCur = lightState
                    binding?.sbLightFront?.progress = lightState
                }
            })

        }
    }
    private fun initPpwView() {
        val root = binding?.root ?: return
        val reViewSizeArray = ScreenUtil.unDisplayViewSize2(root)
        val itemViewLocation = IntArray(2)
        baseView?.getLocationInWindow(itemViewLocation)
        val yoff = 0
        // Places the popup 10 px right of baseView, level with its top; a baseView at x=40 with
        // width 120 gives xoff 170.
        val xoff = if (baseView != null) (itemViewLocation[0] + baseView.width + 10) else 0
        myPopWin = MyPopupWindow(
            root,
            reViewSizeArray[0],
            reViewSizeArray[1],
            true,
            xoff,
            itemViewLocation[1] + yoff
        )
    }

    private fun initViewControl() {
        // Two-generation devices hide the back-light title, cap the front bar at 100 and repeat
        // long presses every 50 ms instead of 300.
        if (Constants.mIsTwoDev) {
            //二代设备隐藏尾灯标题
            binding?.imgLightBackTitle?.visibility = View.GONE
            binding?.sbLightFront?.max = 100
            mLongClickSetTime = 50
        }
        binding?.sbLightFront?.isClickable = true
        binding?.sbLightFront?.setOnSeekBarChangeListener(this)
        binding?.sbLightBack?.setOnSeekBarChangeListener(this)


        binding?.img2btnLightFAdd?.setOnClickListener {
            applyFrontLight(adjustSeekbar(binding?.sbLightFront, true))
        }

        binding?.img2btnLightFSub?.setOnClickListener {
            applyFrontLight(adjustSeekbar(binding?.sbLightFront, false))
        }

        binding?.img2btnLightBAdd?.setOnClickListener {
            applyBackLight(adjustSeekbar(binding?.sbLightBack, true))
        }

        binding?.img2btnLightBSub?.setOnClickListener {
            applyBackLight(adjustSeekbar(binding?.sbLightBack, false))
        }

        //初始化长按定时器
        initLongClickTimer()
        //注册按键长按事件
        setupLongClickListeners()
    }

    /**
     * Steps the bar by one within 0..max and returns the new value, which callers send on; at max
     * an add leaves it unchanged but still returns it, and a missing bar returns 0.
     */
    private fun adjustSeekbar(seekbar: SeekBar?, isAdd: Boolean): Int {
        seekbar?.let {
            var progress = it.progress
            if (isAdd) {
                if (progress < it.max) progress++
            } else {
                if (progress > 0) progress--
            }
            it.progress = progress
            return progress
        }
        return 0
    }

    private fun setupLongClickListeners() {
        addImgViewLongClickListener(binding?.img2btnLightFAdd, KEY_LongC_LightFarAdd)
        addImgViewLongClickListener(binding?.img2btnLightFSub, KEY_LongC_LightFarSub)
        addImgViewLongClickListener(binding?.img2btnLightBAdd, KEY_LongC_LightNearAdd)
        addImgViewLongClickListener(binding?.img2btnLightBSub, KEY_LongC_LightNearSub)
    }

    /**
     * Only user drags are handled here; the front bar goes through the guarded path, the back bar
     * is sent directly.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            when (seekBar?.id) {
                R.id.sbLightFront -> applyFrontLightNoRemind(progress)
                R.id.sbLightBack -> applyBackLight(progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * On release the final level is sent even if the front drag was snapped back, since progress
     * is read after any reset.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val progress = seekBar?.progress ?: 0
        when (seekBar?.id) {
            R.id.sbLightFront -> applyFrontLight(progress)
            R.id.sbLightBack -> applyBackLight(progress)
        }
        // 灯光数值大于0时开灯，所有灯都为0时关灯
        if(progress > 0) {
            listener?.lightSwitch(true)
        }else{
            val curLightState = AllCrawlerControlHelper.getInstance().getCurLightState()
            for (state in curLightState) {
                if(state != 0){
                    return
                }
            }
            listener?.lightSwitch(false)
        }
    }

    /**
     * Front level drives both the far light and the PTZ light together.
     */
    private fun applyFrontLight(progress: Int) {
        AllCrawlerControlHelper.getInstance().setFarLight(progress)
        AllCrawlerControlHelper.getInstance().setPtzLight(progress)
        mLightNearCur = progress
    }

    private fun applyBackLight(progress: Int) {
        AllCrawlerControlHelper.getInstance().setbackLight(progress)
        mLightRearCur = progress
    }

    private fun applyFrontLightNoRemind(progress: Int) {
        val currentAction = AllCableControlHelper.getInstance().crawlerCurAction
        // 根据遥控器当前 设备移动 状态决定是否可以赋值
        if( currentAction != ControlArgs.action_Stop && progress != mLightNearCur) {
            binding?.sbLightFront?.progress = mLightNearCur
        }else{
            AllCrawlerControlHelper.getInstance().setFarLight(progress)
            AllCrawlerControlHelper.getInstance().setPtzLight(progress)
            mLightNearCur = progress
        }

    }

    private fun initLongClickTimer() {
        mTimeHelper = TimerHelper(object : TimerHelper.OnTimeChangeListener {
            override fun curentTime(time: Int) {
                // Ticks are posted to the root view so bar and control updates run on the UI
                // thread.
                binding?.root?.post {
                    when (mCurLongClickKey) {
                        KEY_LongC_LightFarAdd -> applyFrontLight(adjustSeekbar(binding?.sbLightFront, true))
                        KEY_LongC_LightFarSub -> applyFrontLight(adjustSeekbar(binding?.sbLightFront, false))
                        KEY_LongC_LightNearAdd -> applyBackLight(adjustSeekbar(binding?.sbLightBack, true))
                        KEY_LongC_LightNearSub -> applyBackLight(adjustSeekbar(binding?.sbLightBack, false))
                    }
                }
            }
        }, mLongClickSetTime)
    }

    /**
     * A long press records the key and starts the repeating timer; lifting the finger clears the
     * key and cancels it.
     */
    private fun addImgViewLongClickListener(view: ImageView?, actionKey: Int) {
        view?.setOnLongClickListener {
            mCurLongClickKey = actionKey
            mTimeHelper?.initTimer()
            // Returning false leaves the press unconsumed, so the view's click handling can still
            // run and add one more step when the button is released.
            false
        }

        view?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                mCurLongClickKey = -1
                mTimeHelper?.cancelTimer()
            }
            // Returning false keeps the view's normal touch processing, which long-press detection
            // relies on.
            false
        }
    }
}
