/*
 * Result of starting a surface-input RTSP stream: its input Surface, path, URL suffix and config.
 */
package com.torbenex.rtsp

import android.view.Surface

data class StartedSurfaceInputRtspStream(
    val inputSurface: Surface,
    val path: String,
    val urlSuffix: String,
    val config: SurfaceInputRtspPushConfig,
)
