/*
 * Declares the operations a video decoder exposes: start, queue encoded frames, drain outputs,
 * check for an output stall, rebind the surface, flush and stop. It also exposes read-only warmup,
 * render and stall state.
 */
package com.torbenex.rtsp.decoder

import android.view.Surface
import com.torbenex.rtsp.DecoderEngine
import com.torbenex.rtsp.EncodedVideoFrame

interface DecoderController {
    val activeDecoderName: String?
    val activeEngine: DecoderEngine?
    val outputWarmingUp: Boolean
    val firstTrustedFrameRendered: Boolean
    val outputNoBufferMs: Long
    val queuedInputsDuringWarmup: Int
    val warmupDroppedFrames: Long
    val renderedFrames: Long
    val lastRenderedAtMs: Long
    @Throws(InterruptedException::class)
    fun start(width: Int, height: Int, fps: Float, isCancelled: () -> Boolean = { false })
    /**
     * timeoutUs defaults to 5,000 microseconds, and maxOutputs on drain defaults to four.
     */
    fun queue(frame: EncodedVideoFrame, timeoutUs: Long = 5_000L): DecoderQueueResult
    fun drain(maxOutputs: Int = 4): Int
    fun checkDecoderOutputStalled(): Boolean
    val decoderOutputStalled: Boolean
    fun rebindSurface(newSurface: Surface): Boolean
    fun flush()
    fun stop(reason: String)
}
