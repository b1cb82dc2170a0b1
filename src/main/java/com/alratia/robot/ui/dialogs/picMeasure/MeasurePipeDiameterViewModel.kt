/*
 * Holds the state of the pipe-diameter measuring screen as LiveData fields: roll and pitch angles,
 * an action code for the main screen, the capture file path, and the result text and picture path
 * of a measurement. It also exposes the video-preview and cable-info LiveData singletons. The
 * companion object holds integer control codes and two mutable values that every instance shares.
 */
package com.alratia.robot.ui.dialogs.picMeasure

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData

class MeasurePipeDiameterViewModel : ViewModel() {
    companion object {
        /**
         * Lives in the companion object, so it is process-wide: every instance reads and writes
         * the same flag, and clearing the ViewModel does not reset it.
         */
        var M_IS_NEED_Measure = false
        /**
         * The control codes run from 0 through 13 with no gaps or repeats, so each one can be
         * matched on its own in a when or switch.
         */
        val key_Ptz_Reset = 0 //重置
        val key_Ptz_Laser_ON = 1 //打开激光器
        val key_Ptz_Laser_OFF = 2 //关闭激光器
        val key_Ptz_ToTop = 3 //球归处于顶部
        val key_Ptz_Stop = 4 //停止
        val key_Ptz_MoveRight = 5 //向右
        val key_Ptz_AutoFocuse = 6 //自动聚焦
        val key_Ptz_MoveLeft = 7 //向左
        val key_Ptz_setSpeedMax = 8 //设置最大转速
        val key_Ptz_setSpeedMid = 9 //设置中速
        val key_Ptz_setSpeedMin = 10 //设置最小速度
        val key_Ptz_setMoveToAngle120 = 11 //指定角度 mPtzRollAngleLiveData
        val key_Ptz_setMoveToAngle240 = 12 //指定角度
        val key_Ptz_setMoveToAngle00 = 13 //指定角度 mPtzRollAngleLiveData

        /**
         * A mutable shared field like the flag above, so a value stored by one screen is still
         * seen after this ViewModel is recreated.
         */
        var mPtzLightBeforeChange = 0 //切换前的 PTZ 亮度
    }

    var mPtzRollAngleLiveData: MutableLiveData<Float> =
        MutableLiveData<Float>() //转动角度 LiveData

    var mPtzPitchAngleLiveData: MutableLiveData<Float> = MutableLiveData<Float>() //俯仰角度LiveData

    var mMainAcActionLiveData: MutableLiveData<Int> = MutableLiveData<Int>() //主界面响应 VIWEModel

    var mMainAcCapturePathLiveData: MutableLiveData<String> =
        MutableLiveData<String>() //截屏文件存放的路径 LiveData

    var mMeasureEndStrLiveData: MutableLiveData<String> =
        MutableLiveData<String>() //测量图片文字结果 LiveData
    var mMeasureEndPicPathLiveData: MutableLiveData<String> =
        MutableLiveData<String>() //测量图片存放的路径 LiveData

    //下介质的监听 liveData
    val videoInfo: VideoPreviewStateLiveData = VideoPreviewStateLiveData.getInstance()

    val cableT1Info: GatorCablelInfoLiveData = GatorCablelInfoLiveData.getInstance()

    /**
     * These values are seeded so that the first observers get a defined value. setValue must run
     * on the main thread. The pitch and both measurement-result fields are not seeded, so their
     * value stays null until something is posted.
     */
    init {
        mPtzRollAngleLiveData.setValue(0f)
        mMainAcActionLiveData.setValue(-1)
        mMainAcCapturePathLiveData.setValue("")
    }
}
