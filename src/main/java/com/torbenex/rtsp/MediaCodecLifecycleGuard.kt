/*
 * Serializes MediaCodec decoder creation behind one process-wide create lease, spaces creates and
 * releases by minimum gaps chosen per codec family, and runs stop and release on a bounded worker
 * with a timeout. Callers acquire a slot before creating a codec, release it afterwards, and pass
 * the Lease from markDecoderStarted to stopAndReleaseDecoder. Block reasons come from the preview
 * priority coordinator and the RK circuit breaker, and a blocked create throws
 * IllegalStateException instead of waiting. All mutable state is guarded by one lock, and every
 * sleep happens outside it.
 */
package com.torbenex.rtsp

import android.media.MediaCodec
import android.os.SystemClock
import android.util.Log

object MediaCodecLifecycleGuard {
    private const val TAG = "GarnelioCodecLifecycle"
    /**
     * Release timeout for any codec name that isRkCodec does not match.
     */
    private const val DEFAULT_RELEASE_TIMEOUT_MS = 3_000L
    private const val RK_RELEASE_TIMEOUT_MS = 1_500L
    /**
     * Leases younger than this are never inspected for staleness, and older leases are freed only
     * when their owner thread is dead.
     */
    private const val MAX_ACTIVE_CREATE_LEASE_MS = 5_000L
    /**
     * Measured in lease age, not clock time, because lastStuckLogAtMs stores the age at which the
     * last log was written.
     */
    private const val STUCK_CREATE_LOG_INTERVAL_MS = 5_000L
    /**
     * 5 * 60_000 = 300_000 ms.
     */
    private const val QUARANTINE_AFTER_RELEASE_TIMEOUT_MS = 5 * 60_000L

    private val lock = Any()
    /**
     * Keyed by codec name, not role. It is written from the release worker thread and read by
     * createDelayMsLocked.
     */
    private val lastReleaseAtByCodec = HashMap<String, Long>()
    /**
     * Holds expiry stamps in elapsedRealtime. Expired entries are removed lazily by
     * isMediaCodecLifecycleQuarantined.
     */
    private val quarantinedRoleUntilMs = HashMap<String, Long>()
    /**
     * At most one create is in flight at a time. The owner is compared by identity in
     * releaseDecoderCreateSlot.
     */
    private var activeCreateLease: CreateLease? = null
    /**
     * Stays 0 until the first slot is released, so the create-after-create gap is measured against
     * boot time until then.
     */
    private var lastCreateCompletedAtMs = 0L
    private val rkCircuitBreaker = RkHardwareDecoderCircuitBreaker()
    private val previewPriorityCoordinator = MediaCodecPreviewPriorityCoordinator.global

    data class Lease(
        val codecName: String,
        val role: String,
        val startedAtMs: Long,
    )

    /**
     * ownerThread lets the stale check tell a dead owner from a live but stuck one.
     */
    class CreateLease(
        val codecName: String,
        val role: String,
        val acquiredAtMs: Long,
        val ownerThread: Thread,
    ) {
        /**
         * Stores the lease age, in ms, at which the last still-active warning was logged.
         */
        var lastStuckLogAtMs: Long = 0L
    }

    /**
     * The returned timestamp drives delayReleaseIfTooYoung, and passing the lease makes
     * stopAndReleaseDecoder default to started=true.
     */
    fun markDecoderStarted(codecName: String, role: String): Lease {
        return Lease(
            codecName = codecName,
            role = role,
            startedAtMs = SystemClock.elapsedRealtime(),
        ).also {
            Log.i(
                TAG,
                "codec.lifecycle.started role=$role codec=$codecName",
            )
        }
    }

