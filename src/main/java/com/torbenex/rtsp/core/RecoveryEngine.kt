/*
 * Decides, for one channel, which of four escalating recovery actions to run when a caller reports
 * a playback problem, and throttles how often those actions fire. request() first updates two
 * timing windows from the optional HealthSnapshot and the reason text: how long the source has
 * been offline, and how long input has arrived without rendering. It may then hold off during a
 * grace period after the source returns. Otherwise it picks a level and a minimum interval from
 * the first matching symptom and calls the matching Callbacks method. lastRecoveryAtMs,
 * consecutiveFailures and the window start times persist between calls, and reset() clears all of
 * them except lastRecoveryAtMs.
 */
package com.torbenex.rtsp.core

import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.device.DeviceProfile
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Recovery policy with level escalation and minimum intervals.
 *
 * L1: surface re-bind
 * L2: decoder flush
 * L3: decoder stop/start
 * L4: full pipeline rebuild
 */
class RecoveryEngine(
    private val channelId: String,
    private val profile: DeviceProfile,
    private val callbacks: Callbacks,
    private val clock: Clock = SystemClockClock,
    private val logger: Logger = AndroidLogger
) {
    /**
     * surfaceRebind and fullPipelineRebuild report whether the action was attempted. decoderFlush
     * and decoderRestart are always counted as attempted.
     */
    interface Callbacks {
        fun surfaceRebind(reason: String): Boolean
        fun decoderFlush(reason: String)
        fun decoderRestart(reason: String)
        fun fullPipelineRebuild(reason: String): Boolean
    }

    /**
     * A request that arrives while another is still running returns false at once rather than
     * waiting.
     */
    private val recovering = AtomicBoolean(false)
    /**
     * Clock time of the last dispatched action. Starting at 0, the first request passes the
     * throttle whenever the clock reads at least the chosen interval.
     */
    private var lastRecoveryAtMs = 0L
    /**
     * Escalation count used only when no specific symptom matches. It is capped at
     * MAX_FAILURE_COUNT and zeroed when the source is seen coming back or on reset.
     */
    private var consecutiveFailures = 0
    /**
     * 0 means no offline window is open; otherwise it holds the time the source was first seen
     * offline.
     */
    private var offlineStartedAtMs = 0L
    /**
     * Set when input resumes after an offline window; it starts the render grace period checked by
     * shouldWaitForRenderAfterSourceRecovery.
     */
    private var sourceRecoveredAtMs = 0L
    /**
     * Start of the current stretch with a valid surface and flowing input but nothing rendered; 0
     * when there is no such stretch.
     */
    private var liveNoRenderStartedAtMs = 0L

    /**
     * Returns true only when an action was dispatched and reported as attempted. Being busy,
     * waiting out the grace period, being throttled or a false callback result all give false.
     */
    fun request(reason: String, snapshot: HealthSnapshot? = null): Boolean {
        val nowMs = clock.elapsedRealtime()
        if (!recovering.compareAndSet(false, true)) return false
        try {
            // The windows are updated before the throttle check, so outage and no-render time keep
            // accumulating even for requests that are then rejected.
            updateOfflineWindow(nowMs, snapshot, reason)
            updateLiveNoRenderWindow(nowMs, snapshot)
            if (shouldWaitForRenderAfterSourceRecovery(nowMs, snapshot)) return false
            val level = chooseLevel(nowMs, snapshot, reason)
            val minInterval = recoveryIntervalMs(level, snapshot, reason)
            // Throttled requests leave consecutiveFailures and lastRecoveryAtMs unchanged.
            if (nowMs - lastRecoveryAtMs < minInterval) return false

            // The timestamp is set before the callback runs, so a callback that throws still
            // counts toward throttling; consecutiveFailures is then left as it was.
            lastRecoveryAtMs = nowMs
            logger.warn(TAG, "[$channelId] recovery.start level=$level reason=$reason snapshot=$snapshot")
            val attempted = when (level) {
                RecoveryLevel.LEVEL_1_SURFACE_REBIND -> callbacks.surfaceRebind(reason)
                RecoveryLevel.LEVEL_2_DECODER_FLUSH -> {
                    callbacks.decoderFlush(reason)
                    true
                }
                RecoveryLevel.LEVEL_3_DECODER_RESTART -> {
                    callbacks.decoderRestart(reason)
                    true
                }
                RecoveryLevel.LEVEL_4_FULL_REBUILD -> callbacks.fullPipelineRebuild(reason)
            }
            // A failed attempt escalates twice as fast. For example, with 2 failures an attempt
            // gives 3 and a failure gives 4; from 5, either gives 6 because of the cap.
            consecutiveFailures = if (attempted) {
                (consecutiveFailures + 1).coerceAtMost(MAX_FAILURE_COUNT)
            } else {
                (consecutiveFailures + 2).coerceAtMost(MAX_FAILURE_COUNT)
            }
            return attempted
        } finally {
            // Released in finally, so an exception from a callback does not leave every later
            // request returning false.
            recovering.set(false)
        }
    }

    /**
     * lastRecoveryAtMs is kept, so the next request is still throttled against the last action.
     */
    fun reset(reason: String) {
        consecutiveFailures = 0
        offlineStartedAtMs = 0L
        sourceRecoveredAtMs = 0L
        liveNoRenderStartedAtMs = 0L
        logger.info(TAG, "[$channelId] recovery.reset reason=$reason")
    }

    /**
     * Symptoms are checked in a fixed order and the first match wins, so an invalid surface or an
     * offline source outranks every decoder or render symptom.
     */
    private fun chooseLevel(
        nowMs: Long,
        snapshot: HealthSnapshot?,
        reason: String
    ): RecoveryLevel {
        if (snapshot != null && !snapshot.surfaceValid) return RecoveryLevel.LEVEL_1_SURFACE_REBIND
        if (isSourceOffline(snapshot, reason)) {
            // The duration is measured from a fresh clock read, not nowMs. For example, 20 s
            // offline satisfies 15_000 ≤ 20_000 < 180_000 and gives LEVEL_3.
            val offlineMs = offlineDurationMs()
            return when {
                offlineMs < OFFLINE_RESTART_AFTER_MS -> RecoveryLevel.LEVEL_2_DECODER_FLUSH
                offlineMs < OFFLINE_REBUILD_AFTER_MS -> RecoveryLevel.LEVEL_3_DECODER_RESTART
                else -> RecoveryLevel.LEVEL_4_FULL_REBUILD
            }
        }
        if (isDecoderStartBlocked(snapshot, reason)) return RecoveryLevel.LEVEL_3_DECODER_RESTART
        if (isLiveInputNoTrustedOutput(snapshot, reason)) {
            return liveInputNoRenderLevel(liveNoRenderDurationMs(nowMs, snapshot))
        }
        if (isLiveRenderFreeze(snapshot)) return liveInputNoRenderLevel(liveNoRenderDurationMs(nowMs, snapshot))
        if (isDecoderOutputStalled(snapshot, reason)) return RecoveryLevel.LEVEL_3_DECODER_RESTART
        // Any snapshot reaching this line has a valid surface, because an invalid one returned
        // LEVEL_1 above. This catches input without render that has no freeze or stall flag set.
        if (snapshot != null && snapshot.inputFps > LIVE_INPUT_EPSILON && snapshot.renderedFps <= LIVE_INPUT_EPSILON) {
            return liveInputNoRenderLevel(liveNoRenderDurationMs(nowMs, snapshot))
        }
        // With no symptom matched, a count of 0 or 1 gives LEVEL_2, 2 gives LEVEL_3, and 3 up to
        // the cap of 6 gives LEVEL_4.
        return when (consecutiveFailures) {
            0, 1 -> RecoveryLevel.LEVEL_2_DECODER_FLUSH
            2 -> RecoveryLevel.LEVEL_3_DECODER_RESTART
            else -> if (consecutiveFailures >= 3) RecoveryLevel.LEVEL_4_FULL_REBUILD else RecoveryLevel.LEVEL_2_DECODER_FLUSH
        }
    }

    /**
     * A request with a snapshot that is not offline closes the window. A null snapshot whose
     * reason does not look offline leaves the window as it is.
     */
    private fun updateOfflineWindow(nowMs: Long, snapshot: HealthSnapshot?, reason: String) {
        val offline = isSourceOffline(snapshot, reason)
        if (offline) {
            // Only the first offline sighting is stored, so the duration covers the whole outage.
            if (offlineStartedAtMs <= 0L) {
                offlineStartedAtMs = nowMs
            }
            // A new outage cancels any pending render grace period.
            sourceRecoveredAtMs = 0L
            return
        }
        if (snapshot != null) {
            // Recovery is recorded only if input is actually flowing. A window closed with no
            // input, for instance because the frame gap is below the profile threshold, just
            // clears the start time.
            if (offlineStartedAtMs > 0L && snapshot.inputFps > LIVE_INPUT_EPSILON) {
                sourceRecoveredAtMs = nowMs
                consecutiveFailures = 0
                logger.info(TAG, "[$channelId] recovery.source_recovered reason=$reason")
            }
            offlineStartedAtMs = 0L
        }
    }

    /**
     * Any snapshot that does not show waiting for a frame clears the window, and so does a null
     * snapshot. A request without a snapshot therefore restarts the no-render timing.
     */
    private fun updateLiveNoRenderWindow(nowMs: Long, snapshot: HealthSnapshot?) {
        val waitingForFrame = snapshot != null &&
            snapshot.surfaceValid &&
            snapshot.inputFps > LIVE_INPUT_EPSILON &&
            snapshot.renderedFps <= LIVE_INPUT_EPSILON
        if (waitingForFrame) {
            if (liveNoRenderStartedAtMs <= 0L) liveNoRenderStartedAtMs = nowMs
        } else {
            liveNoRenderStartedAtMs = 0L
        }
    }

    /**
     * Holds off actions for 10_000 ms after the source returns while input arrives but nothing
     * renders yet. For example, a source recovered at 100_000 checked at 105_000 gives 5_000 <
     * 10_000, so the request waits.
     */
    private fun shouldWaitForRenderAfterSourceRecovery(nowMs: Long, snapshot: HealthSnapshot?): Boolean {
        if (sourceRecoveredAtMs <= 0L || snapshot == null) return false
        if (snapshot.renderedFps > LIVE_INPUT_EPSILON) return false
        if (snapshot.inputFps <= LIVE_INPUT_EPSILON) return false
        return nowMs - sourceRecoveredAtMs < SOURCE_RECOVERY_RENDER_GRACE_MS
    }

    /**
     * Without a snapshot, the reason text can only keep an already-open window offline, never open
     * one.
     */
    private fun isSourceOffline(snapshot: HealthSnapshot?, reason: String): Boolean {
        if (snapshot == null) return offlineStartedAtMs > 0L && reasonLooksSourceOffline(reason)
        return snapshot.surfaceValid &&
            snapshot.inputFps <= LIVE_INPUT_EPSILON &&
            snapshot.frameGapMs >= profile.fpsZeroRecoveryMs
    }

    /**
     * Case-insensitive substring match against the reason text.
     */
    private fun reasonLooksSourceOffline(reason: String): Boolean {
        val text = reason.lowercase()
        return text.contains("fps zero") ||
            text.contains("source offline") ||
            text.contains("no stream info") ||
            text.contains("describe failed") ||
            text.contains("reconnect stalled") ||
            text.contains("connection to server failed") ||
            text.contains("connection refused") ||
            text.contains("no route to host") ||
            text.contains("receive timeout") ||
            text.contains("rtsp session restarted")
    }

    private fun offlineDurationMs(): Long {
        if (offlineStartedAtMs <= 0L) return 0L
        return (clock.elapsedRealtime() - offlineStartedAtMs).coerceAtLeast(0L)
    }

    /**
     * Takes the larger of the engine's own window and the snapshot's outputGapMs. For example, a
     * 1_000 ms window with outputGapMs 9_000 gives 9_000, which maps to LEVEL_3.
     */
    private fun liveNoRenderDurationMs(nowMs: Long, snapshot: HealthSnapshot? = null): Long {
        val elapsed = if (liveNoRenderStartedAtMs > 0L) {
            (nowMs - liveNoRenderStartedAtMs).coerceAtLeast(0L)
        } else {
            0L
        }
        return maxOf(elapsed, snapshot?.outputGapMs ?: 0L)
    }

    /**
     * For example, 1_200 ms gives LEVEL_1, 5_000 gives LEVEL_2, 12_000 gives LEVEL_3 and 20_000 or
     * more gives LEVEL_4.
     */
    private fun liveInputNoRenderLevel(noOutputMs: Long): RecoveryLevel {
        return when {
            noOutputMs < LIVE_NO_RENDER_SURFACE_REBIND_MS -> RecoveryLevel.LEVEL_1_SURFACE_REBIND
            noOutputMs < LIVE_NO_RENDER_DECODER_RESTART_MS -> RecoveryLevel.LEVEL_2_DECODER_FLUSH
            noOutputMs < LIVE_NO_RENDER_REBUILD_AFTER_MS -> RecoveryLevel.LEVEL_3_DECODER_RESTART
            else -> RecoveryLevel.LEVEL_4_FULL_REBUILD
        }
    }

    /**
     * The symptom order follows chooseLevel, except that output stall is checked before render
     * freeze. An invalid surface has no branch of its own, so its interval comes from the next
     * matching symptom, or else 1_500 ms.
     */
    private fun recoveryIntervalMs(
        level: RecoveryLevel,
        snapshot: HealthSnapshot?,
        reason: String
    ): Long {
        if (isSourceOffline(snapshot, reason)) {
            return when (level) {
                RecoveryLevel.LEVEL_1_SURFACE_REBIND -> MIN_RECOVERY_INTERVAL_MS
                RecoveryLevel.LEVEL_2_DECODER_FLUSH -> OFFLINE_FLUSH_INTERVAL_MS
                RecoveryLevel.LEVEL_3_DECODER_RESTART -> OFFLINE_RESTART_INTERVAL_MS
                RecoveryLevel.LEVEL_4_FULL_REBUILD -> OFFLINE_REBUILD_INTERVAL_MS
            }
        }
        // A blocked decoder start gets one 15_000 ms interval whatever the level.
        if (isDecoderStartBlocked(snapshot, reason)) return DECODER_START_RETRY_INTERVAL_MS
        if (isLiveInputNoTrustedOutput(snapshot, reason)) {
            return when (level) {
                RecoveryLevel.LEVEL_1_SURFACE_REBIND -> LIVE_NO_RENDER_SURFACE_INTERVAL_MS
                RecoveryLevel.LEVEL_2_DECODER_FLUSH -> LIVE_NO_RENDER_FLUSH_INTERVAL_MS
                RecoveryLevel.LEVEL_3_DECODER_RESTART -> LIVE_NO_OUTPUT_RESTART_INTERVAL_MS
                RecoveryLevel.LEVEL_4_FULL_REBUILD -> LIVE_NO_RENDER_REBUILD_INTERVAL_MS
            }
        }
        if (isDecoderOutputStalled(snapshot, reason)) {
            return when (level) {
                RecoveryLevel.LEVEL_1_SURFACE_REBIND -> LIVE_NO_RENDER_SURFACE_INTERVAL_MS
                RecoveryLevel.LEVEL_2_DECODER_FLUSH -> LIVE_NO_RENDER_FLUSH_INTERVAL_MS
                RecoveryLevel.LEVEL_3_DECODER_RESTART -> OUTPUT_STALL_RESTART_INTERVAL_MS
                RecoveryLevel.LEVEL_4_FULL_REBUILD -> LIVE_NO_RENDER_REBUILD_INTERVAL_MS
            }
        }
        if (isLiveRenderFreeze(snapshot)) {
            return when (level) {
                RecoveryLevel.LEVEL_1_SURFACE_REBIND -> LIVE_NO_RENDER_SURFACE_INTERVAL_MS
                RecoveryLevel.LEVEL_2_DECODER_FLUSH -> LIVE_NO_RENDER_FLUSH_INTERVAL_MS
                RecoveryLevel.LEVEL_3_DECODER_RESTART -> LIVE_FREEZE_RESTART_INTERVAL_MS
                RecoveryLevel.LEVEL_4_FULL_REBUILD -> LIVE_NO_RENDER_REBUILD_INTERVAL_MS
            }
        }
        if (snapshot != null && snapshot.inputFps > LIVE_INPUT_EPSILON && snapshot.renderedFps <= LIVE_INPUT_EPSILON) {
            return when (level) {
                RecoveryLevel.LEVEL_1_SURFACE_REBIND -> LIVE_NO_RENDER_SURFACE_INTERVAL_MS
                RecoveryLevel.LEVEL_2_DECODER_FLUSH -> LIVE_NO_RENDER_FLUSH_INTERVAL_MS
                RecoveryLevel.LEVEL_3_DECODER_RESTART -> LIVE_NO_RENDER_RESTART_INTERVAL_MS
                RecoveryLevel.LEVEL_4_FULL_REBUILD -> LIVE_NO_RENDER_REBUILD_INTERVAL_MS
            }
        }
        return MIN_RECOVERY_INTERVAL_MS
    }

    /**
     * When a snapshot is present the reason text is ignored, and a blocked start counts only while
     * input is flowing.
     */
    private fun isDecoderStartBlocked(snapshot: HealthSnapshot?, reason: String): Boolean {
        if (snapshot != null) {
            return snapshot.decoderStartBlocked && snapshot.inputFps > LIVE_INPUT_EPSILON
        }
        val text = reason.lowercase()
        return text.contains("decoder start blocked") ||
            text.contains("decoder start failed") ||
            text.contains("codec create timeout") ||
            text.contains("candidates cooling down") ||
            text.contains("mediacodec timeout")
    }

    /**
     * Never true while live input has no trusted output. Otherwise the reason text is checked even
     * when the snapshot flag is false.
     */
    private fun isDecoderOutputStalled(snapshot: HealthSnapshot?, reason: String): Boolean {
        if (isLiveInputNoTrustedOutput(snapshot, reason)) return false
        if (snapshot != null && snapshot.decoderOutputStalled) return true
        val text = reason.lowercase()
        return text.contains("decoder output stalled") ||
            text.contains("decoder output no buffer") ||
            text.contains("no_output_timeout") ||
            text.contains("freeze_timeout") ||
            text.contains("warmup output no buffer")
    }

    private fun isLiveInputNoTrustedOutput(snapshot: HealthSnapshot?, reason: String): Boolean {
        if (snapshot?.liveInputNoOutput == true) return true
        val text = reason.lowercase()
        return text.contains("live input no trusted output")
    }

    /**
     * Also needs an output gap of at least 2_000 ms, so a short hiccup is not treated as a freeze.
     */
    private fun isLiveRenderFreeze(snapshot: HealthSnapshot?): Boolean {
        if (snapshot == null) return false
        return snapshot.surfaceValid &&
            snapshot.freezeDetected &&
            snapshot.inputFps > LIVE_INPUT_EPSILON &&
            snapshot.renderedFps <= LIVE_INPUT_EPSILON &&
            snapshot.outputGapMs >= LIVE_FREEZE_RESTART_AFTER_MS
    }

    /**
     * Must be monotonic; the default reads SystemClock.elapsedRealtime.
     */
    interface Clock { fun elapsedRealtime(): Long }

    interface Logger {
        fun info(tag: String, message: String)
        fun warn(tag: String, message: String)
    }

    companion object {
        private const val TAG = "RecoveryEngine"
        private const val MIN_RECOVERY_INTERVAL_MS = 1_500L
        private const val DECODER_START_RETRY_INTERVAL_MS = 15_000L
        private const val OFFLINE_FLUSH_INTERVAL_MS = 8_000L
        private const val OFFLINE_RESTART_INTERVAL_MS = 30_000L
        private const val OFFLINE_REBUILD_INTERVAL_MS = 120_000L
        /**
         * While offline, the first 15_000 ms gives a flush, up to 180_000 ms gives a restart, and
         * beyond that a rebuild.
         */
        private const val OFFLINE_RESTART_AFTER_MS = 15_000L
        private const val OFFLINE_REBUILD_AFTER_MS = 180_000L
        /**
         * Frame rates at or below this value count as zero input or zero rendering.
         */
        private const val LIVE_INPUT_EPSILON = 0.01f
        private const val LIVE_NO_RENDER_SURFACE_REBIND_MS = 1_500L
        private const val LIVE_NO_RENDER_DECODER_RESTART_MS = 8_000L
        private const val LIVE_NO_RENDER_REBUILD_AFTER_MS = 20_000L
        private const val LIVE_NO_RENDER_SURFACE_INTERVAL_MS = 2_000L
        private const val LIVE_NO_RENDER_FLUSH_INTERVAL_MS = 8_000L
        private const val LIVE_NO_RENDER_RESTART_INTERVAL_MS = 30_000L
        private const val LIVE_NO_RENDER_REBUILD_INTERVAL_MS = 120_000L
        private const val LIVE_NO_OUTPUT_RESTART_INTERVAL_MS = 8_000L
        private const val OUTPUT_STALL_RESTART_INTERVAL_MS = 8_000L
        private const val LIVE_FREEZE_RESTART_AFTER_MS = 2_000L
        private const val LIVE_FREEZE_RESTART_INTERVAL_MS = 3_000L
        private const val SOURCE_RECOVERY_RENDER_GRACE_MS = 10_000L
        private const val MAX_FAILURE_COUNT = 6

        private object SystemClockClock : Clock { override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime() }

        private object AndroidLogger : Logger {
            override fun info(tag: String, message: String) { Log.i(tag, message) }
            override fun warn(tag: String, message: String) { Log.w(tag, message) }
        }
    }
}
