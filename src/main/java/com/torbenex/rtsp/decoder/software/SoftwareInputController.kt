/*
 * Gates encoded video frames entering a software decode queue whose state lives in a shared
 * SoftwareDecodeRuntime, giving up frames to keep latency bounded. Incoming frames go through
 * queueFrameWithBackpressure, which drops them, marks them decode-only or queues them. On overflow
 * it first sheds safe non-reference frames, then clears the queue and either restarts at an
 * incoming sync frame that has codec config or enters a drop-until-sync mode. Before decoding, the
 * caller checks a queued frame's age, recorded by pts, with frameWithStaleRenderSuppressed and
 * dropOrRecoverFrameBeforeDecode. Policy and active engine are re-read through providers on each
 * call.
 */
package com.torbenex.rtsp.decoder.software

import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.DecoderEngine
import com.torbenex.rtsp.EncodedVideoFrame
import java.util.concurrent.atomic.AtomicLong

/**
 * Drops are added to the shared droppedFrames counter. diagTag prefixes every warning this class
 * logs.
 */
internal class SoftwareInputController(
    private val runtime: SoftwareDecodeRuntime,
    private val droppedFrames: AtomicLong,
    private val policyProvider: () -> SoftwareDecodePolicy,
    private val isSyncFrame: (EncodedVideoFrame) -> Boolean,
    private val hasCodecConfigForSync: (EncodedVideoFrame) -> Boolean,
    private val activeEngineProvider: () -> DecoderEngine?,
    private val diagTag: String
) {
    /**
     * Nothing is returned; the outcome shows only in runtime state, droppedFrames and logs.
     */
    fun queueFrameWithBackpressure(frame: EncodedVideoFrame, receivedAtMs: Long) {
        val policy = policyProvider()
        // A non-key frame is probed with isSyncFrame only under this pressure; otherwise only its
        // keyFrame flag makes it a sync candidate.
        val atBackpressureThreshold = runtime.waitingForSyncFrame ||
            runtime.dropInputUntilSyncFrame ||
            runtime.queueSize >= policy.queueLimit
        val frameSyncCandidate = frame.keyFrame || (atBackpressureThreshold && isSyncFrame(frame))
        // Only a sync candidate whose codec config is available can serve as a restart point after
        // the queue is flushed.
        val safeRecoveryFrame = frameSyncCandidate && hasCodecConfigForSync(frame)

        // In drop-until-sync mode everything except a recovery frame is discarded, and
        // deferredSyncDropCount tallies those drops for the throttled log.
        if (runtime.dropInputUntilSyncFrame) {
            if (safeRecoveryFrame) {
                resyncAtIncomingSyncFrame(frame, receivedAtMs, reason = "deferred-overflow-idr")
                return
            }
            droppedFrames.incrementAndGet()
            runtime.deferredSyncDropCount += 1
            maybeLogDeferredInputDrop(frame)
            return
        }

        // While waiting for a sync frame outside drop mode, a recovery frame falls through and is
        // queued normally; all other frames are dropped without logging.
        if (runtime.waitingForSyncFrame && !safeRecoveryFrame) {
            droppedFrames.incrementAndGet()
            return
        }

        if (shouldDropSafeNonReferenceBeforeQueue(frame, receivedAtMs)) {
            droppedFrames.incrementAndGet()
            maybeLogSafePreDecodeDrop(frame, runtime.oldestQueuedAgeMs(receivedAtMs), "input")
            return
        }
        // The retry after evicting a queued frame offers the unmarked frame, not this decode-only
        // copy.
        val queuedFrame = frameWithDecodeOnlyIfNeeded(frame, frameSyncCandidate, receivedAtMs)
        // Hitting queueLimit and a refused offer are both treated as overflow.
        if (runtime.queueSize >= policy.queueLimit || !runtime.offer(queuedFrame, receivedAtMs)) {
            if (safeRecoveryFrame) {
                resyncAtIncomingSyncFrame(frame, receivedAtMs, reason = "queue-overflow-idr")
                return
            }
            val oldestAgeMs = runtime.oldestQueuedAgeMs(receivedAtMs)
            runtime.overflowCount += 1
            // The incoming frame itself can be discarded, so nothing queued is touched.
            if (isSafeNonReferenceFrame(frame)) {
                droppedFrames.incrementAndGet()
                Log.w(
                    diagTag,
                    "ffmpeg.drop reason=dropSafeNonRef incomingDropped=1 queued=${runtime.queueSize} " +
                        "pts=${frame.ptsUs} oldestAgeMs=$oldestAgeMs overflowCount=${runtime.overflowCount} " +
                        "flushRequested=false waitingIdr=${runtime.waitingForSyncFrame}"
                )
                return
            }
            val droppedQueued = dropOldestSafeNonReferenceQueuedFrame()
            if (droppedQueued != null && runtime.offer(frame, receivedAtMs)) {
                Log.w(
                    diagTag,
                    "ffmpeg.drop reason=dropQueuedSafeNonRef queuedPts=${droppedQueued.ptsUs} " +
                        "incomingPts=${frame.ptsUs} decodeOnly=0 queued=${runtime.queueSize} " +
                        "oldestAgeMs=$oldestAgeMs overflowCount=${runtime.overflowCount} " +
                        "flushRequested=false waitingIdr=${runtime.waitingForSyncFrame}"
                )
                return
            }
            // Neither the incoming frame nor any queued frame could be shed safely, so the queue
            // is discarded and input waits for the next sync frame.
            deferSyncUntilNextIdrAfterReferenceOverflow(frame, oldestAgeMs)
            return
        }

        // overflowCount resets only once the queue has drained to keepLimit; with queueLimit 8 and
        // keepLimit 4, the count persists while 5 to 7 frames are queued.
        if (runtime.queueSize <= policy.keepLimit) {
            runtime.overflowCount = 0
        }
    }

    /**
     * Turns an aged, rendered non-sync frame into a decode-only copy. With staleRenderAgeMs 200, a
     * frame queued at 1000 and checked at 1250 is 250 ms old and gets renderFrame false. A value
     * of 0 or less disables the check.
     */
    fun frameWithStaleRenderSuppressed(
        isFfmpegSession: Boolean,
        frame: EncodedVideoFrame,
        syncFrame: Boolean
    ): EncodedVideoFrame {
        val policy = policyProvider()
        if (!isFfmpegSession ||
            policy.staleRenderAgeMs <= 0L ||
            !frame.renderFrame ||
            syncFrame ||
            frame.keyFrame
        ) {
            return frame
        }
        // A frame with no recorded queue time is returned unchanged.
        val queuedAt = runtime.queuedAt(frame.ptsUs) ?: return frame
        val ageMs = SystemClock.elapsedRealtime() - queuedAt
        if (ageMs < policy.staleRenderAgeMs) return frame
        maybeLogStaleRenderDrop(frame, ageMs)
        return frame.copy(renderFrame = false)
    }

    /**
     * Returns true when the caller must skip decoding this frame. Safe non-reference frames are
     * dropped once they reach preDecodeSafeDropAgeMs. Aged reference frames trigger a full queue
     * reset only when shouldRecoverReferenceBeforeDecode agrees.
     */
    fun dropOrRecoverFrameBeforeDecode(
        isFfmpegSession: Boolean,
        frame: EncodedVideoFrame,
        syncFrame: Boolean
    ): Boolean {
        if (!isFfmpegSession || syncFrame || frame.keyFrame) return false

        val queuedAt = runtime.queuedAt(frame.ptsUs) ?: return false
        val ageMs = SystemClock.elapsedRealtime() - queuedAt
        val policy = policyProvider()
        if (ageMs < policy.preDecodeSafeDropAgeMs) return false

        if (isSafeNonReferenceFrame(frame)) {
            // Clears the timestamp recorded for this pts, so later age checks no longer find it.
            runtime.removeQueuedAt(frame.ptsUs)
            droppedFrames.incrementAndGet()
            maybeLogSafePreDecodeDrop(frame, ageMs, "queued")
            return true
        }

        if (shouldRecoverReferenceBeforeDecode(ageMs, policy)) {
            runtime.removeQueuedAt(frame.ptsUs)
            deferSyncUntilNextIdrAfterReferenceOverflow(frame, ageMs)
            return true
        }

        return false
    }

    /**
     * Marks a frame decode-only when the queue is deep or its oldest entry is old. Sync frames and
     * frames already not rendered pass through unchanged.
     */
    private fun frameWithDecodeOnlyIfNeeded(
        frame: EncodedVideoFrame,
        isSyncFrame: Boolean,
        receivedAtMs: Long
    ): EncodedVideoFrame {
        val policy = policyProvider()
        if (!policy.decodeOnlyEnabled || isSyncFrame || !frame.renderFrame) return frame

        val oldestAgeMs = runtime.oldestQueuedAgeMs(receivedAtMs)
        val shouldDecodeOnly = runtime.queueSize >= policy.decodeOnlyQueueThreshold ||
            oldestAgeMs >= policy.decodeOnlyQueueAgeMs
        if (!shouldDecodeOnly) return frame

        maybeLogCatchup(frame, oldestAgeMs)
        return frame.copy(renderFrame = false)
    }

    /**
     * Applies only when the FFMPEG engine is active. With a threshold of 6 and 6 frames queued, a
     * safe non-reference frame is dropped before queueing.
     */
    private fun shouldDropSafeNonReferenceBeforeQueue(frame: EncodedVideoFrame, receivedAtMs: Long): Boolean {
        val policy = policyProvider()
        if (activeEngineProvider() != DecoderEngine.FFMPEG || frame.keyFrame || !policy.preQueueSafeDropEnabled) {
            return false
        }
        val oldestAgeMs = runtime.oldestQueuedAgeMs(receivedAtMs)
        val shouldTrim = runtime.queueSize >= policy.safeNonReferenceDropQueueThreshold ||
            oldestAgeMs >= policy.safeNonReferenceDropAgeMs
        return shouldTrim && isSafeNonReferenceFrame(frame)
    }

    private fun shouldRecoverReferenceBeforeDecode(ageMs: Long, policy: SoftwareDecodePolicy): Boolean {
        if (ageMs < policy.referenceRecoveryAgeMs) return false
        // A threshold of 0 or less means age alone triggers recovery.
        if (policy.referenceRecoveryQueueThreshold <= 0) return true
        return runtime.queueSize >= policy.referenceRecoveryQueueThreshold
    }

    /**
     * A key frame never counts as droppable, even if its safeNonReferenceAccessUnit flag is set.
     */
    internal fun isSafeNonReferenceFrame(frame: EncodedVideoFrame): Boolean {
        return if (frame.keyFrame) {
            false
        } else {
            frame.safeNonReferenceAccessUnit
        }
    }

    /**
     * Returns the evicted frame, which is counted as dropped, or null when no queued frame
     * qualified.
     */
    private fun dropOldestSafeNonReferenceQueuedFrame(): EncodedVideoFrame? {
        val frame = runtime.removeFirstQueuedFrame(::isSafeNonReferenceFrame)
        if (frame != null) {
            droppedFrames.incrementAndGet()
        }
        return frame
    }

    /**
     * Counts every queued frame plus the incoming one as dropped. deferredSyncDropCount starts at
     * 1 for the incoming frame. Setting lastDeferredDropLogMs to now holds back the throttled drop
     * log for a second after this warning.
     */
    private fun deferSyncUntilNextIdrAfterReferenceOverflow(incoming: EncodedVideoFrame, oldestAgeMs: Long) {
        val dropped = runtime.queueSize
        runtime.clearQueueAndTimestamps()
        runtime.pendingInputFrame = null
        // With this flag set, the next queueFrameWithBackpressure call takes the drop-until-sync
        // branch.
        runtime.dropInputUntilSyncFrame = true
        runtime.deferredSyncDropCount = 1
        runtime.lastDeferredDropLogMs = SystemClock.elapsedRealtime()
        runtime.flushRequested.set(true)
        runtime.timingResetRequested.set(false)
        runtime.waitingForSyncFrame = true
        runtime.syncWaitStartMs = SystemClock.elapsedRealtime()
        runtime.syncWaitDroppedFrames = 0
        droppedFrames.addAndGet(dropped + 1L)
        Log.w(
            diagTag,
            "ffmpeg.drop reason=deferRefOverflowUntilIdr queuedDropped=$dropped incomingDropped=1 " +
                "pts=${incoming.ptsUs} oldestAgeMs=$oldestAgeMs overflowCount=${runtime.overflowCount} " +
                "flushRequested=true waitingIdr=true"
        )
    }

    /**
     * Flushes the queue and restarts decoding at the incoming sync frame. It leaves drop mode but
     * stays in the waiting state, with the wait timed from receivedAtMs. The incoming frame counts
     * as dropped only if the runtime refuses it.
     */
    private fun resyncAtIncomingSyncFrame(
        incoming: EncodedVideoFrame,
        receivedAtMs: Long,
        reason: String
    ) {
        val dropped = runtime.queueSize
        runtime.clearQueueAndTimestamps()
        runtime.pendingInputFrame = null
        runtime.overflowCount = 0
        runtime.dropInputUntilSyncFrame = false
        val deferredDropped = runtime.deferredSyncDropCount
        runtime.deferredSyncDropCount = 0
        runtime.flushRequested.set(true)
        runtime.timingResetRequested.set(false)
        runtime.waitingForSyncFrame = true
        runtime.syncWaitStartMs = receivedAtMs
        runtime.syncWaitDroppedFrames = 0
        droppedFrames.addAndGet(dropped.toLong())

        // Forcing keyFrame makes the stale-render and pre-decode checks skip this frame. It also
        // means isSafeNonReferenceFrame never evicts it.
        val syncFrame = incoming.copy(keyFrame = true, renderFrame = true)
        if (!runtime.offer(syncFrame, receivedAtMs)) {
            droppedFrames.incrementAndGet()
        }
        Log.w(
            diagTag,
            "ffmpeg.drop reason=$reason queued=$dropped incomingDropped=0 " +
                "deferredInputDropped=$deferredDropped pts=${incoming.ptsUs} " +
                "keepIdr=true flushRequested=true waitingIdr=true"
        )
    }

    /**
     * Shares lastCatchupLogMs with maybeLogCatchup, so these two messages together appear at most
     * once per LOG_INTERVAL_MS.
     */
    private fun maybeLogSafePreDecodeDrop(frame: EncodedVideoFrame, oldestAgeMs: Long, source: String) {
        val now = SystemClock.elapsedRealtime()
        if (now - runtime.lastCatchupLogMs < LOG_INTERVAL_MS) return
        runtime.lastCatchupLogMs = now
        Log.w(
            diagTag,
            "ffmpeg.drop reason=dropSafeNonRefBeforeDecode source=$source pts=${frame.ptsUs} " +
                "queue=${runtime.queueSize} oldestAgeMs=$oldestAgeMs " +
                "flushRequested=false waitingIdr=${runtime.waitingForSyncFrame}"
        )
    }

    /**
     * The throttle timestamp is also set by deferSyncUntilNextIdrAfterReferenceOverflow, so the
     * first deferred drop log comes at least a second after the reset warning.
     */
    private fun maybeLogDeferredInputDrop(frame: EncodedVideoFrame) {
        val now = SystemClock.elapsedRealtime()
        if (now - runtime.lastDeferredDropLogMs < LOG_INTERVAL_MS) return
        runtime.lastDeferredDropLogMs = now
        Log.w(
            diagTag,
            "ffmpeg.drop reason=waitDeferredIdr pts=${frame.ptsUs} queue=${runtime.queueSize} " +
                "deferredInputDropped=${runtime.deferredSyncDropCount} flushRequested=false " +
                "waitingIdr=false"
        )
    }

    private fun maybeLogCatchup(frame: EncodedVideoFrame, oldestAgeMs: Long) {
        val now = SystemClock.elapsedRealtime()
        if (now - runtime.lastCatchupLogMs < LOG_INTERVAL_MS) return
        runtime.lastCatchupLogMs = now
        Log.w(
            diagTag,
            "ffmpeg.catchup reason=decodeOnly pts=${frame.ptsUs} queue=${runtime.queueSize} " +
                "oldestAgeMs=$oldestAgeMs"
        )
    }

    /**
     * Has its own throttle timestamp, so it does not compete with the catch-up messages.
     */
    private fun maybeLogStaleRenderDrop(frame: EncodedVideoFrame, ageMs: Long) {
        val now = SystemClock.elapsedRealtime()
        if (now - runtime.lastStaleRenderDropLogMs < LOG_INTERVAL_MS) return
        runtime.lastStaleRenderDropLogMs = now
        Log.w(
            diagTag,
            "ffmpeg.catchup reason=staleRenderDecodeOnly pts=${frame.ptsUs} ageMs=$ageMs " +
                "queue=${runtime.queueSize} flushRequested=${runtime.flushRequested.get()} " +
                "waitingIdr=${runtime.waitingForSyncFrame}"
        )
    }

    /**
     * Minimum gap in milliseconds between two messages that share a throttle timestamp.
     */
    private companion object {
        const val LOG_INTERVAL_MS = 1_000L
    }
}
