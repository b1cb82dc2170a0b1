/*
 * Shows a popup under a base view with two status icons, one for the cable and one for the
 * crawler. The first showPopWin builds the popup, and later calls switch it between dismissed and
 * shown. setAuthorState changes the icons only while the popup is visible, so results that arrive
 * while it is hidden are not applied.
 */
package com.alratia.robot.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import com.alratia.R
import com.alratia.databinding.PpwAuthorstateBinding
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.AppUtils
import com.alratia.robot.utils.ScreenUtil

class PpwAuthorState(
    private val mContext: Context?,
    private val mBaseView: View?,
    private val mFragmentManager: FragmentManager?
) {
    private var binding: PpwAuthorstateBinding? = null
    private var myPopWin: MyPopupWindow? = null
    private var mMiOffset_remember = 0f

    fun showPopWin() {
        if (myPopWin == null) {
            initPopWin()
        }
        if (myPopWin != null && myPopWin!!.isShowing) {
            myPopWin!!.dismiss()
        } else {
            val current = System.currentTimeMillis()
            // A show is skipped unless more than 300 ms have passed since the popup's recorded
            // dismiss time. For example, a dismiss at 1000 and a tap at 1200 give 200, so nothing
            // opens. With no popup, the elvis gives 0 and the check passes.
            if (current - (myPopWin?.mLastDismissTime ?: 0L) > 300) {
                myPopWin?.show(mBaseView)
            }
        }
    }

    private fun initPopWin() {
        binding = PpwAuthorstateBinding.inflate(LayoutInflater.from(mContext))
        val size = ScreenUtil.unDisplayViewSize(binding!!.root)
        // The width is fixed at 500 px whatever was measured, and the height keeps the measured
        // value.
        size[0] = 500
        val viewPos = IntArray(2)
        //获取指定控件在屏幕中的坐标
        var mPopWinX = 0
        var mPopWinY = 0
        mBaseView?.getLocationInWindow(viewPos)
        if (mBaseView != null) {
            // Centres the popup under the base view, 20 px below its bottom edge: a base at x 400
            // with width 200 gives 400 + 100 - 250 = 250. Without a base view, both coordinates
            // stay 0.
            mPopWinX = viewPos[0] + mBaseView.width / 2 - size[0] / 2
            mPopWinY = viewPos[1] + mBaseView.height + 20
        }
        myPopWin = MyPopupWindow(binding!!.root, size[0], size[1], true, mPopWinX, mPopWinY)
    }

    //弹窗显示时，按授权结果更新线缆和爬行器的状态图标
    fun setAuthorState(cableIp: String, crawlerIp: Int) {
        if (myPopWin != null && myPopWin!!.isShowing) {
            if (binding != null) {
                binding!!.imgCableConnectState.setImageResource(if (AppUtils.checkIpAuthor(cableIp)) R.drawable.icon_set_master_device_active_all_mode else R.drawable.icon_set_master_device_inactive_mode)
            }
            if (binding != null) {

                binding!!.imgCrawlerConnectState.setImageResource(if (AppUtils.checkIpAuthor(crawlerIp)) R.drawable.icon_set_master_device_active_all_mode else R.drawable.icon_set_master_device_inactive_mode)
            }
        }
    }

}
