/*
 * Settings for pushing a surface-input RTSP stream; width and height must be given, while frame
 * rate, bit rate, path, codec and watermark have defaults.
 */
package com.torbenex.rtsp

data class SurfaceInputRtspPushConfig(
    val width: Int,
    val height: Int,
    val frameRate: Int = 25,
    val bitRate: Int = 2_500_000,
    val path: String = "live/surface",
    val codec: VideoCodec = VideoCodec.H264,
    val watermarkEnabled: Boolean = false,
    val watermarkSpec: WatermarkSpec = WatermarkSpec(text = "UVC"),
)
