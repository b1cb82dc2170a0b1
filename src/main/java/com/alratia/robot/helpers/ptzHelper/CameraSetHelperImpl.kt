package com.alratia.robot.helpers.ptzHelper

import com.alratia.robot.model.CameraSetInfo

/**
 * 相机图像参数设置接口（读取当前参数、曝光、增益、快门、白平衡、透雾、背光补偿、恢复默认）。
 */
interface CameraSetHelperImpl {
    fun getCameraInfo(): CameraSetInfo?
    fun setCamImgSet()
    fun setExposureMode(mode: Int)
    fun setMaxGain(maxGain: Int)
    fun setShutterSpeed(shutterSpeed: Int)
    fun setWhiteBalance(balance: Int, redOffset: Int, blueOffset: Int)
    fun setThrougFog(fognum: Int)
    fun setbLightCompensation(value: Int)
    fun resetCameraArgs()
}
