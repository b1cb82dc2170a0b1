/*
 * Gates incoming encoded video until a key frame arrives, then passes frames through a bounded
 * queue. While waiting for sync, frames that carry only codec configuration are held, and non-key
 * frames are counted as dropped. The first key frame ends the wait and gets the held configuration
 * prepended if it lacks its own. resync and clear restore the waiting state, and clear also counts
 * queued frames as dropped.
 */
package com.torbenex.rtsp.rtsp

import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.VideoCodec
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicLong

class JitterBuffer(
    private val maxDepth: Int = 2,
    private val aggressiveDrop: Boolean = true
) {
    private val queue = ArrayDeque<EncodedVideoFrame>(maxDepth.coerceAtLeast(1))
    private val pendingCodecConfig = ArrayDeque<EncodedVideoFrame>(MAX_PENDING_CONFIG_FRAMES)
    private val dropped = AtomicLong(0)
    private var pendingConfigCodec: VideoCodec? = null

    /**
     * Starts true so the first frame returned is a key frame or one carrying a key-frame NAL.
     */
    private var waitingForSync = true

    val droppedFrames: Long
        get() = dropped.get()

    @Synchronized
    @Throws(IOException::class)
    fun push(frame: EncodedVideoFrame): EncodedVideoFrame? {
        if (waitingForSync) {
            when {
                frame.hasCodecConfig && !frame.hasVideoSlice -> {
                    rememberCodecConfig(frame)
                    return null
                }
                frame.keyFrame || frame.hasKeyFrameNal -> Unit
                else -> {
                    dropped.incrementAndGet()
                    return null
                }
            }
            waitingForSync = false
            queue.clear()
            val syncFrame = withPendingCodecConfig(frame)
            if (aggressiveDrop) {
                dropped.addAndGet(queue.size.toLong())
                queue.clear()
                queue.offerLast(syncFrame)
                return queue.pollLast()
            }
            // A maxDepth of zero or less is treated as one; the oldest frames are evicted and
            // counted as dropped.
            while (queue.size >= maxDepth.coerceAtLeast(1)) {
                queue.pollFirst()
                dropped.incrementAndGet()
            }
            queue.offerLast(syncFrame)
            return queue.pollFirst()
        }
        // Aggressive mode discards anything still queued and returns the newest frame at once.
        if (aggressiveDrop) {
            dropped.addAndGet(queue.size.toLong())
            queue.clear()
            queue.offerLast(frame)
            return queue.pollLast()
        }

        while (queue.size >= maxDepth.coerceAtLeast(1)) {
            queue.pollFirst()
            dropped.incrementAndGet()
        }
        queue.offerLast(frame)
        return queue.pollFirst()
    }

    @Synchronized
    fun resync() {
        queue.clear()
        pendingCodecConfig.clear()
        pendingConfigCodec = null
        waitingForSync = true
    }

    @Synchronized
    fun clear() {
        dropped.addAndGet(queue.size.toLong())
        queue.clear()
        pendingCodecConfig.clear()
        pendingConfigCodec = null
        waitingForSync = true
    }

    private fun rememberCodecConfig(frame: EncodedVideoFrame) {
        // A codec change discards configuration gathered for the previous codec; at most the
        // newest eight frames are kept.
        if (pendingConfigCodec != frame.codec) {
            pendingCodecConfig.clear()
            pendingConfigCodec = frame.codec
        }
        while (pendingCodecConfig.size >= MAX_PENDING_CONFIG_FRAMES) {
            pendingCodecConfig.pollFirst()
        }
        pendingCodecConfig.offerLast(frame)
    }

    private fun withPendingCodecConfig(frame: EncodedVideoFrame): EncodedVideoFrame {
        // If the frame already carries the required configuration, or nothing is held, it goes out
        // unchanged and the held frames are discarded.
        if (frame.hasRequiredCodecConfig || pendingCodecConfig.isEmpty()) {
            pendingCodecConfig.clear()
            pendingConfigCodec = null
            return frame
        }
        val configs = pendingCodecConfig
            .filter { it.codec == frame.codec && it.hasCodecConfig }
        pendingCodecConfig.clear()
        pendingConfigCodec = null
        if (configs.isEmpty()) return frame
        // Held configs of the same codec are concatenated in arrival order ahead of the frame
        // data. For example, 20-byte and 8-byte configs before a 5000-byte key frame give one
        // 5028-byte frame marked as a key frame.
        val output = ByteArrayOutputStream(configs.sumOf { it.data.size } + frame.data.size)
        configs.forEach { output.write(it.data) }
        output.write(frame.data)
        return frame.copy(data = output.toByteArray(), keyFrame = true)
    }

    companion object {
        private const val MAX_PENDING_CONFIG_FRAMES = 8
    }
}