    /**
     * Checks for a block and waits out the spacing delay once, but takes no create lease. An
     * interrupt during the wait only cuts it short and re-sets the flag.
     */
    fun awaitCreateAllowed(codecName: String, role: String, reason: String) {
        decoderCreateBlockReason(codecName, role)?.let { blockReason ->
            throw IllegalStateException(blockReason)
        }
        // The delay is read under the lock and slept outside it, so other threads are not held up.
        val delayMs = synchronized(lock) {
            createDelayMsLocked(codecName)
        }
        if (delayMs <= 0L) return
        Log.i(
            TAG,
            "codec.lifecycle.create_delay role=$role codec=$codecName waitMs=$delayMs reason=$reason",
        )
        sleepQuietly(delayMs)
    }

    /**
     * Loops until it holds the lease. A block reason throws at once, a held lease is polled every
     * 100 ms, and otherwise it sleeps the spacing delay and re-checks, since another thread may
     * take the slot meanwhile. Example: a non-software, non-RK codec released 500 ms ago needs a
     * 2000 ms gap, so it waits 1500 ms and retries.
     */
    @Throws(InterruptedException::class)
    fun acquireDecoderCreateSlot(
        codecName: String,
        role: String,
        reason: String,
        isCancelled: () -> Boolean = { false },
    ): CreateLease {
        while (!isCancelled()) {
            val waitMs: Long
            synchronized(lock) {
                // Reclaims a dead owner's lease first, so a creator thread that died cannot block
                // everyone.
                releaseStaleCreateLeaseLocked()
                decoderCreateBlockReasonLocked(codecName, role)?.let { blockReason ->
                    throw IllegalStateException(blockReason)
                }
                val existing = activeCreateLease
                if (existing != null) {
                    Log.i(
                        TAG,
                        "codec.lifecycle.create_wait role=$role codec=$codecName activeRole=${existing.role} activeCodec=${existing.codecName} reason=$reason",
                    )
                    // Fixed polling step, because releasing a lease sends no wake-up.
                    waitMs = ACTIVE_CREATE_WAIT_STEP_MS
                } else {
                    val delayMs = createDelayMsLocked(codecName)
                    if (delayMs <= 0L) {
                        val lease = CreateLease(
                            codecName = codecName,
                            role = role,
                            acquiredAtMs = SystemClock.elapsedRealtime(),
                            ownerThread = Thread.currentThread(),
                        )
                        activeCreateLease = lease
                        Log.i(
                            TAG,
                            "codec.lifecycle.create_acquired role=$role codec=$codecName reason=$reason",
                        )
                        return lease
                    }
                    waitMs = delayMs
                }
            }
            Log.i(
                TAG,
                "codec.lifecycle.create_delay role=$role codec=$codecName waitMs=$waitMs reason=$reason",
            )
            sleepCancelable(waitMs, isCancelled)
        }
        // Reached only when isCancelled returns true at the top of the loop.
        throw InterruptedException("codec create cancelled before slot acquire: $codecName")
    }

    fun decoderCreateBlockReason(codecName: String): String? {
        // A null role skips the preview coordinator check.
        return decoderCreateBlockReason(codecName, role = null)
    }

    fun decoderCreateBlockReason(codecName: String, role: String?): String? {
        return synchronized(lock) {
            releaseStaleCreateLeaseLocked()
            decoderCreateBlockReasonLocked(codecName, role)
        }
    }

    fun setPreviewRecordingActive(channelId: String, active: Boolean) {
        previewPriorityCoordinator.setRecordingActive(channelId, active)
    }

    fun markPreviewRecovery(channelId: String, reason: String) {
        previewPriorityCoordinator.markPreviewRecovery(channelId, reason)
    }

    fun markPreviewHealthy(channelId: String, reason: String) {
        previewPriorityCoordinator.markPreviewHealthy(channelId, reason)
    }

    fun clearPreviewChannel(channelId: String) {
        previewPriorityCoordinator.clearChannel(channelId)
    }

