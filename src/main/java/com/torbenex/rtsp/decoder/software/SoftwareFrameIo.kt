/*
 * Applies pending flush and timing-reset requests to an FFmpeg decoder and feeds it encoded
 * frames. Request flags, the held input frame and per-timestamp queue times are shared through
 * SoftwareDecodeRuntime. Flags are consumed with getAndSet, so each request is applied at most
 * once.
 */
package com.torbenex.rtsp.decoder.software

import android.os.SystemClock
import android.util.Log

import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.FfmpegNativeDecoder
import com.torbenex.rtsp.decoder.common.DecoderInputResult

internal class SoftwareFrameIo(
    private val runtime: SoftwareDecodeRuntime,
    private val diagTag: String,
) {
    fun handlePendingFlush(
        decoder: FfmpegNativeDecoder?,
        sessionName: String?,
    ): Boolean {
        // Without a decoder the request stays pending for a named session
        // and is dropped only when there is no session.
        if (!runtime.flushRequested.get()) return false
        val currentDecoder = decoder
        if (currentDecoder == null) {
            if (sessionName != null) return false
            runtime.flushRequested.set(false)
            return false
        }
        // If the flag was cleared since the check above, nothing is flushed. A flush drops the
        // held frame and queue times and also cancels a pending timing reset.
        if (!runtime.flushRequested.getAndSet(false)) return false
        runtime.timingResetRequested.set(false)
        runtime.pendingInputFrame = null
        runtime.clearQueuedAt()
        runCatching {
            currentDecoder.flush()
            Log.i(diagTag, "ffmpeg.flush applied decoder=$sessionName")
        }
            .onFailure { error ->
                Log.w(diagTag, "ffmpeg.flush failed decoder=$sessionName: ${error.message}", error)
            }
        // Returns true once the request is consumed, even if the native flush threw.
        return true
    }

    fun handlePendingTimingReset(
        decoder: FfmpegNativeDecoder?,
        sessionName: String?,
    ) {
        // Same pending rule as flush: kept while a named session has no decoder.
        if (!runtime.timingResetRequested.get()) return
        val currentDecoder = decoder
        if (currentDecoder == null) {
            if (sessionName == null) {
                runtime.timingResetRequested.set(false)
            }
            return
        }
        if (!runtime.timingResetRequested.getAndSet(false)) return
        runCatching {
            currentDecoder.resetTiming()
            Log.i(diagTag, "ffmpeg.timingReset applied decoder=$sessionName")
        }
            .onFailure { error ->
                Log.w(diagTag, "ffmpeg.timingReset failed decoder=$sessionName: ${error.message}", error)
            }
    }

    fun decodeFrame(
        decoder: FfmpegNativeDecoder,
        frame: EncodedVideoFrame,
        onRendered: (Long, Int) -> Unit,
    ): DecoderInputResult {
        // Only the first queue time per ptsUs is kept, so a resent frame keeps its original stamp.
        runtime.putQueuedAtIfAbsent(frame.ptsUs, SystemClock.elapsedRealtime())
        val produced = decoder.decode(frame)
        // On a negative result the decoder is flushed, errors from that flush are ignored, and the
        // frame is rejected.
        if (produced < 0) {
            runCatching { decoder.flush() }
            return DecoderInputResult.INVALID
        }
        // With zero output nothing was rendered, so the queue time is discarded instead.
        if (produced > 0) {
            onRendered(frame.ptsUs, produced)
        } else {
            runtime.removeQueuedAt(frame.ptsUs)
        }
        return DecoderInputResult.QUEUED
    }
}
