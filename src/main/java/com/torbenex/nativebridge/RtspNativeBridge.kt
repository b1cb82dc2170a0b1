/*
 * Bridges Kotlin to a native library that plays RTSP sessions, serves RTSP stream paths and
 * decodes frames onto a Surface, all addressed by Long handles. A session starts with create,
 * which stores a Callback under its handle. Native code then calls the private onNative methods,
 * which look that callback up and catch anything it throws. Before native code hands over a frame,
 * it asks shouldDropNativeFrame, which sheds frames while the Java heap is low. Setup and data
 * calls check RtspPackageGuard first, but teardown calls do not.
 */
package com.torbenex.nativebridge

import android.os.SystemClock
import android.util.Log
import android.view.Surface

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

object RtspNativeBridge {
    private const val TAG = "RtspNativeBridge"
    /**
     * Headroom added on top of a frame's estimated cost in shouldDropNativeFrame.
     */
    private const val FRAME_ALLOCATION_RESERVE_BYTES = 2L * 1024L * 1024L
    /**
     * Below this much free heap, every frame is dropped and a new backoff starts.
     */
    private const val CRITICAL_HEAP_FREE_BYTES = 32L * 1024L * 1024L
    /**
     * At or above this much free heap, any backoff is cleared. Between the two levels, a frame is
     * dropped only during a backoff or when its estimate does not fit.
     */
    private const val RECOVER_HEAP_FREE_BYTES = 48L * 1024L * 1024L
    /**
     * Backoff after a failed heap check. OOM_BACKOFF_MS is used instead when a frame callback runs
     * out of memory.
     */
    private const val MEMORY_PRESSURE_BACKOFF_MS = 1_000L
    private const val OOM_BACKOFF_MS = 2_000L

    /**
     * nativeValue, not the enum order, is the integer that nativeCreateSession receives.
     */
    enum class Transport(val nativeValue: Int) {
        UDP(0),
        TCP(1),
        UDP_THEN_TCP(2),
    }

    /**
     * onFrame may throw, because onNativeFrame catches and logs any Throwable. onStreamInfo
     * defaults to doing nothing.
     */
    interface Callback {
        @Throws(IOException::class)
        fun onFrame(handle: Long, data: ByteArray, ptsUs: Long, keyFrame: Boolean, h265: Boolean)
        fun onState(handle: Long, code: Int, message: String)
        fun onStreamInfo(
            handle: Long,
            width: Int,
            height: Int,
            bitrateKbps: Int,
            fps: Float,
        ) = Unit
    }

    /**
     * Maps each live session handle to its listener. It is concurrent because create and stop
     * change it while callbacks read it.
     */
    private val callbacks = ConcurrentHashMap<Long, Callback>()

    /**
     * Uptime millisecond until which frames are dropped, where 0 means no backoff. It is volatile
     * because the drop check and the frame callback write it.
     */
    @Volatile
    private var nativeFrameDropUntilMs = 0L

    /**
     * Runs once, on first use of the object, so the library is loaded and initialized before any
     * native method below is called.
     */
    init {
        System.loadLibrary("garnelio_player_native")
        nativeInit()
    }

    /**
     * Authorization is checked before the session exists, and a 0 handle fails with
     * IllegalStateException. The callback is stored only after creation, so any event for this
     * handle that arrives earlier finds no entry.
     */
    fun create(url: String, transport: Transport, callback: Callback): Long {
        RtspPackageGuard.ensureAuthorized()
        val handle = nativeCreateSession(url, transport.nativeValue)
        check(handle != 0L) { "Failed to create native RTSP session" }
        callbacks[handle] = callback
        return handle
    }

    fun start(handle: Long) {
        // A 0 handle is ignored, so start or stop after a failed create does nothing.
        if (handle == 0L) return
        RtspPackageGuard.ensureAuthorized()
        nativeStart(handle)
    }

    fun stop(handle: Long) {
        if (handle == 0L) return
        // Removing the callback first stops delivery of events raised while the session shuts
        // down.
        callbacks.remove(handle)
        nativeStop(handle)
    }

    fun startServer(port: Int): Boolean {
        RtspPackageGuard.ensureAuthorized()
        return nativeStartServer(port)
    }

