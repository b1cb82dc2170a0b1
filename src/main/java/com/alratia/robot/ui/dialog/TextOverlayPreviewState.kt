/*
 * Holds the RTSP connection status and stream size for a text overlay preview.
 */
package com.alratia.robot.ui.dialog

import android.util.Size

data class TextOverlayPreviewState(
    val connectState: RtspStatus = RtspStatus.Idle,
    val rtspSize: Size = Size(1920, 1080),
)
