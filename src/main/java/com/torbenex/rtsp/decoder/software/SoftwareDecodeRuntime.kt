/*
 * Extends the shared decoder runtime state with backpressure counters, log timestamps and request
 * flags for software decoding. onClearAll resets all of them, while resetBackpressure leaves the
 * two atomic request flags unchanged.
 */
package com.torbenex.rtsp.decoder.software

import com.torbenex.rtsp.decoder.common.DecoderRuntimeState
import java.util.concurrent.atomic.AtomicBoolean

internal class SoftwareDecodeRuntime(queueCapacity: Int) : DecoderRuntimeState(queueCapacity) {
    var overflowCount = 0
    var lastCatchupLogMs = 0L
    /**
     * Volatile, so a write on one thread is visible to readers on other threads without locking.
     */
    @Volatile
    var dropInputUntilSyncFrame = false
    var deferredSyncDropCount = 0
    var lastDeferredDropLogMs = 0L
    var lastStaleRenderDropLogMs = 0L
    val flushRequested = AtomicBoolean(false)
    val timingResetRequested = AtomicBoolean(false)

    override fun onClearAll() {
        resetBackpressure()
        flushRequested.set(false)
        timingResetRequested.set(false)
    }

    fun resetBackpressure() {
        overflowCount = 0
        lastCatchupLogMs = 0L
        dropInputUntilSyncFrame = false
        deferredSyncDropCount = 0
        lastDeferredDropLogMs = 0L
        lastStaleRenderDropLogMs = 0L
    }
}
