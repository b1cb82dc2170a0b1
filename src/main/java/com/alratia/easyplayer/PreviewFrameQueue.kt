/*
 * Counts preview frames waiting to be rendered without storing them: producers offer, and the
 * consumer takes one at a time. take never lowers the count below zero, while clear drops all
 * pending frames.
 */
package com.alratia.easyplayer

import java.util.concurrent.atomic.AtomicInteger

/**
 * 预览待渲染帧计数：[offer] 递增，[take] 在计数为正时原子递减。
 */
class PreviewFrameQueue {
    private val pendingFrames = AtomicInteger(0)

    val pendingCount: Int
        get() = pendingFrames.get()

    fun offer() {
        pendingFrames.incrementAndGet()
    }

    /**
     * The CAS loop retries if another thread changes the count between the read and the update; it
     * returns false when nothing is pending.
     */
    fun take(): Boolean {
        while (true) {
            val current = pendingFrames.get()
            if (current <= 0) return false
            if (pendingFrames.compareAndSet(current, current - 1)) return true
        }
    }

    fun clear() {
        pendingFrames.set(0)
    }
}
