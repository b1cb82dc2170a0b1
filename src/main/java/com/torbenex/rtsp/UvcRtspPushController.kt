/*
 * Opens a USB UVC camera and pushes its frames as an RTSP stream, by chaining a surface-input push
 * controller with a pluggable camera source. start checks USB permission, stops any previous
 * session, opens the device, starts the surface pusher and then hands its input surface and the
 * open connection to the source. If any of these steps fails, start stops the pusher and closes
 * the connection before rethrowing. stop tears down the source, then the pusher, then the
 * connection. The connection is kept in activeConnection between start and stop.
 */
package com.torbenex.rtsp

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.view.Surface

class UvcRtspPushController(
    context: Context,
    private val surfaceSource: UvcSurfaceSource,
    port: Int = DEFAULT_PORT,
) {
    private val appContext = context.applicationContext
    private val usbManager =
        appContext.getSystemService(Context.USB_SERVICE) as UsbManager
    private val surfacePusher = SurfaceInputRtspPushController(appContext, port)

    private var activeConnection: UsbDeviceConnection? = null

    val isRunning: Boolean
        get() = surfacePusher.isRunning

    fun start(
        config: UvcRtspPushConfig,
        previewSurface: Surface? = null,
    ): StartedUvcRtspStream {
        // The permission check runs before stop(), so a denied device throws a SecurityException
        // and leaves any running stream untouched.
        requireUsbPermission(config.device)
        // Stopping first means at most one device connection is held at a time.
        stop()

        val connection = usbManager.openDevice(config.device)
            ?: error("Unable to open UVC device ${config.device.deviceName}")

        return try {
            val surfaceConfig = SurfaceInputRtspPushConfig(
                width = config.width,
                height = config.height,
                frameRate = config.frameRate,
                bitRate = config.bitRate,
                path = config.path,
                codec = config.codec,
                watermarkEnabled = config.watermarkEnabled,
                watermarkSpec = config.watermarkSpec,
            )
            val startedSurfaceStream = surfacePusher.start(surfaceConfig, previewSurface)
            // The connection is stored before the source opens, so a later stop() closes it.
            activeConnection = connection
            surfaceSource.open(
                device = config.device,
                connection = connection,
                inputSurface = startedSurfaceStream.inputSurface,
                config = config,
            )
            StartedUvcRtspStream(
                path = startedSurfaceStream.path,
                urlSuffix = startedSurfaceStream.urlSuffix,
                config = config,
            )
        } catch (t: Throwable) {
            surfacePusher.stop()
            runCatching { connection.close() }
            throw t
        }
    }

    fun updateWatermarkSpec(spec: WatermarkSpec) {
        surfacePusher.updateWatermarkSpec(spec)
    }

    fun stop() {
        // runCatching keeps a failing source close from skipping the pusher stop and the
        // connection close that follow.
        runCatching { surfaceSource.close() }
        surfacePusher.stop()
        runCatching { activeConnection?.close() }
        activeConnection = null
    }

    private fun requireUsbPermission(device: UsbDevice) {
        if (!usbManager.hasPermission(device)) {
            throw SecurityException("USB permission is required for ${device.deviceName}")
        }
    }

    companion object {
        private const val DEFAULT_PORT = 8554
    }
}
