/*
 * Fans each encoded frame out to three groups of receivers: epoch-stamped frame sinks, raw
 * listeners, and watermarked raw listeners that receive frames only while the watermarked flag is
 * on. Every dispatched frame first goes into a bounded GOP cache, which gopSnapshot and
 * seedWatermarkPusher read so that a late consumer can be given frames from the latest keyframe
 * on. The receiver lists are copy-on-write, so adding or removing can happen while dispatch
 * iterates over them. A failure in one receiver during dispatch is logged and does not stop
 * delivery to the rest.
 */
package com.torbenex.rtsp.core

import android.util.Log
import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.RawStreamListener
import com.torbenex.rtsp.SourceInterruptionListener
import com.torbenex.rtsp.WatermarkRtspPusher
import com.torbenex.rtsp.decoder.EpochFrame
import com.torbenex.rtsp.decoder.FrameEpoch
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

class FrameDistributor(
    private val channelId: String,
    private val frameEpoch: FrameEpoch,
) {
    fun interface FrameSink {
        @Throws(IOException::class)
        fun onFrame(frame: EpochFrame)
    }

    private val sinks = CopyOnWriteArrayList<FrameSink>()
    private val rawListeners = CopyOnWriteArrayList<RawStreamListener>()
    private val watermarkedRawListeners = CopyOnWriteArrayList<RawStreamListener>()
    private val gopCache = GopFrameCache(MAX_GOP_CACHE)
    @Volatile
    private var watermarkedRawRunning = false

    fun addSink(sink: FrameSink) {
        // Sinks are deduplicated; the raw listener lists are not, so adding the same listener
        // twice delivers every frame to it twice.
        if (!sinks.contains(sink)) sinks.add(sink)
    }

    fun removeSink(sink: FrameSink) {
        sinks.remove(sink)
    }

    fun addRawListener(listener: RawStreamListener) {
        rawListeners.add(listener)
    }

    fun removeRawListener(listener: RawStreamListener) {
        rawListeners.remove(listener)
    }

    fun addWatermarkedRawListener(listener: RawStreamListener) {
        watermarkedRawListeners.add(listener)
    }

    fun removeWatermarkedRawListener(listener: RawStreamListener) {
        watermarkedRawListeners.remove(listener)
        // Removing the last watermarked listener also clears the flag, so a newly added one gets
        // nothing until startWatermarkedRawCallback is called again.
        if (watermarkedRawListeners.isEmpty()) {
            watermarkedRawRunning = false
        }
    }

    fun startWatermarkedRawCallback() {
        watermarkedRawRunning = true
    }

    fun stopWatermarkedRawCallback() {
        watermarkedRawRunning = false
    }

    fun isWatermarkedRawCallbackRunning(): Boolean = watermarkedRawRunning

    fun dispatch(frame: EncodedVideoFrame) {
        // The frame is cached before stamping; sinks get the stamped copy, while both raw listener
        // groups get the original frame.
        updateGopCache(frame)
        val stampedFrame = frameEpoch.stamp(frame)
        sinks.forEach { sink ->
            runCatching { sink.onFrame(stampedFrame) }
                .onFailure { Log.w(TAG, "[$channelId] frame sink failed: ${it.message}", it) }
        }
        rawListeners.forEach { listener ->
            runCatching { listener.onRawFrame(channelId, frame) }
                .onFailure { Log.w(TAG, "[$channelId] raw listener failed: ${it.message}", it) }
        }
        if (watermarkedRawRunning) {
            watermarkedRawListeners.forEach { listener ->
                runCatching { listener.onRawFrame(channelId, frame) }
                    .onFailure { Log.w(TAG, "[$channelId] watermarked raw listener failed: ${it.message}", it) }
            }
        }
    }

    fun notifyInterrupted(reason: String) {
        rawListeners.forEach { listener ->
            if (listener is SourceInterruptionListener) {
                listener.onSourceInterrupted(channelId, reason)
            }
        }
    }

    fun seedWatermarkPusher(pusher: WatermarkRtspPusher, label: String) {
        val frames = gopSnapshot()
        // The pusher is seeded only when the snapshot contains at least one frame flagged or
        // detected as a keyframe.
        if (frames.isEmpty() || frames.none { it.keyFrame || it.hasKeyFrameNal }) {
            Log.w(TAG, "[$channelId] $label pusher has no cached keyframe")
            return
        }

        val seeded = pusher.seedFrames(frames)
        Log.i(TAG, "[$channelId] seeded $label pusher with $seeded frames")
    }

    fun gopSnapshot(): List<EncodedVideoFrame> = gopCache.snapshot()

    fun clear() {
        // This also drops the remembered parameter sets, so a synthetic config frame cannot be
        // built until they are seen again.
        gopCache.clear()
    }

    private fun updateGopCache(frame: EncodedVideoFrame) {
        gopCache.offer(frame)
    }

    companion object {
        private const val TAG = "FrameDistributor"
        private const val MAX_GOP_CACHE = 60
    }
}
