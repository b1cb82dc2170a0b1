/*
 * Shows a popup with three sonde frequency buttons, placed to the left of a base view with its top
 * aligned to the base view. On the first showPopWin call, the binding is inflated, click handlers
 * and the initial highlight are set, and then the popup is sized and positioned. Later calls only
 * toggle it. A click sends the chosen frequency constant to AllCrawlerControlHelper, marks that
 * button pressed and the other two unpressed, and passes the same constant to the listener. The
 * highlight shown on creation comes from the saved sonde frequency preference.
 */
package com.alratia.robot.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.FragmentManager

import com.alratia.R
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.databinding.PpwSondeControlBinding
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.ScreenUtil

class PpwSondeControl(
    context: Context?,
    baseView: View?,
    fragmengManager: FragmentManager?,
    listener: OnSondeListener
) {
    private var mContext: Context? = null //上下文
    private var mBaseView: View? = null //用于发现位置的已存在的view
    private var mFragmentManager: FragmentManager? = null
    private var myPopWin: MyPopupWindow? = null
    private var binding: PpwSondeControlBinding? = null

    /**
     * Told the frequency constant after every button click, after the helper call.
     */
    private var mListener: OnSondeListener? = null

    init {
        mContext = context
        mBaseView = baseView
        mFragmentManager = fragmengManager
        mListener = listener
    }
    
    fun showPopWin() {
        // Handlers and the saved-value highlight are applied once here, not on every open.
        if (myPopWin == null) {
            initPopWin()
        }
        if (myPopWin?.isShowing == true) {
            myPopWin?.dismiss()
        } else {
            // A reopen within 300 ms of the last dismissal is ignored. A null dismiss time counts
            // as 0.
            if (System.currentTimeMillis() - (myPopWin?.mLastDismissTime ?: 0L) > 300) {
                myPopWin?.show(mBaseView)
            }
        }


    }

    @SuppressLint("ResourceType")
    private fun initPopWin() {
        binding = PpwSondeControlBinding.inflate(LayoutInflater.from(mContext))
        // The binding must be inflated before both calls. The view setup runs before the popup is
        // built, so the root is measured with its initial backgrounds already applied.
        initViewControl()
        initPpwView()
    }

    private fun initPpwView() {
        val rootView = binding!!.root
        // The measured width and height are both used as they are for the popup size.
        val iTarViewSize = ScreenUtil.unDisplayViewSize2(rootView)
        val location = IntArray(2)
        mBaseView?.getLocationInWindow(location)
        // Place the popup to the left of the base view, top-aligned
        val x = if (mBaseView != null) location[0] - 10 - iTarViewSize[0] else 0
        val y = if (mBaseView != null) location[1] else 0
        myPopWin = MyPopupWindow(
            rootView,
            iTarViewSize[0],
            iTarViewSize[1],
            true,
            x, y
        )

    }

    private fun initViewControl() {
        // Each handler sets the pressed background right after the helper call, with no result
        // checked. The listener is called last.
        binding?.img2btnSonde512?.setOnClickListener {
            AllCrawlerControlHelper.getInstance()
                .set512WirelessTransmitter(ControlArgs.sonds512Hz)
                binding?.img2btnSonde512?.setBackgroundResource(R.drawable.bg_btn12x12_press)
            binding?.img2btnSonde640?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            binding?.img2btnSonde33k?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            mListener?.openSondes(ControlArgs.sonds512Hz)
        }
        binding?.img2btnSonde640?.setOnClickListener {
            AllCrawlerControlHelper.getInstance()
                .set512WirelessTransmitter(ControlArgs.sonds640Hz)
                binding?.img2btnSonde640?.setBackgroundResource(R.drawable.bg_btn12x12_press)
            binding?.img2btnSonde512?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            binding?.img2btnSonde33k?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            mListener?.openSondes(ControlArgs.sonds640Hz)
        }
        binding?.img2btnSonde33k?.setOnClickListener {
            AllCrawlerControlHelper.getInstance()
                .set512WirelessTransmitter(ControlArgs.sonds33kHz)
                binding?.img2btnSonde33k?.setBackgroundResource(R.drawable.bg_btn12x12_press)
            binding?.img2btnSonde640?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            binding?.img2btnSonde512?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            mListener?.openSondes(ControlArgs.sonds33kHz)
        }
        // Highlight the saved sonde frequency
        when (HmxAbroadSharepreferenceUtil.getSondeFrequencyChoose()) {
            ControlArgs.sonds512Hz -> {
                binding?.img2btnSonde512?.setBackgroundResource(R.drawable.bg_btn12x12_press)
                binding?.img2btnSonde640?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
                binding?.img2btnSonde33k?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            }
            ControlArgs.sonds640Hz -> {
                binding?.img2btnSonde640?.setBackgroundResource(R.drawable.bg_btn12x12_press)
                binding?.img2btnSonde512?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
                binding?.img2btnSonde33k?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            }
            ControlArgs.sonds33kHz -> {
                binding?.img2btnSonde33k?.setBackgroundResource(R.drawable.bg_btn12x12_press)
                binding?.img2btnSonde640?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
                binding?.img2btnSonde512?.setBackgroundResource(R.drawable.bg_btn12x12_unpress)
            }
        }
    }

    /**
     * openSondes receives one of the three frequency constants from ControlArgs, the same value
     * just sent to the crawler helper.
     */
    interface OnSondeListener {
        fun openSondes(value: Int)
    }
}
