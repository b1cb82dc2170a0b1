package com.alratia.robot.utils.camera

import com.alratia.robot.ConstantEnum.DevArgConstant
import com.alratia.robot.model.CameraInfoLiveData

/** RTSP addresses and names of the PTZ (front) and back cameras. */
object CameraPlayUtil {
    private val PTZ_CAMERA_IP = DevArgConstant.host("172.169.10.65")
    private val BACK_CAMERA_IP = DevArgConstant.host("172.169.10.88")
    private const val RTSP_PORT = 554

    /** The PTZ camera's stream address; null while its kind is unknown (-1). */
    @JvmStatic
    @JvmOverloads
    fun getPtzRtspUrl(cameraKind: Int = CameraInfoLiveData.getInstance().value?.typeNum ?: -1): String? =
        if (cameraKind < 0) null else "rtsp://$PTZ_CAMERA_IP:$RTSP_PORT/live"

    /** The CameraKindEmun constant name of [cameraKind] ("C_HK" ...), or null. */
    @JvmStatic
    fun getPtzName(cameraKind: Int): String? =
        CameraKindEmun::class.java.fields.firstOrNull { it.type == Int::class.javaPrimitiveType && it.getInt(null) == cameraKind }?.name

    val backCameraRtspAddr: String
        get() = "rtsp://$BACK_CAMERA_IP:$RTSP_PORT/live"
}
