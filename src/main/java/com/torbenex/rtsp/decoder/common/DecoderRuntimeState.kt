/*
 * Base decoder state: a bounded queue of encoded frames plus a map from pts to the time each frame
 * was queued, which is used to compute queue age. Frames taken through poll or pollNow keep their
 * map entry until removeQueuedAt or a clear, whereas removeFirstQueuedFrame and the clear methods
 * drop entries themselves. Subclasses hook extra reset work into clearAll through onClearAll.
 */
package com.torbenex.rtsp.decoder.common

import com.torbenex.rtsp.EncodedVideoFrame
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal abstract class DecoderRuntimeState(queueCapacity: Int) {
    private val queue = ArrayBlockingQueue<EncodedVideoFrame>(queueCapacity)
    /**
     * Keyed by ptsUs, so two queued frames with the same pts share one entry.
     */
    private val queuedAtMsByPts = ConcurrentHashMap<Long, Long>()

    var pendingInputFrame: EncodedVideoFrame? = null
    var waitingForSyncFrame = false
    var syncWaitDroppedFrames = 0
    var syncWaitStartMs = 0L

    val queueSize: Int
        get() = queue.size

    val isQueueEmpty: Boolean
        get() = queue.isEmpty()

    /**
     * Non-blocking: returns false when the queue is full and then records no timestamp.
     */
    fun offer(frame: EncodedVideoFrame, queuedAtMs: Long): Boolean {
        val queued = queue.offer(frame)
        if (queued) {
            queuedAtMsByPts[frame.ptsUs] = queuedAtMs
        }
        return queued
    }

    /**
     * Frames added here have no age until putQueuedAtIfAbsent records one, so oldestQueuedAgeMs
     * skips them.
     */
    fun offerWithoutTimestamp(frame: EncodedVideoFrame): Boolean {
        return queue.offer(frame)
    }

    fun poll(timeoutMs: Long): EncodedVideoFrame? {
        return try {
            // An interrupt returns null, the same as a timeout.
            queue.poll(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (_: InterruptedException) {
            null
        }
    }

    fun pollNow(): EncodedVideoFrame? {
        return queue.poll()
    }

    fun clearQueueAndTimestamps() {
        queue.clear()
        queuedAtMsByPts.clear()
    }

    fun clearAll() {
        clearQueueAndTimestamps()
        pendingInputFrame = null
        resetSyncWait()
        onClearAll()
    }

    fun putQueuedAtIfAbsent(ptsUs: Long, queuedAtMs: Long) {
        queuedAtMsByPts.putIfAbsent(ptsUs, queuedAtMs)
    }

    fun removeQueuedAt(ptsUs: Long): Long? {
        return queuedAtMsByPts.remove(ptsUs)
    }

    fun queuedAt(ptsUs: Long): Long? {
        return queuedAtMsByPts[ptsUs]
    }

    fun clearQueuedAt() {
        queuedAtMsByPts.clear()
    }

    fun hasQueuedFrame(predicate: (EncodedVideoFrame) -> Boolean): Boolean {
        if (queue.isEmpty()) {
            return false
        }
        return queue.any(predicate)
    }

    fun removeFirstQueuedFrame(predicate: (EncodedVideoFrame) -> Boolean): EncodedVideoFrame? {
        val iterator = queue.iterator()
        while (iterator.hasNext()) {
            val queued = iterator.next()
            // remove can fail if another thread polled the frame after the iterator saw it; the
            // search then moves on to later frames.
            if (predicate(queued) && queue.remove(queued)) {
                queuedAtMsByPts.remove(queued.ptsUs)
                return queued
            }
        }
        return null
    }

    /**
     * Returns 0 for an empty queue or when no queued frame has a recorded time.
     */
    fun oldestQueuedAgeMs(nowMs: Long): Long {
        var oldestAgeMs = 0L
        queue.forEach { queued ->
            queuedAtMsByPts[queued.ptsUs]?.let { queuedAtMs ->
                oldestAgeMs = max(oldestAgeMs, nowMs - queuedAtMs)
            }
        }
        return oldestAgeMs
    }

    fun resetSyncWait() {
        syncWaitStartMs = 0L
        syncWaitDroppedFrames = 0
    }

    protected open fun onClearAll() {
    }
}
