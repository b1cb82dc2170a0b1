package com.torbenex.rtsp.decoder

import android.util.Log
import com.torbenex.rtsp.EncodedVideoFrame
import java.util.concurrent.atomic.AtomicLong

/**
 * Stamps frames with the current epoch so that frames stamped before an
 * [advance] can be recognized as stale.
 */
class FrameEpoch(private val tag: String = "FrameEpoch") {
    /**
     * Starts at 1 and only grows, so a frame stamped before an advance never matches again.
     */
    private val epoch = AtomicLong(1L)

    val current: Long get() = epoch.get()

    fun stamp(frame: EncodedVideoFrame): EpochFrame = EpochFrame(frame, current)

    fun advance(reason: String): Long {
        val next = epoch.incrementAndGet()
        Log.i(tag, "frame.epoch.advance epoch=$next reason=$reason")
        return next
    }

    /**
     * Compares against the epoch at call time; an advance racing a stamp can make a fresh frame
     * stale.
     */
    fun isCurrent(frame: EpochFrame): Boolean = frame.epoch == current
}