    fun blockDecoderCreateAfterTimeout(codecName: String, role: String) {
        // Non-RK names are ignored, judged by the breaker's own isRkCodec.
        if (!RkHardwareDecoderCircuitBreaker.isRkCodec(codecName)) return
        rkCircuitBreaker.blockAfterCreateTimeout(codecName = codecName, role = role)
        Log.w(
            TAG,
            "codec.lifecycle.rk_block_timeout role=$role codec=$codecName",
        )
    }

    /**
     * A role stays quarantined while now < until. Example: a timeout at t=10_000 quarantines the
     * role until 310_000, and the first read after that removes the entry.
     */
    fun isMediaCodecLifecycleQuarantined(role: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        synchronized(lock) {
            val until = quarantinedRoleUntilMs[role] ?: return false
            if (until <= now) {
                quarantinedRoleUntilMs.remove(role)
                return false
            }
            return true
        }
    }

    fun releaseDecoderCreateSlot(lease: CreateLease?, reason: String) {
        // A null lease is ignored without logging.
        if (lease == null) return
        val released = synchronized(lock) {
            // Identity check, so a lease already freed as stale, or since replaced, leaves the
            // current lease and the create timestamp untouched.
            if (activeCreateLease !== lease) {
                false
            } else {
                activeCreateLease = null
                // Starts the create-after-create gap.
                lastCreateCompletedAtMs = SystemClock.elapsedRealtime()
                true
            }
        }
        if (released) {
            Log.i(
                TAG,
                "codec.lifecycle.create_released role=${lease.role} codec=${lease.codecName} reason=$reason",
            )
        } else {
            Log.i(
                TAG,
                "codec.lifecycle.create_release_ignored role=${lease.role} codec=${lease.codecName} reason=$reason",
            )
        }
    }

    /**
     * A null codec returns COMPLETED at once. Otherwise the minimum started lifetime is waited out
     * on the calling thread before stop and release run on a bounded task.
     */
    fun stopAndReleaseDecoder(
        codec: MediaCodec?,
        lease: Lease?,
        role: String,
        reason: String,
        started: Boolean = lease != null,
    ): BoundedTaskRunner.Result {
        if (codec == null) {
            return BoundedTaskRunner.Result(BoundedTaskRunner.Status.COMPLETED, null)
        }
        // If codec.name throws, "unknown" matches neither the software nor the RK prefix, so that
        // codec gets the 2000/1000 ms gaps and the 3000 ms timeout.
        val codecName = lease?.codecName ?: runCatching { codec.name }.getOrDefault("unknown")
        delayReleaseIfTooYoung(lease, role, codecName, reason)
        val timeoutMs = releaseTimeoutMs(codecName)
        // Example: "c2.rk.hevc.decoder" gives "decoder".
        val shortCodecName = codecName.substringAfterLast('.')
        val result = BoundedTaskRunner.run(
            timeoutMs = timeoutMs,
            threadName = "codec-release-$shortCodecName",
        ) {
            if (started) {
                // A stop failure is only logged, and release is still attempted.
                runCatching { codec.stop() }.onFailure { error ->
                    Log.w(TAG, "codec.lifecycle.stop_failed role=$role codec=$codecName reason=$reason", error)
                }
            }
            runCatching { codec.release() }.onFailure { error ->
                Log.w(TAG, "codec.lifecycle.release_failed role=$role codec=$codecName reason=$reason", error)
            }
            // Written from the worker thread, hence the lock. It is recorded whether release
            // succeeded or failed.
            synchronized(lock) {
                lastReleaseAtByCodec[codecName] = SystemClock.elapsedRealtime()
            }
            Log.i(TAG, "codec.lifecycle.released role=$role codec=$codecName reason=$reason")
        }
        // On timeout the result is still returned to the caller, and the helper quarantines only
        // RK codecs.
        if (result.status == BoundedTaskRunner.Status.TIMED_OUT) {
            quarantineAfterReleaseTimeout(
                codecName = codecName,
                role = role,
                timeoutMs = timeoutMs,
            )
            Log.e(
                TAG,
                "codec.lifecycle.release_timeout role=$role codec=$codecName timeoutMs=$timeoutMs reason=$reason fallback=native_ffmpeg",
            )
        }
        return result
    }

