/*
 * Caps the rendered frame rate by setting renderFrame to false on frames that arrive before the
 * next render slot. A rate of 0 turns the gate off. Frames with a non-negative PTS are checked
 * against a PTS slot; other frames use an elapsed-realtime slot. Changing the rate or seeing a PTS
 * go backwards clears all timeline state.
 */
package com.torbenex.rtsp.decoder

import android.os.SystemClock
import com.torbenex.rtsp.EncodedVideoFrame

/**
 * Limits rendered video to a maximum frame rate by marking surplus frames as
 * not to be rendered.
 *
 * Frames with a PTS are paced by their PTS while it advances; a non-monotonic
 * PTS resets the timeline. Frames without a PTS are paced by the wall clock.
 */
internal class FrameRenderGate {
    @Volatile
    private var maxFrameRate: Int = 0
    private var frameIntervalUs: Long = 0L
    private var nextRenderAtMs: Long = 0L
    private var nextRenderPtsUs: Long = Long.MIN_VALUE
    private var lastInputPtsUs: Long = Long.MIN_VALUE

    fun setMaxFrameRate(frameRate: Int) {
        val next = frameRate.coerceAtLeast(0)
        if (next == maxFrameRate) return
        maxFrameRate = next
        // Example: 30 fps gives 33,333 µs per frame.
        frameIntervalUs = if (next > 0) 1_000_000L / next.coerceAtLeast(1) else 0L
        resetTimeline()
    }

    fun apply(frame: EncodedVideoFrame): EncodedVideoFrame {
        // Frames already marked not to render pass through without advancing the timeline.
        if (!frame.renderFrame || frameIntervalUs <= 0L) return frame
        return if (shouldRender(frame.ptsUs, frameIntervalUs)) frame else frame.copy(renderFrame = false)
    }

    private fun shouldRender(ptsUs: Long, intervalUs: Long): Boolean {
        return if (ptsUs >= 0L) shouldRenderByPts(ptsUs, intervalUs) else shouldRenderByClock(intervalUs)
    }

    private fun shouldRenderByPts(ptsUs: Long, intervalUs: Long): Boolean {
        if (lastInputPtsUs != Long.MIN_VALUE && ptsUs < lastInputPtsUs) resetTimeline()
        lastInputPtsUs = ptsUs
        val target = nextRenderPtsUs
        if (target == Long.MIN_VALUE) {
            // The first frame always renders and opens the slot one interval later.
            nextRenderPtsUs = ptsUs + intervalUs
            return true
        }
        // The 2 ms tolerance lets a frame slightly before its slot still render.
        val renderableUntil = ptsUs + PTS_TOLERANCE_US
        if (renderableUntil < target) return false
        // Example: with an interval of 33,333, a target of 100,000 and a PTS of 99,000,
        // renderableUntil is 101,000, so the frame renders and the target becomes 133,333. After a
        // long gap, the target skips whole intervals rather than releasing a burst.
        while (nextRenderPtsUs <= renderableUntil) nextRenderPtsUs += intervalUs
        return true
    }

    private fun shouldRenderByClock(intervalUs: Long): Boolean {
        val nowMs = SystemClock.elapsedRealtime()
        // Example: 30 fps gives 33 ms, and the interval is never less than 1 ms.
        val intervalMs = (intervalUs / 1_000L).coerceAtLeast(1L)
        if (nextRenderAtMs <= 0L) {
            nextRenderAtMs = nowMs + intervalMs
            return true
        }
        if (nowMs < nextRenderAtMs) return false
        // The slot advances past now, so a late frame does not make the following frames render
        // back to back.
        while (nextRenderAtMs <= nowMs) nextRenderAtMs += intervalMs
        return true
    }

    private fun resetTimeline() {
        nextRenderPtsUs = Long.MIN_VALUE
        lastInputPtsUs = Long.MIN_VALUE
        nextRenderAtMs = 0L
    }

    companion object {
        private const val PTS_TOLERANCE_US = 2_000L
    }
}
