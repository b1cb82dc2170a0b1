/*
 * Holds an immutable snapshot of a defect view's RTSP stream state, camera login, form, captured
 * picture, preview and progress text, starting idle at 1280x720 on the PTZ stream address.
 */
package com.alratia.robot.ui.dialog

import android.graphics.Bitmap
import android.util.Size
import com.alratia.robot.utils.camera.CameraPlayUtil
import com.garnelio.robot.reportlibrary.form.Form

/**
 * Updates go through copy(), so any field not passed keeps its current value.
 */
data class DefectViewState(
    val connectState: RtspStatus = RtspStatus.Idle,
    val rtspSize: Size = Size(1280, 720),
    val uri: String? = CameraPlayUtil.getPtzRtspUrl(),
    val name: String = "admin",
    val password: String = "<CAMERA_PASSWORD>",
    val from: Form? = null,
    val picPath: String? = null,
    val previewBitmap: Bitmap? = null,
    val percent: String = "0",
    val continuousDefectCode: String = ""
)
