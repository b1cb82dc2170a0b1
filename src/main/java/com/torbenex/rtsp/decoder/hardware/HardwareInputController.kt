/*
 * Decides what happens to each incoming encoded frame when the hardware decoder cannot take it
 * normally: while a restart is pending, when the input queue overflows, or while it waits for a
 * sync frame. It also times how long input has been starved. All paths read and change shared
 * state on runtime: the queue, pendingInputFrame, waitingForSyncFrame, syncWaitStartMs,
 * syncWaitDroppedFrames and inputTryAgainStartMs. Every discarded frame is added to the shared
 * droppedFrames counter. Policy values are read again through policyProvider on each call, and
 * restarts are asked for only through the requestRestart callback.
 */
package com.torbenex.rtsp.decoder.hardware

import android.os.SystemClock
import android.util.Log
import com.torbenex.rtsp.DecoderEngine
import com.torbenex.rtsp.EncodedVideoFrame
import java.util.concurrent.atomic.AtomicLong

/**
 * Owns the hardware-decoder input queue policy.
 *
 * Decides how queued frames are dropped, how restarts are requested, and which
 * frames are kept for sync recovery.
 */
class HardwareInputController(
    private val runtime: HardwareDecodeRuntime,
    private val droppedFrames: AtomicLong,
    private val policyProvider: () -> HardwareDecodePolicy,
    private val isSyncFrame: (EncodedVideoFrame) -> Boolean,
    private val hasCodecConfigForSync: (EncodedVideoFrame) -> Boolean,
    private val requestRestart: (String) -> Unit,
    private val restartPendingProvider: () -> Boolean,
    private val allowSyncRecoveryRestartProvider: () -> Boolean,
    private val activeEngineProvider: () -> DecoderEngine,
    private val activeDecoderNameProvider: () -> String,
    private val diagTag: String,
    private val diagFirstFrameCount: Long,
    private val diagFrameInterval: Long
) {
    /**
     * True when some queued frame is a sync frame under the current policy and also has the codec
     * config it needs. Callers use it so they do not replace a startable frame that is already
     * queued.
     */
    fun hasQueuedSyncFrameForStartup(): Boolean {
        return runtime.hasQueuedFrame { queued ->
            isHardwareSyncFrame(queued) && hasCodecConfigForSync(queued)
        }
    }

    /**
     * Handles a frame that arrives while a restart is pending. Only the first usable sync frame is
     * kept, and it replaces the whole queue; every other frame is counted as dropped.
     */
    fun queueDuringPendingRestart(
        frame: EncodedVideoFrame,
        receivedAtMs: Long,
        frameCount: Long
    ) {
        if (isHardwareSyncFrame(frame) && hasCodecConfigForSync(frame)) {
            // The incoming sync frame is kept only if no startable frame is queued yet.
            if (!hasQueuedSyncFrameForStartup()) {
                // The size is read before clearing, so it counts the frames discarded below; for
                // example, 5 queued frames add 5 to droppedFrames.
                val queuedDropped = runtime.queueSize
                // The queue and the pending input are cleared first, so the restarted decoder
                // begins at this sync frame with no older frames ahead of it.
                runtime.clearQueueAndTimestamps()
                runtime.pendingInputFrame = null
                droppedFrames.addAndGet(queuedDropped.toLong())
                // The frame is marked keyFrame even if isSyncFrame accepted it without that flag.
                val syncFrame = frame.copy(keyFrame = true)
                val accepted = runtime.offer(syncFrame, receivedAtMs)
                // If the offer is rejected, the incoming frame is counted as dropped too.
                if (!accepted) droppedFrames.incrementAndGet()
                Log.w(
                    diagTag,
                    "hardware.restart.keepSync frame=$frameCount queuedDropped=$queuedDropped " +
                        "incomingPts=${frame.ptsUs} keptIncoming=$accepted " +
                        "active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
                )
            } else {
                // A startable frame is already queued, so this extra sync frame is discarded.
                droppedFrames.incrementAndGet()
                if (shouldLogFrame(frameCount)) {
                    Log.i(
                        diagTag,
                        "hardware.restart.dropSync frame=$frameCount pts=${frame.ptsUs} reason=queuedSyncAlreadyPending " +
                            "active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
                    )
                }
            }
            return
        }

        // Non-sync frames, and sync frames that lack codec config, are dropped while the restart
        // is pending.
        droppedFrames.incrementAndGet()
        if (shouldLogFrame(frameCount)) {
            Log.i(
                diagTag,
                "hardware.restart.drop frame=$frameCount pts=${frame.ptsUs} reason=pendingRestart " +
                    "active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
            )
        }
    }

    /**
     * On a full input queue, everything queued is discarded. The method then either requests a
     * restart or enters sync-wait mode.
     */
    fun handleQueueOverflow(
        frame: EncodedVideoFrame,
        receivedAtMs: Long,
        frameCount: Long
    ) {
        // Read before clearing, so it counts the discarded frames.
        val queuedDropped = runtime.queueSize
        val incomingSync = isHardwareSyncFrame(frame) && hasCodecConfigForSync(frame)
        val strategy = policyProvider()
        // A restart on overflow happens only when hardware is the active engine and the policy
        // enables it.
        val restartOnOverflow = activeEngineProvider() == DecoderEngine.HARDWARE &&
            strategy.restartOnQueueOverflow
        runtime.clearQueueAndTimestamps()
        runtime.pendingInputFrame = null

        if (restartOnOverflow) {
            // The queued frames plus the incoming one are dropped; for example, 8 queued frames
            // give 9.
            droppedFrames.addAndGet(queuedDropped + 1L)
            requestRestart(
                "Hardware high-fps input queue overflow"
            )
            Log.w(
                diagTag,
                "hardware.queue.overflow frame=$frameCount queuedDropped=$queuedDropped incomingSync=$incomingSync " +
                    "incomingPts=${frame.ptsUs} keptIncoming=false restartRequested=true waitingIdr=true " +
                    "active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
            )
            return
        }

        // The original wait start is kept across repeated overflows so the sync-wait limits keep
        // running. It is reset only on a fresh wait or when no start time was recorded.
        val alreadyWaiting = runtime.waitingForSyncFrame
        runtime.waitingForSyncFrame = true
        if (!alreadyWaiting || runtime.syncWaitStartMs == 0L) {
            runtime.syncWaitStartMs = receivedAtMs
            runtime.syncWaitDroppedFrames = 0
        }
        val syncFrame = if (incomingSync) frame.copy(keyFrame = true) else frame
        // Only a usable sync frame is offered; any other incoming frame is dropped.
        val keptIncoming = incomingSync && runtime.offer(syncFrame, receivedAtMs)
        if (!keptIncoming) droppedFrames.incrementAndGet()
        droppedFrames.addAndGet(queuedDropped.toLong())
        Log.w(
            diagTag,
            "hardware.queue.overflow frame=$frameCount queuedDropped=$queuedDropped incomingSync=$incomingSync " +
                "incomingPts=${frame.ptsUs} keptIncoming=$keptIncoming restartRequested=false waitingIdr=true " +
                "alreadyWaiting=$alreadyWaiting active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
        )
    }

    /**
     * Handles a frame while waiting for sync. If nothing startable is queued or pending, this
     * frame may start recovery. Otherwise it is dropped, and a restart may be requested once the
     * wait has lasted long enough.
     */
    fun queueWhileWaitingForSync(
        frame: EncodedVideoFrame,
        receivedAtMs: Long,
        frameCount: Long
    ) {
        // Zero when no wait start has been recorded.
        val waitingMs = if (runtime.syncWaitStartMs > 0L) {
            SystemClock.elapsedRealtime() - runtime.syncWaitStartMs
        } else {
            0L
        }
        // Recovery is tried only when there is no pending input frame and no startable queued
        // frame.
        if (runtime.pendingInputFrame == null && !hasQueuedSyncFrameForStartup()) {
            val syncFrame = isSyncFrame(frame)
            // With allowForcedRecovery set, a non-sync frame can start the decoder once the
            // policy's wait limits are reached.
            if (isStartableFrameAfterSyncWait(frame, syncFrame, allowForcedRecovery = true)) {
                val queuedDropped = runtime.queueSize
                runtime.clearQueueAndTimestamps()
                runtime.pendingInputFrame = null
                droppedFrames.addAndGet(queuedDropped.toLong())
                // Forced frames are also marked keyFrame so they are handled as a start point.
                val recoveryFrame = frame.copy(keyFrame = true)
                val accepted = runtime.offer(recoveryFrame, receivedAtMs)
                if (!accepted) droppedFrames.incrementAndGet()
                Log.w(
                    diagTag,
                    "hardware.sync.keepRecovery frame=$frameCount queuedDropped=$queuedDropped " +
                        "incomingPts=${frame.ptsUs} forced=${!syncFrame} " +
                        "waitedMs=$waitingMs waitDropped=${runtime.syncWaitDroppedFrames} " +
                        "keptIncoming=$accepted active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
                )
            } else {
                droppedFrames.incrementAndGet()
                if (shouldLogFrame(frameCount)) {
                    Log.i(
                        diagTag,
                        "hardware.sync.drop frame=$frameCount pts=${frame.ptsUs} reason=waitIdrOrForcedSlice " +
                            "queue=${runtime.queueSize} active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
                    )
                }
            }
            return
        }

        // A start frame is already lined up, so the incoming frame is dropped.
        droppedFrames.incrementAndGet()
        // All four conditions must hold. For example, with a 3000 ms limit and 3200 ms waited, a
        // restart is requested unless one is already pending.
        if (
            waitingMs >= policyProvider().syncRecoveryRestartMs &&
            !restartPendingProvider() &&
            allowSyncRecoveryRestartProvider() &&
            activeEngineProvider() == DecoderEngine.HARDWARE
        ) {
            requestRestart("Hardware sync recovery pending too long")
            Log.w(
                diagTag,
                "hardware.sync.restart frame=$frameCount pts=${frame.ptsUs} reason=recoveryPendingTooLong " +
                    "waitedMs=$waitingMs active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
            )
        } else if (shouldLogFrame(frameCount)) {
            Log.i(
                diagTag,
                "hardware.sync.drop frame=$frameCount pts=${frame.ptsUs} reason=recoveryAlreadyPending " +
                    "waitedMs=$waitingMs queue=${runtime.queueSize} active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
            )
        }
    }

    /**
     * Decides whether a frame may start decoding after a sync wait. Codec config is always
     * required. A sync frame passes unless strict IDR startup demands a key-frame NAL that it
     * lacks. Other frames count toward the wait and may force a start once the time or frame limit
     * is reached. The method changes syncWaitDroppedFrames and may reset syncWaitStartMs.
     */
    fun isStartableFrameAfterSyncWait(
        frame: EncodedVideoFrame,
        syncFrame: Boolean,
        allowForcedRecovery: Boolean
    ): Boolean {
        val policy = policyProvider()
        // Under strictIdrStartup, a frame without a key-frame NAL never starts decoding, even if
        // isSyncFrame accepts it.
        val strictMissingIdr = policy.strictIdrStartup && !frame.hasKeyFrameNal
        if (!hasCodecConfigForSync(frame)) {
            return false
        }
        if (syncFrame && !strictMissingIdr) {
            return true
        }
        val now = SystemClock.elapsedRealtime()
        // Only an active wait with a recorded start counts frames toward forcing. Otherwise the
        // wait clock starts now and this frame is refused.
        return if (runtime.waitingForSyncFrame && runtime.syncWaitStartMs != 0L) {
            // Counted before the checks, so refused frames still move toward the frame limit. The
            // count also drives log sampling below.
            runtime.syncWaitDroppedFrames++
            if (strictMissingIdr) {
                if (shouldLogFrame(runtime.syncWaitDroppedFrames.toLong())) {
                    Log.i(
                        diagTag,
                        "hardware.sync.drop reason=strictIdrStartupMissingIdr pts=${frame.ptsUs} " +
                            "markedKey=${frame.keyFrame} strategy=${policy.name} " +
                            "active=${activeEngineProvider()} decoder=${activeDecoderNameProvider()}"
                    )
                }
                return false
            }
            // Forcing needs both the caller's permission and the policy flag.
            if (!allowForcedRecovery || !policy.allowForcedSyncRecovery) {
                return false
            }
            // Only frames that carry a video slice may be forced.
            if (!frame.hasVideoSlice) {
                return false
            }
            val waitedMs = now - runtime.syncWaitStartMs
            // Either limit is enough. For example, with limits of 1000 ms and 30 frames, the 30th
            // counted frame is forced even at 400 ms.
            if (waitedMs >= policy.forceStartAfterSyncWaitMs ||
                runtime.syncWaitDroppedFrames >= policy.forceStartAfterSyncWaitFrames
            ) {
                Log.w(
                    diagTag,
                    "force decoder start after waiting for IDR ${waitedMs}ms/${runtime.syncWaitDroppedFrames} " +
                        "frames; strategy=${policy.name}; codec config is available and current frame has video slice"
                )
                true
            } else {
                false
            }
        } else {
            // The wait clock starts here from elapsedRealtime. handleQueueOverflow sets it from
            // receivedAtMs instead.
            runtime.syncWaitStartMs = now
            runtime.syncWaitDroppedFrames = 0
            false
        }
    }

    /**
     * Returns restart once input has been starved for inputStarvationRestartMs. A timeout of zero
     * or less turns the check off and clears the timer, and the first call only records a start
     * time. For example, with a 500 ms timeout, a start at 10000 and a current time of 10600,
     * waitedMs is 600 and restart is true.
     */
    fun shouldRestartAfterInputStarvation(
        sessionName: String
    ): HardwareStarvationDecision {
        val strategy = policyProvider()
        val timeoutMs = strategy.inputStarvationRestartMs
        if (timeoutMs <= 0L) {
            runtime.inputTryAgainStartMs = 0L
            return HardwareStarvationDecision(restart = false, waitedMs = 0L)
        }
        val now = SystemClock.elapsedRealtime()
        // Zero means no starvation timer is running.
        if (runtime.inputTryAgainStartMs == 0L) {
            runtime.inputTryAgainStartMs = now
            return HardwareStarvationDecision(restart = false, waitedMs = 0L)
        }
        val waitedMs = now - runtime.inputTryAgainStartMs
        if (waitedMs < timeoutMs) {
            return HardwareStarvationDecision(restart = false, waitedMs = waitedMs)
        }
        Log.w(
            diagTag,
            "hardware.input.starved waitedMs=$waitedMs queue=${runtime.queueSize} pending=${runtime.pendingInputFrame != null} " +
                "waitingSync=${runtime.waitingForSyncFrame} decoder=$sessionName strategy=${policyProvider().name}"
        )
        return HardwareStarvationDecision(restart = true, waitedMs = waitedMs)
    }

    /**
     * Logs the first diagFirstFrameCount frames, then every diagFrameInterval-th frame. For
     * example, with 10 and 100 it logs frames 1 to 10, 100, 200 and so on.
     */
    private fun shouldLogFrame(frameCount: Long): Boolean {
        return frameCount <= diagFirstFrameCount || frameCount % diagFrameInterval == 0L
    }

    /**
     * Strict startup accepts only frames with a key-frame NAL; otherwise the injected isSyncFrame
     * decides.
     */
    private fun isHardwareSyncFrame(frame: EncodedVideoFrame): Boolean {
        return if (policyProvider().strictIdrStartup) {
            frame.hasKeyFrameNal
        } else {
            isSyncFrame(frame)
        }
    }
}