    // Frees a create lease whose owner thread died; a live but stuck RK create trips the circuit breaker.
    private fun releaseStaleCreateLeaseLocked() {
        val active = activeCreateLease ?: return
        val now = SystemClock.elapsedRealtime()
        val ageMs = now - active.acquiredAtMs
        // Leases younger than 5000 ms are left alone.
        if (ageMs < MAX_ACTIVE_CREATE_LEASE_MS) return
        // The dead owner's lease is freed and the create gap restarts from now.
        if (!active.ownerThread.isAlive) {
            activeCreateLease = null
            lastCreateCompletedAtMs = now
            Log.w(
                TAG,
                "codec.lifecycle.create_stale_released role=${active.role} codec=${active.codecName} ageMs=$ageMs",
            )
            return
        }
        // A live owner keeps its lease, and for RK codecs the breaker is tripped again on each
        // check while it stays stuck.
        if (RkHardwareDecoderCircuitBreaker.isRkCodec(active.codecName)) {
            rkCircuitBreaker.blockAfterStuckCreate(
                codecName = active.codecName,
                role = active.role,
                ageMs = ageMs,
            )
        }
        // Example: with lastStuckLogAtMs 0 and age 5200, it logs and stores 5200, and the next log
        // comes at age 10200 or later.
        if (ageMs - active.lastStuckLogAtMs >= STUCK_CREATE_LOG_INTERVAL_MS) {
            active.lastStuckLogAtMs = ageMs
            Log.w(
                TAG,
                "codec.lifecycle.create_still_active role=${active.role} codec=${active.codecName} ageMs=$ageMs thread=${active.ownerThread.name}",
            )
        }
    }

    /**
     * Returns the larger remaining gap. Example: an RK codec released 300 ms ago, with the last
     * create completed 100 ms ago, gives 1000-300=700 and 500-100=400, so 700. Software codecs
     * always get 0.
     */
    private fun createDelayMsLocked(codecName: String): Long {
        val now = SystemClock.elapsedRealtime()
        val requiredReleaseDelay = minCreateAfterReleaseMs(codecName)
        val requiredCreateDelay = minCreateAfterCreateMs(codecName)
        val releaseRemaining = lastReleaseAtByCodec[codecName]
            ?.let { lastReleaseAt -> requiredReleaseDelay - (now - lastReleaseAt) }
            ?: 0L
        val createRemaining = requiredCreateDelay - (now - lastCreateCompletedAtMs)
        // Negative values mean the gap has already passed, so they clamp to 0.
        return maxOf(releaseRemaining, createRemaining, 0L)
    }

    /**
     * With no lease there is no wait. Example: a non-RK hardware codec started 200 ms ago sleeps
     * 800 ms.
     */
    private fun delayReleaseIfTooYoung(lease: Lease?, role: String, codecName: String, reason: String) {
        val startedAtMs = lease?.startedAtMs ?: return
        val ageMs = SystemClock.elapsedRealtime() - startedAtMs
        val requiredMs = minStartedLifetimeMs(codecName)
        val waitMs = requiredMs - ageMs
        if (waitMs <= 0L) return
        Log.i(
            TAG,
            "codec.lifecycle.release_delay role=$role codec=$codecName ageMs=$ageMs waitMs=$waitMs reason=$reason",
        )
        sleepQuietly(waitMs)
    }

