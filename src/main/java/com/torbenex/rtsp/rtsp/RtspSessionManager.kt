/*
 * Owns one native RTSP session handle for a channel and forwards its callbacks to a Listener.
 * Every callback carries the handle it came from and is ignored unless it matches the active
 * handle, so events from a stopped or replaced session never reach the listener. start creates and
 * starts a session, stop tears it down, and restart swaps in a fresh session. An atomic flag makes
 * any restart that overlaps another return false.
 */
package com.torbenex.rtsp.rtsp

import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.RtspNativeBridge
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

class RtspSessionManager(
    private val channelId: String,
    private val url: String,
    private val transport: RtspNativeBridge.Transport,
    private val listener: Listener
) : RtspNativeBridge.Callback {
    interface Listener {
        @Throws(IOException::class)
        fun onRtspFrame(handle: Long, data: ByteArray, ptsUs: Long, keyFrame: Boolean, h265: Boolean)
        fun onRtspSessionRestarted(reason: String)
        fun onRtspState(code: Int, message: String)
        fun onRtspStreamInfo(width: Int, height: Int, bitrateKbps: Int, fps: Float)
    }

    @Volatile
    private var handle: Long = 0L

    /**
     * True while a restart is in progress, or after the session reports a non-zero state code.
     */
    @Volatile
    var interrupted = false
        private set

    @Volatile
    private var startedAtMs: Long = 0L

    private val restarting = AtomicBoolean(false)

    val activeHandle: Long
        get() = handle

    val startedRealtimeMs: Long
        get() = startedAtMs

    fun start() {
        if (handle != 0L) return
        val nextHandle = RtspNativeBridge.create(url, transport, this)
        if (nextHandle == 0L) error("RTSP create returned an invalid handle")
        // The handle is published before the native start so that callbacks fired during start
        // pass the handle check.
        handle = nextHandle
        startedAtMs = SystemClock.elapsedRealtime()
        interrupted = false
        try {
            RtspNativeBridge.start(nextHandle)
            Log.i(TAG, "[$channelId] rtsp.start handle=$nextHandle transport=$transport")
        } catch (error: Throwable) {
            handle = 0L
            interrupted = false
            runCatching { RtspNativeBridge.stop(nextHandle) }
            throw error
        }
    }

    fun stop() {
        val oldHandle = handle
        // Cleared before stopping so that callbacks still arriving from the old session are
        // dropped.
        handle = 0L
        interrupted = false
        if (oldHandle != 0L) {
            RtspNativeBridge.stop(oldHandle)
            Log.i(TAG, "[$channelId] rtsp.stop handle=$oldHandle")
        }
    }

    fun restart(reason: String): Boolean {
        if (!restarting.compareAndSet(false, true)) return false
        return try {
            val oldHandle = handle
            handle = 0L
            interrupted = true
            // A failure to stop the old session is logged and does not prevent creating the new
            // one.
            if (oldHandle != 0L) runCatching { RtspNativeBridge.stop(oldHandle) }
                .onFailure { failure ->
                    Log.w(TAG, "[$channelId] rtsp.stop during restart failed handle=$oldHandle", failure)
                }

            val nextHandle = RtspNativeBridge.create(url, transport, this)
            if (nextHandle == 0L) error("RTSP create returned an invalid handle")
            handle = nextHandle
            startedAtMs = SystemClock.elapsedRealtime()
            interrupted = false
            RtspNativeBridge.start(nextHandle)
            listener.onRtspSessionRestarted(reason)
            Log.w(TAG, "[$channelId] rtsp.restart old=$oldHandle new=$nextHandle reason=$reason")
            true
        } catch (error: Throwable) {
            Log.e(TAG, "[$channelId] rtsp.restart failed reason=$reason", error)
            val failedHandle = handle
            handle = 0L
            if (failedHandle != 0L) runCatching { RtspNativeBridge.stop(failedHandle) }
            false
        } finally {
            restarting.set(false)
        }
    }

    @Throws(IOException::class)
    override fun onFrame(
        handle: Long,
        data: ByteArray,
        ptsUs: Long,
        keyFrame: Boolean,
        h265: Boolean
    ) {
        // Frames from any handle other than the active one are logged and dropped; an IOException
        // thrown by the listener propagates to the caller.
        if (handle != this.handle) {
            Log.i(TAG, "[$channelId] rtsp.drop stale frame handle=$handle active=${this.handle}")
            return
        }
        listener.onRtspFrame(handle, data, ptsUs, keyFrame, h265)
    }

    override fun onState(handle: Long, code: Int, message: String) {
        if (handle != this.handle) return
        // Code 0 clears interrupted; any other code sets it.
        interrupted = code != 0
        listener.onRtspState(code, message)
    }

    override fun onStreamInfo(handle: Long, width: Int, height: Int, bitrateKbps: Int, fps: Float) {
        if (handle != this.handle) return
        listener.onRtspStreamInfo(width, height, bitrateKbps, fps)
    }

    companion object {
        private const val TAG = "RtspSessionManager"
    }
}
