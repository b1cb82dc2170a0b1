/*
 * Keeps at most one RtspChannel per id in a concurrent map, starting each channel when it is added
 * and stopping it on removal or on stopAll.
 */
package com.torbenex.rtsp

import android.view.Surface
import java.util.concurrent.ConcurrentHashMap

class MultiRtspManager {
    private val channels = ConcurrentHashMap<String, RtspChannel>()

    @Throws(InterruptedException::class)
    fun addChannel(
        id: String,
        url: String,
        surface: Surface,
        transport: RtspNativeBridge.Transport = RtspNativeBridge.Transport.TCP,
        defaultCodec: VideoCodec = VideoCodec.H264,
    ): RtspChannel {
        // Stops any channel already under this id before its replacement is built.
        removeChannel(id)
        val channel = RtspChannel(id, url, surface, transport, defaultCodec)
        // The channel is registered before start, so removeChannel or stopAll can still reach it
        // if start throws.
        channels[id] = channel
        channel.start()
        return channel
    }

    fun removeChannel(id: String) {
        channels.remove(id)?.stop()
    }

    fun stopAll() {
        channels.values.forEach { it.stop() }
        channels.clear()
    }
}
