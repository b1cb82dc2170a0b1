/*
 * Shows a popup beside a base view with two buttons that zoom the camera for as long as they are
 * held. The first showPopWin creates the popup and its touch listeners. Later calls switch it
 * between dismissed and shown, with a 300 ms guard after a dismissal. Each press starts a zoom
 * through the AllCameraControl singleton, and the release stops it.
 */
package com.alratia.robot.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentManager
import com.alratia.T100.control.AllCameraControl
import com.alratia.databinding.PpwZoomControlBinding
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.ScreenUtil

class PpwBtnZoom(
    private val mContext: Context?,
    private val mBaseView: View?,
    private val mFragmentManager: FragmentManager?
) {

    private var binding: PpwZoomControlBinding? = null
    private var myPopWin: MyPopupWindow? = null

    fun showPopWin() {
        if (myPopWin == null) {
            initPopWin()
        }
        if (myPopWin != null && myPopWin!!.isShowing) {
            myPopWin!!.dismiss()
        } else {
            val current = System.currentTimeMillis()
            if (current - (myPopWin?.mLastDismissTime ?: 0L) > 300) {
                myPopWin?.show(mBaseView)
            }
        }
    }

    private fun initPopWin() {
        binding = PpwZoomControlBinding.inflate(LayoutInflater.from(mContext))
        initPopwinSizeAndObj()
        //按住按钮时变焦，松开时停止

        if (binding != null) {
            // A press calls zoomFar(true) and a release calls zoomFar(false), and other actions
            // such as moves are ignored. Returning false leaves the event unconsumed, so the
            // view's own touch handling also runs. ACTION_UP reaches this listener only if that
            // handling takes the gesture on ACTION_DOWN.
            binding!!.img2btnClickTop.setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    AllCameraControl.getInstance().zoomFar(true)
                } else if (event?.action == MotionEvent.ACTION_UP) {
                    AllCameraControl.getInstance().zoomFar(false)
                }
                false
            }
        }

        if (binding != null) {
            binding!!.img2btnClickBottom.setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    AllCameraControl.getInstance().zoomNear(true)
                } else if (event?.action == MotionEvent.ACTION_UP) {
                    AllCameraControl.getInstance().zoomNear(false)
                }
                false
            }
        }


    }


    private fun initPopwinSizeAndObj() {
        val size: IntArray = ScreenUtil.unDisplayViewSize2(binding!!.root)
        //获取指定控件在屏幕中的坐标
        val viewPos = IntArray(2)
        var mPopWinX = 0
        var mPopWinY = 0
        mBaseView?.getLocationInWindow(viewPos)
        if (mBaseView != null) {
            // Places the popup 10 px right of the base view and centres it vertically on the base
            // view: a base at y 300 with height 100 and a 60 px popup gives 300 + 50 - 30 = 320.
            mPopWinX = viewPos[0] + mBaseView.width + 10
            mPopWinY = viewPos[1] + mBaseView.height / 2 - size[1] / 2
        }
        myPopWin = MyPopupWindow(binding!!.root, size[0], size[1], true, mPopWinX, mPopWinY)
    }
}
