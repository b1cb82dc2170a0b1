/*
 * Lets at most one notification through per intervalMs window, counted from the last accepted
 * call; reset makes the next call pass.
 */
package org.jalrinix.video

class FrameRestartThrottle(private val intervalMs: Long) {

    @Volatile
    private var lastNotificationAtMs: Long = Long.MIN_VALUE

    init {
        require(intervalMs > 0)
    }

    fun shouldNotify(nowMs: Long): Boolean {
        val last = lastNotificationAtMs
        // Long.MIN_VALUE means nothing has been accepted yet. For example, with interval 1000 and
        // an accepted call at 5000, a call at 5999 is rejected and a call at 6000 is accepted.
        if (last != Long.MIN_VALUE && nowMs - last < intervalMs) return false
        lastNotificationAtMs = nowMs
        return true
    }

    fun reset() {
        lastNotificationAtMs = Long.MIN_VALUE
    }
}
