/*
 * Builds a popup that shows whether the cable, crawler, PTZ and lift pod are online. The popup
 * sits centred just below a base view. The binding and popup are created together on the first
 * showPopWin call, and later calls reuse them. Each later call shows the popup if hidden or
 * dismisses it if showing. setOnlineState writes the four status icons only while the popup is
 * showing.
 */
package com.alratia.robot.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.FragmentManager

import com.alratia.R
import com.alratia.T100.util.T1Util
import com.alratia.databinding.PpwOnlinestateBinding
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.ScreenUtil

class PpwOnlineState(context: Context?, baseView: View?, fragmengManager: FragmentManager?) {
    private var mContext: Context?= null          //上下文
    private var mBaseView: View ?= null           //用于发现位置的已存在的view
    private var mFragmentManager: FragmentManager? = null
    private var mMiOffset_remember = 0f
    private var myPopWin: MyPopupWindow? = null
    private var binding: PpwOnlinestateBinding? = null

    init {
        mContext = context
        mBaseView = baseView
        mFragmentManager = fragmengManager
    }

    fun showPopWin() {
        // Built lazily, so the position comes from where the base view was on this first call, and
        // later layout changes do not move it.
        if (myPopWin == null) {
            initPopWin()
        }
        if (myPopWin?.isShowing == true) {
            myPopWin?.dismiss()
        } else {
            // A reopen within 300 ms of the last dismissal is ignored. A null dismiss time counts
            // as 0, so the first open always passes.
            if (System.currentTimeMillis() - (myPopWin?.mLastDismissTime ?: 0L) > 300) {
                // The lift row is hidden before each show on devices that have no lift crane.
                if (T1Util.isNoLiftCraneDevice()) {
                    binding?.llLiftLineStatus?.visibility = View.GONE
                }
                myPopWin?.show(mBaseView)
            }
        }
    }

    private fun initPopWin() {
        binding = PpwOnlinestateBinding.inflate(LayoutInflater.from(mContext))
        // Only the measured height is kept; the width is forced to 500 px.
        val iTarViewSize = ScreenUtil.unDisplayViewSize(binding!!.root)
        iTarViewSize[0] = 500
        val location = IntArray(2)
        mBaseView?.getLocationInWindow(location)
        // Centre the popup horizontally below the base view
        val x = if (mBaseView != null) location[0] + (mBaseView?.width ?: 0)/2 - iTarViewSize[0]/2 else 0
        // For example, a base view at (100, 40), 200 wide and 60 tall, gives x = 100 + 100 - 250 =
        // -50 and y = 40 + 60 + 20 = 120. With no base view, both are 0.
        val y = if (mBaseView != null) location[1] + (mBaseView?.height ?: 0) + 20 else 0
        myPopWin = MyPopupWindow(
            binding!!.root,
            iTarViewSize[0],
            iTarViewSize[1],
            true,
            x,
            y
        )

    }

    /**
     *  cableOnline 线缆是否在线
     *  crawlOnline 爬行器是否在线
     *  ptzOnline 云台是否在线
     *  liftOnline 升降吊舱是否在线
     * */
    fun setOnlineState(cableOnline: Boolean, crawlOnline: Boolean, ptzOnline: Boolean, liftOnline: Boolean) {
        // Calls made while the popup is hidden or not yet built are dropped. On reopen, the icons
        // keep whatever was last set, so the caller must push the state again after showing.
        if (myPopWin != null && myPopWin?.isShowing == true) {
            //线缆
            binding?.imgCableConnectState?.setImageResource(if (cableOnline) R.drawable.icon_connect_device_active_all_mode else R.drawable.icon_connect_device_inactive_all_mode)
            //爬行器
            binding?.imgCrawlerConnectState?.setImageResource(if (crawlOnline) R.drawable.icon_connect_device_active_all_mode else R.drawable.icon_connect_device_inactive_all_mode)
            //云台
            binding?.imgPtzConnectState?.setImageResource(if (ptzOnline) R.drawable.icon_connect_device_active_all_mode else R.drawable.icon_connect_device_inactive_all_mode)
            //升降吊舱
            binding?.imgLiftConnectState?.setImageResource(if (liftOnline) R.drawable.icon_connect_device_active_all_mode else R.drawable.icon_connect_device_inactive_all_mode)
        }
    }



}
