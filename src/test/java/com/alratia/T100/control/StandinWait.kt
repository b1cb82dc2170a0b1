package com.alratia.T100.control

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Polls [cond] while the paused main looper runs posted values and SystemClock moves on. */
internal fun waitFor(what: String, timeoutMs: Long = 12_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (cond()) return
        Thread.sleep(50)
    }
    fail("timed out waiting for $what")
}