    fun stopServer() {
        nativeStopServer()
    }

    fun addStreamPath(path: String, h265: Boolean) {
        RtspPackageGuard.ensureAuthorized()
        nativeAddStreamPath(path, h265)
    }

    fun removeStreamPath(path: String) {
        nativeRemoveStreamPath(path)
    }

    fun pushFrame(path: String, data: ByteArray, ptsUs: Long, keyFrame: Boolean) {
        RtspPackageGuard.ensureAuthorized()
        nativePushFrame(path, data, ptsUs, keyFrame)
    }

    fun isFfmpegSoftwareDecoderAvailable(): Boolean = nativeIsFfmpegSoftwareDecoderAvailable()

    fun ffmpegSoftwareDecoderName(): String = nativeFfmpegSoftwareDecoderName()

    fun createFfmpegSoftwareDecoder(
        surface: Surface,
        h265: Boolean,
        widthHint: Int,
        heightHint: Int,
        frameRateHint: Float = 0f,
        renderAllFrames: Boolean = false,
        maxThreads: Int = 0,
        externalRenderGate: Boolean = false,
        dropExpiredFrames: Boolean = true,
    ): Long {
        RtspPackageGuard.ensureAuthorized()
        return nativeCreateFfmpegSoftwareDecoder(
            surface,
            h265,
            widthHint,
            heightHint,
            frameRateHint,
            renderAllFrames,
            maxThreads,
            externalRenderGate,
            dropExpiredFrames,
        )
    }

    fun decodeFfmpegSoftwareFrame(
        handle: Long,
        data: ByteArray,
        ptsUs: Long,
        renderFrame: Boolean = true,
    ): Int {
        // Returns -1 for a 0 handle without reaching native code. Otherwise the native result is
        // passed straight through.
        if (handle == 0L) return -1
        RtspPackageGuard.ensureAuthorized()
        return nativeDecodeFfmpegSoftwareFrame(handle, data, ptsUs, renderFrame)
    }

    fun flushFfmpegSoftwareDecoder(handle: Long) {
        if (handle == 0L) return
        nativeFlushFfmpegSoftwareDecoder(handle)
    }

    fun resetFfmpegSoftwareDecoderTiming(handle: Long) {
        if (handle == 0L) return
        nativeResetFfmpegSoftwareDecoderTiming(handle)
    }

    fun releaseFfmpegSoftwareDecoder(handle: Long) {
        if (handle == 0L) return
        nativeReleaseFfmpegSoftwareDecoder(handle)
    }

    // Called from native code.
    private fun onNativeFrame(
        handle: Long,
        data: ByteArray,
        ptsUs: Long,
        keyFrame: Boolean,
        h265: Boolean,
    ) {
        try {
            callbacks[handle]?.onFrame(handle, data, ptsUs, keyFrame, h265)
        } catch (oom: OutOfMemoryError) {
            // Starts a 2 s backoff, so shouldDropNativeFrame drops the frames that follow unless
            // free heap climbs back to 48 MiB.
            enterNativeFrameMemoryBackoff(OOM_BACKOFF_MS)
            Log.e(TAG, "onNativeFrame dropped after OutOfMemoryError, handle=$handle")
        } catch (t: Throwable) {
            Log.e(TAG, "onNativeFrame callback failed for handle=$handle", t)
        }
    }

    // Called from native code.
    private fun onNativeState(handle: Long, code: Int, message: String) {
        try {
            callbacks[handle]?.onState(handle, code, message)
        } catch (t: Throwable) {
            Log.e(TAG, "onNativeState callback failed for handle=$handle", t)
        }
    }

    // Called from native code.
    private fun onNativeStreamInfo(
        handle: Long,
        width: Int,
        height: Int,
        bitrateKbps: Int,
        fps: Float,
    ) {
        try {
            callbacks[handle]?.onStreamInfo(handle, width, height, bitrateKbps, fps)
        } catch (t: Throwable) {
            Log.e(TAG, "onNativeStreamInfo callback failed for handle=$handle", t)
        }
    }

