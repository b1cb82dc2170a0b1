/*
 * Shows a popup to the left of a base view for choosing the camera play mode, full screen or
 * camera-in-camera, and in camera-in-camera mode the front or rear camera. The play mode is saved
 * through HmxAbroadSharepreferenceUtil and the camera in the static
 * HmxConstant.mCurMainCameraInCamCamModel, and each choice restyles its buttons. Full-screen mode
 * hides the camera buttons, so the popup's size depends on the mode. For that reason the size and
 * position are recomputed after every mode change and before every show.
 */
package com.alratia.robot.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import com.alratia.R
import com.alratia.databinding.PpwCameraModelBinding
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.HmxEmun
import com.alratia.robot.utils.ScreenUtil

class PpwCameraModelChoose(
    private val mContext: Context?,
    private val mBaseView: View?,
    private val mFragmentManager: FragmentManager?
) {
    private var binding: PpwCameraModelBinding? = null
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
                // Re-measures and repositions the popup before each show, because the content size
                // depends on the mode and the base view may have moved.
                initPopwinSizeAndObj()
                myPopWin?.show(mBaseView)
            }
        }
    }

    private fun initPopWin() {
        binding = PpwCameraModelBinding.inflate(LayoutInflater.from(mContext))

        //处理按键点击
        binding!!.img2btnFullScreenModel.setOnClickListener { chooseFullScreenModel() }
        binding!!.img2btnCamInCamModel.setOnClickListener { chooseCamInCamModel() }
        binding!!.img2btnCamFront.setOnClickListener { chooseCamFront() }
        binding!!.img2btnCamRear.setOnClickListener { chooseCamBack() }

        //处理按键的当前选中状态
        if (HmxConstant.mCurMainCameraInCamCamModel == HmxEmun.KEY_CAMERA_CHOOSE_FRONT) {
            chooseCamFront()
        } else if (HmxConstant.mCurMainCameraInCamCamModel == HmxEmun.KEY_CAMERA_CHOOSE_BACK) {
            chooseCamBack()
        }
        // The mode is applied after the camera so that full-screen mode can hide the camera
        // buttons. Here myPopWin is still null, so the choose calls skip resizing, and the call
        // below creates the popup at its final size.
        if (HmxAbroadSharepreferenceUtil.getCameraPlaymodelChoose() == HmxEmun.KEY_CAMERA_PLAYMODEL_FULLSCREEN) {
            chooseFullScreenModel()
        } else if (HmxAbroadSharepreferenceUtil.getCameraPlaymodelChoose() == HmxEmun.KEY_CAMERA_PLAYMODEL_CAM_IN_CAM) {
            chooseCamInCamModel()
        }


        initPopwinSizeAndObj()


    }

    private fun chooseCamBack() {
        if (binding != null) {
            binding!!.img2btnCamRear.setBackgroundResource(R.drawable.btn_cam_back_choose)
        }
        if (binding != null) {
            binding!!.img2btnCamFront.setBackgroundResource(R.drawable.btn_cam_front_unchoose)
        }
        HmxConstant.mCurMainCameraInCamCamModel = HmxEmun.KEY_CAMERA_CHOOSE_BACK
    }

    private fun chooseCamFront() {
        if (binding != null) {
            binding!!.img2btnCamRear.setBackgroundResource(R.drawable.btn_cam_back_unchoose)
        }
        if (binding != null) {
            binding!!.img2btnCamFront.setBackgroundResource(R.drawable.btn_cam_front_choose)
        }
        HmxConstant.mCurMainCameraInCamCamModel = HmxEmun.KEY_CAMERA_CHOOSE_FRONT
    }

    private fun initPopwinSizeAndObj() {
        val size: IntArray = ScreenUtil.unDisplayViewSize2(binding!!.root)
        //获取指定控件在屏幕中的坐标
        val viewPos = IntArray(2)
        var mPopWinX = 0
        var mPopWinY = 0
        mBaseView?.getLocationInWindow(viewPos)
        if (mBaseView != null) {
            // Places the popup 10 px left of the base view and centres it vertically on the base
            // view: a base at x 600 with a 200 px popup gives 600 - 10 - 200 = 390.
            mPopWinX = viewPos[0] - 10 - size[0]
            mPopWinY = viewPos[1] + mBaseView.height / 2 - size[1] / 2
        }
        // The first call builds the popup, and later calls keep the same window and only update
        // its size and position.
        if (myPopWin == null) {
            myPopWin = MyPopupWindow(binding!!.root, size[0], size[1], true, mPopWinX, mPopWinY)
        } else {
            myPopWin!!.updateSizeAndPosition(size[0], size[1], mPopWinX, mPopWinY)
        }
    }

    private fun chooseCamInCamModel() {
        if (binding != null) {
            binding!!.img2btnCamInCamModel.setBackgroundResource(R.drawable.icon_cam_cam_choose)
        }
        if (binding != null) {
            binding!!.img2btnFullScreenModel.setBackgroundResource(R.drawable.btn_fullscreen_unchoose)
        }
        if (binding != null) {
            binding!!.img2btnCamFront.visibility = View.VISIBLE
        }
        if (binding != null) {
            binding!!.img2btnCamRear.visibility = View.VISIBLE
        }

        HmxAbroadSharepreferenceUtil.setCameraPlaymodelChoose(HmxEmun.KEY_CAMERA_PLAYMODEL_CAM_IN_CAM)

        if (myPopWin != null) {
            initPopwinSizeAndObj()
        }
    }

    private fun chooseFullScreenModel() {
        if (binding != null) {
            binding!!.img2btnCamInCamModel.setBackgroundResource(R.drawable.btn_cam_cam_unchoose)
        }
        if (binding != null) {
            binding!!.img2btnFullScreenModel.setBackgroundResource(R.drawable.btn_fullscreen_choose)
        }
        if (binding != null) {
            // GONE rather than INVISIBLE means the camera buttons take no space when the popup is
            // next measured in initPopwinSizeAndObj.
            binding!!.img2btnCamFront.visibility = View.GONE
        }
        if (binding != null) {
            binding!!.img2btnCamRear.visibility = View.GONE
        }
        HmxAbroadSharepreferenceUtil.setCameraPlaymodelChoose(HmxEmun.KEY_CAMERA_PLAYMODEL_FULLSCREEN)
        if (myPopWin != null) {
            initPopwinSizeAndObj()
        }
    }
}