    private fun sleepQuietly(delayMs: Long) {
        try {
            Thread.sleep(delayMs)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so the caller can still see it, and the sleep ends
            // early.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Sleeps in steps of at most 100 ms, checking for cancellation between them. A thread
     * interrupt escapes as InterruptedException, and a delay of zero or less still runs the final
     * cancellation check.
     */
    @Throws(InterruptedException::class)
    private fun sleepCancelable(delayMs: Long, isCancelled: () -> Boolean) {
        var remainingMs = delayMs.coerceAtLeast(0L)
        while (remainingMs > 0L && !isCancelled()) {
            val stepMs = remainingMs.coerceAtMost(ACTIVE_CREATE_WAIT_STEP_MS)
            Thread.sleep(stepMs)
            remainingMs -= stepMs
        }
        if (isCancelled()) {
            throw InterruptedException("codec create cancelled while waiting")
        }
    }

    private fun minCreateAfterReleaseMs(codecName: String): Long {
        // The software prefixes are checked first, so they win over any ".rk" match.
        return when {
            isAndroidSoftwareCodec(codecName) -> 0L
            isRkCodec(codecName) -> 1_000L
            else -> 2_000L
        }
    }

    private fun minCreateAfterCreateMs(codecName: String): Long {
        return when {
            isAndroidSoftwareCodec(codecName) -> 0L
            isRkCodec(codecName) -> 500L
            else -> 1_000L
        }
    }

    private fun minStartedLifetimeMs(codecName: String): Long {
        return when {
            isAndroidSoftwareCodec(codecName) -> 0L
            isRkCodec(codecName) -> 500L
            else -> 1_000L
        }
    }

    private fun releaseTimeoutMs(codecName: String): Long {
        return when {
            isRkCodec(codecName) -> RK_RELEASE_TIMEOUT_MS
            else -> DEFAULT_RELEASE_TIMEOUT_MS
        }
    }

    // Only RK codecs are quarantined per role after a release timeout.
    private fun quarantineAfterReleaseTimeout(codecName: String, role: String, timeoutMs: Long) {
        if (!isRkCodec(codecName)) return
        synchronized(lock) {
            quarantinedRoleUntilMs[role] = SystemClock.elapsedRealtime() + QUARANTINE_AFTER_RELEASE_TIMEOUT_MS
        }
        rkCircuitBreaker.blockAfterReleaseTimeout(
            codecName = codecName,
            role = role,
            timeoutMs = timeoutMs,
        )
    }

    private fun isAndroidSoftwareCodec(codecName: String): Boolean {
        val lower = codecName.lowercase()
        return lower.startsWith("omx.google.") || lower.startsWith("c2.android.")
    }

    private fun isRkCodec(codecName: String): Boolean {
        val lower = codecName.lowercase()
        // Case-insensitive, and ".rk" anywhere in the name matches.
        return lower.startsWith("c2.rk.") || lower.contains(".rk")
    }

    /**
     * Checks run in order: preview deferral (only when a role is given), the breaker block, then
     * RK-on-RK overlap. Any other request while a lease is held returns null and waits in
     * acquireDecoderCreateSlot, while an RK request overlapping an active RK create throws
     * instead.
     */
    private fun decoderCreateBlockReasonLocked(codecName: String, role: String?): String? {
        // Expired blocks are cleared before currentBlock, so they never count.
        rkCircuitBreaker.clearExpired()
        if (role != null) {
            previewPriorityCoordinator.deferReasonForDecoderCreate(codecName, role)?.let { decision ->
                return decision.message
            }
        }
        rkCircuitBreaker.currentBlock(codecName)?.let { block ->
            return block.message()
        }
        val active = activeCreateLease ?: return null
        if (!RkHardwareDecoderCircuitBreaker.isRkCodec(codecName)) return null
        if (!RkHardwareDecoderCircuitBreaker.isRkCodec(active.codecName)) return null
        val ageMs = SystemClock.elapsedRealtime() - active.acquiredAtMs
        return "RK hardware decoder create already active for ${ageMs}ms: " +
            "active=${active.codecName} activeRole=${active.role} requested=$codecName"
    }

    /**
     * Step size for both lease polling and cancellable sleeps.
     */
    private const val ACTIVE_CREATE_WAIT_STEP_MS = 100L
}
