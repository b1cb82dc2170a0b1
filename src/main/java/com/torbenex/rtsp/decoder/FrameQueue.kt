/*
 * A small, lock-guarded FIFO of epoch-stamped frames that sits between a producer calling offer
 * and a consumer polling with a timeout. Offer never refuses: when the queue is full, the oldest
 * frames are evicted. Evictions, dropUntil removals and clear all add to one atomic drop counter
 * that can be read without the lock.
 */
package com.torbenex.rtsp.decoder

import android.os.SystemClock
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicLong

/**
 * Bounded queue with a drop-oldest policy: when full, the oldest frames are
 * discarded and counted as dropped.
 */
internal class FrameQueue(private val maxSize: Int = 2) {
    /**
     * Capacity is at least one, so maxSize 0 still holds a single frame.
     */
    private val queue = ArrayDeque<EpochFrame>(maxOf(maxSize, 1))
    private val lock = Object()
    private val dropped = AtomicLong(0L)

    val size: Int get() = synchronized(lock) { queue.size }
    val droppedFrames: Long get() = dropped.get()

    fun offer(frame: EpochFrame): Boolean {
        synchronized(lock) {
            // Example: with maxSize 2 and two frames queued, one frame is evicted and counted
            // before the new frame is appended.
            while (queue.size >= maxOf(maxSize, 1)) {
                queue.pollFirst()
                dropped.incrementAndGet()
            }
            queue.offerLast(frame)
            lock.notifyAll()
        }
        return true
    }

    /**
     * Consumer side. Blocks until a frame is available or [timeoutMs] elapses.
     * Returns null on timeout.
     */
    @Throws(InterruptedException::class)
    fun poll(timeoutMs: Long): EpochFrame? {
        // A negative timeout counts as zero, so an empty queue returns null at once.
        val deadline = SystemClock.elapsedRealtime() + timeoutMs.coerceAtLeast(0L)
        synchronized(lock) {
            while (queue.isEmpty()) {
                val remaining = deadline - SystemClock.elapsedRealtime()
                if (remaining <= 0L) return null
                // The loop rechecks emptiness after each wake-up, because clear also notifies and
                // leaves the queue empty.
                lock.wait(remaining)
            }
            return queue.pollFirst()
        }
    }

    /**
     * Removes frames from the head until the first one matching the predicate, then returns how
     * many it removed. Frames behind that match are kept.
     */
    fun dropUntil(predicate: (EpochFrame) -> Boolean): Long {
        synchronized(lock) {
            var count = 0L
            while (queue.isNotEmpty()) {
                val f = queue.peekFirst() ?: break
                if (predicate(f)) break
                queue.pollFirst()
                count++
            }
            if (count > 0L) dropped.addAndGet(count)
            return count
        }
    }

    fun clear() {
        synchronized(lock) {
            // Cleared frames count as dropped, and waiting pollers wake but keep waiting until
            // their deadline.
            dropped.addAndGet(queue.size.toLong())
            queue.clear()
            lock.notifyAll()
        }
    }
}
