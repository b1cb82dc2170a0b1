/*
 * Forwards each call unchanged to com.torbenex.nativebridge.RtspNativeBridge, so callers in this
 * package use local Transport and Callback types. create returns a Long handle that start and stop
 * take, while the server functions work by port and stream path.
 */
package com.torbenex.rtsp

object RtspNativeBridge {
    fun create(url: String, transport: Transport, callback: Callback): Long =
        com.torbenex.nativebridge.RtspNativeBridge.create(
            url,
            transport.nativeTransport,
            callback
        )

    fun start(handle: Long) = com.torbenex.nativebridge.RtspNativeBridge.start(handle)
    fun stop(handle: Long) = com.torbenex.nativebridge.RtspNativeBridge.stop(handle)
    fun startServer(port: Int): Boolean =
        com.torbenex.nativebridge.RtspNativeBridge.startServer(port)
    fun stopServer() = com.torbenex.nativebridge.RtspNativeBridge.stopServer()
    fun addStreamPath(path: String, h265: Boolean) =
        com.torbenex.nativebridge.RtspNativeBridge.addStreamPath(path, h265)
    fun removeStreamPath(path: String) =
        com.torbenex.nativebridge.RtspNativeBridge.removeStreamPath(path)
    fun pushFrame(path: String, data: ByteArray, ptsUs: Long, keyFrame: Boolean) =
        com.torbenex.nativebridge.RtspNativeBridge.pushFrame(path, data, ptsUs, keyFrame)

    /**
     * create passes each constant's nativeTransport to the native call.
     */
    enum class Transport(internal val nativeTransport: com.torbenex.nativebridge.RtspNativeBridge.Transport) {
        UDP(com.torbenex.nativebridge.RtspNativeBridge.Transport.UDP),
        TCP(com.torbenex.nativebridge.RtspNativeBridge.Transport.TCP),
        UDP_THEN_TCP(com.torbenex.nativebridge.RtspNativeBridge.Transport.UDP_THEN_TCP)
    }

    /**
     * Callback adds no members; implementing it means implementing the native callback, so an
     * instance can go to create as is.
     */
    interface Callback : com.torbenex.nativebridge.RtspNativeBridge.Callback
}
