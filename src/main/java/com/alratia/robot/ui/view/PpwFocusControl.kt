/*
 * Shows a popup of camera focus controls beside a base view and sends focus commands through the
 * AllCameraControl singleton. The constructor observes the singleton's auto-focus LiveData, so the
 * popup's enabled state and mode icon follow the camera, and the listener hears only real changes.
 * showPopWin builds the binding and window on its first call, then toggles: a call while the
 * window is open dismisses it. The isNeedShowCenter flag chooses between a one-shot auto-focus
 * button and an auto/manual toggle. In toggle mode, far and near work only under manual focus, and
 * a held press is released when auto focus turns on.
 */
package com.alratia.robot.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.T100.control.AllCameraControl
import com.alratia.databinding.PpwFocuseControlBinding
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.ScreenUtil

class PpwFocusControl(
    private val context: Context,
    private var baseView: View?,
    private val fragmengManager: FragmentManager,
    lifecycleOwner: LifecycleOwner?,
    listener: onFocusControlListener?,
) {
   /**
    * Starts from the LiveData's current value, or false if none is set yet; after this it changes
    * only through updateAutoFocusState.
    */
   private var mIsAutoFocus=AllCameraControl.getInstance().isAutoFocusLiveData.value?:false
    interface onFocusControlListener{
        fun onFocusControl(isAuto:Boolean)
    }
    private var mOnFocusListener:onFocusControlListener ?=null
    private var binding:PpwFocuseControlBinding?=null
    private var myPopWin: MyPopupWindow? = null
    /**
     * Mode last applied to the layout; in center mode the far and near buttons stay enabled
     * whatever the auto-focus state.
     */
    private var mLastNeedCenter:Boolean=false
    /**
     * These press flags let updateAutoFocusUi send the matching stop command when auto focus
     * disables a button that is still held.
     */
    private var mFarPressed:Boolean=false
    private var mNearPressed:Boolean=false

    init {
        mOnFocusListener=listener
        // With a null owner nothing is observed, so mIsAutoFocus keeps its first value and the
        // listener is never called.
        lifecycleOwner?.let { owner ->
            AllCameraControl.getInstance().isAutoFocusLiveData.observe(owner) { autoFocus ->
                updateAutoFocusState(autoFocus == true)
            }
        }
    }

    fun showPopWin(isNeedShowCenter:Boolean){
        // initPopWin already applies the mode, so on a first call the branch below always takes
        // the else path.
        if(myPopWin==null){
            initPopWin(isNeedShowCenter)
        }
        // A mode change swaps which buttons are visible, so the window is rebuilt to the new
        // measured size; e.g. true then false rebuilds it for the toggle button.
        if(mLastNeedCenter!=isNeedShowCenter){
            mLastNeedCenter=isNeedShowCenter
            updateFocusModeUi(isNeedShowCenter)
            updateAutoFocusUi()
            initPopwinSizeAndObj()
        }else {
            updateFocusModeUi(isNeedShowCenter)
            updateAutoFocusUi()
        }
        myPopWin?.let {
            if (it.isShowing) {
                it.dismiss()
            } else if (System.currentTimeMillis() - (myPopWin?.mLastDismissTime ?: 0L) > 300) {
                myPopWin?.show(baseView)
            }
        }
    }

    private fun initPopWin(isNeedShowCenter:Boolean){
        binding=PpwFocuseControlBinding.inflate(LayoutInflater.from(context))
        mLastNeedCenter=isNeedShowCenter
        updateFocusModeUi(isNeedShowCenter)
        updateAutoFocusUi()
        initPopwinSizeAndObj()
        // The listeners return false, so the views keep their normal press handling; ACTION_CANCEL
        // also sends stop, so focus motion ends when the gesture is taken away.
        binding?.img2btnClickTop?.setOnTouchListener { v, event ->
            if(event?.action==MotionEvent.ACTION_DOWN){
                mFarPressed=true
                AllCameraControl.getInstance().focuseFar(true)
            }else if(event?.action==MotionEvent.ACTION_UP||event?.action==MotionEvent.ACTION_CANCEL){
                mFarPressed=false
                AllCameraControl.getInstance().focuseFar(false)
            }
            false
        }
        binding?.img2btnClickBottom?.setOnTouchListener { v, event ->
            if(event?.action==MotionEvent.ACTION_DOWN){
                mNearPressed=true
                AllCameraControl.getInstance().focuseNear(true)
            }else if(event?.action==MotionEvent.ACTION_UP||event?.action==MotionEvent.ACTION_CANCEL){
                mNearPressed=false
                AllCameraControl.getInstance().focuseNear(false)
            }
            false
        }
        binding?.img2btnClickCenter?.setOnTouchListener { v, event ->
            if(event?.action==MotionEvent.ACTION_DOWN){
                AllCameraControl.getInstance().setAutoFocuseOnce()
            }else if(event?.action==MotionEvent.ACTION_UP){

            }
            false
        }
        binding?.img2btnFocuseAmChange?.setOnClickListener {
            // Requests the opposite of the current state; the icon changes only when the LiveData
            // reports the new value back through the observer.
            AllCameraControl.getInstance().setFocuseAutoChange(!mIsAutoFocus)
        }
    }

    private fun updateAutoFocusState(autoFocus: Boolean) {
        // The listener fires only on a change, but the state is stored and the UI refreshed on
        // every update.
        if (mIsAutoFocus != autoFocus) {
            mOnFocusListener?.onFocusControl(autoFocus)
        }
        mIsAutoFocus = autoFocus
        updateAutoFocusUi()
    }

    private fun updateFocusModeUi(isNeedShowCenter: Boolean) {
        binding?.img2btnClickCenter?.visibility = if (isNeedShowCenter) View.VISIBLE else View.GONE
        binding?.img2btnFocuseAmChange?.visibility = if (isNeedShowCenter) View.GONE else View.VISIBLE
    }

    private fun updateAutoFocusUi() {
        // E.g. toggle mode with auto focus on gives false, so far and near are disabled and any
        // held press is stopped; center mode always gives true.
        val enableManualFocus = mLastNeedCenter || !mIsAutoFocus
        if (!enableManualFocus) {
            if (mFarPressed) {
                mFarPressed = false
                AllCameraControl.getInstance().focuseFar(false)
            }
            if (mNearPressed) {
                mNearPressed = false
                AllCameraControl.getInstance().focuseNear(false)
            }
        }
        binding?.img2btnClickTop?.isEnabled = enableManualFocus
        binding?.img2btnClickBottom?.isEnabled = enableManualFocus
        binding?.img2btnFocuseAmChange?.setImageResource(
            if (mIsAutoFocus) R.drawable.icon_focus_auto else R.drawable.icon_focus_m
        )
        binding?.img2btnFocuseAmChange?.setBackgroundResource(
            if (mIsAutoFocus) R.drawable.bg_btn12x12_press else R.drawable.bg_btn12x12
        )
    }
    private fun initPopwinSizeAndObj(){
        // Worked example: base view at (100,200), size 80x60, popup 120x40 gives x = 100+80+10 =
        // 190 and y = 200+30-20 = 210; with no base view the window is placed at (0,0).
        val size  = ScreenUtil.unDisplayViewSize2(binding!!.root)
        var dupx:Int=0
        var dupy:Int=0
        val parentLocation = IntArray(2)
        baseView?.getLocationInWindow(parentLocation)
        baseView?.let {
            dupx=parentLocation[0]+it.width+10
            dupy=parentLocation[1]+it.height/2-size[1]/2
        }
        myPopWin= MyPopupWindow(binding!!.root, size[0], size[1], true, dupx, dupy)

    }
}
