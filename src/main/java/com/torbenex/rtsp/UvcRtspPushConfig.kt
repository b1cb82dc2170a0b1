/*
 * Bundles the USB camera device and requested frame size with stream settings, defaulting frame
 * rate, bit rate, path, codec and watermark.
 */
package com.torbenex.rtsp

import android.hardware.usb.UsbDevice

data class UvcRtspPushConfig(
    val device: UsbDevice,
    val width: Int,
    val height: Int,
    val frameRate: Int = 25,
    val bitRate: Int = 2_500_000,
    val path: String = "live/uvc",
    val codec: VideoCodec = VideoCodec.H264,
    val watermarkEnabled: Boolean = false,
    val watermarkSpec: WatermarkSpec = WatermarkSpec("UVC")
)