    // Called from native code before a frame is handed to Java; drops frames while the heap is low.
    private fun shouldDropNativeFrame(handle: Long, frameSize: Int, keyFrame: Boolean): Boolean {
        // A 0 handle has no session, so its frame is always dropped.
        if (handle == 0L) return true

        val remainingHeap = remainingHeapBytes()
        val now = SystemClock.uptimeMillis()
        // Enough free heap ends any backoff early, even inside its window.
        if (remainingHeap >= RECOVER_HEAP_FREE_BYTES) {
            nativeFrameDropUntilMs = 0L
            return false
        }
        if (now < nativeFrameDropUntilMs) {
            return true
        }

        // Estimates a frame's cost as 4 times its size for a key frame and 8 times otherwise, so
        // key frames pass more easily, and a negative size counts as 0. For example, with 40 MiB
        // free and no backoff, a 5 MiB non-key frame needs 2 + 40 = 42 MiB and is dropped with a 1
        // s backoff. A 5 MiB key frame needs only 2 + 20 = 22 MiB and passes.
        val requiredBytes = frameSize.toLong().coerceAtLeast(0L) * if (keyFrame) 4L else 8L
        if (
            remainingHeap < CRITICAL_HEAP_FREE_BYTES ||
            remainingHeap < FRAME_ALLOCATION_RESERVE_BYTES + requiredBytes
        ) {
            enterNativeFrameMemoryBackoff(MEMORY_PRESSURE_BACKOFF_MS)
            return true
        }
        return false
    }

    /**
     * Computes the maximum heap minus the memory in use, clamped at 0. For example, a 256 MiB
     * maximum with 200 MiB total and 20 MiB free gives 180 MiB used and 76 MiB remaining.
     */
    private fun remainingHeapBytes(): Long {
        val runtime = Runtime.getRuntime()
        val used = runtime.totalMemory() - runtime.freeMemory()
        return (runtime.maxMemory() - used).coerceAtLeast(0L)
    }

    private fun enterNativeFrameMemoryBackoff(durationMs: Long) {
        // Overwrites any running backoff rather than extending it, so the newest deadline wins.
        nativeFrameDropUntilMs = SystemClock.uptimeMillis() + durationMs
    }

    private external fun nativeInit()
    private external fun nativeCreateSession(url: String, transport: Int): Long
    private external fun nativeStart(handle: Long)
    private external fun nativeStop(handle: Long)
    private external fun nativeStartServer(port: Int): Boolean
    private external fun nativeStopServer()
    private external fun nativeAddStreamPath(path: String, h265: Boolean)
    private external fun nativeRemoveStreamPath(path: String)
    private external fun nativePushFrame(path: String, data: ByteArray, ptsUs: Long, keyFrame: Boolean)
    private external fun nativeSetApplicationPackageName(packageName: String)
    private external fun nativeIsApplicationPackageAuthorized(packageName: String): Boolean
    private external fun nativeIsFfmpegSoftwareDecoderAvailable(): Boolean
    private external fun nativeFfmpegSoftwareDecoderName(): String
    private external fun nativeCreateFfmpegSoftwareDecoder(
        surface: Surface,
        h265: Boolean,
        widthHint: Int,
        heightHint: Int,
        frameRateHint: Float,
        renderAllFrames: Boolean,
        maxThreads: Int,
        externalRenderGate: Boolean,
        dropExpiredFrames: Boolean,
    ): Long
    private external fun nativeDecodeFfmpegSoftwareFrame(
        handle: Long,
        data: ByteArray,
        ptsUs: Long,
        renderFrame: Boolean,
    ): Int
    private external fun nativeFlushFfmpegSoftwareDecoder(handle: Long)
    private external fun nativeResetFfmpegSoftwareDecoderTiming(handle: Long)
    private external fun nativeReleaseFfmpegSoftwareDecoder(handle: Long)

    /**
     * RtspPackageGuard uses this to tell native code which package name to judge.
     */
    internal fun setApplicationPackageName(packageName: String) {
        nativeSetApplicationPackageName(packageName)
    }

    internal fun isApplicationPackageAuthorized(packageName: String): Boolean =
        nativeIsApplicationPackageAuthorized(packageName)
}
