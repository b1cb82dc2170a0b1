package com.torbenex.rtsp

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.view.Surface

/**
 * Source of UVC camera frames.
 *
 * Implementations should configure the camera to stream into [inputSurface].
 */
interface UvcSurfaceSource {
    /**
     * Called with a live encoder input surface; the controller closes the connection after
     * close().
     */
    fun open(
        device: UsbDevice,
        connection: UsbDeviceConnection,
        inputSurface: Surface,
        config: UvcRtspPushConfig,
    )

    fun close()
}
