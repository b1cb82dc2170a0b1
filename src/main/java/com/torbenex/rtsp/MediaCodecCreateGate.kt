/*
 * Runs codec creation, configuration and start on one daemon owner thread and lets the caller wait
 * for the outcome with its own timeout, so a hung platform call blocks only that thread. submit
 * reserves a single active attempt slot with compare-and-set, queues runAttempt on the owner
 * executor and returns an Attempt whose await turns the shared future into Started, TimedOut,
 * Failed or Abandoned. Between phases the owner thread checks whether the attempt was abandoned or
 * its generation went stale, and if so it stops and releases the codec itself instead of
 * delivering it. A second await timeout, or any release timeout, sets a permanent disable flag
 * that makes later submits reject at once. Codecs are torn down through releaseStartedCodec, which
 * runs the teardown on the owner thread under its own timeout.
 */
package com.torbenex.rtsp

import java.io.Closeable
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Serializes MediaCodec creation onto one owner thread and times out the caller, not the platform call.
 *
 * After a timeout, this gate marks the user attempt abandoned and disables hardware creation
 * after repeated timeouts.
 */
class MediaCodecCreateGate<C : Any>(
    private val factory: CodecFactory<C>,
    threadName: String = "garnelio-mediacodec-owner",
    private val clockMs: () -> Long = { System.nanoTime() / 1_000_000L },
    private val minStartedLifetimeMs: Long = 0L,
    private val logger: (String) -> Unit = {},
) : Closeable {
    // Outcome of one attempt as seen by await; Started is the only variant carrying a codec, and
    // the timing fields are clockMs millisecond spans measured on the owner thread.
    sealed class Result<out C : Any> {
        /**
         * startedAtMs is the clock value right after start returned; it is passed back into
         * release so minStartedLifetimeMs can be enforced.
         */
        data class Started<C : Any>(
            val codec: C,
            val attemptId: Long,
            val generation: Long,
            val codecName: String,
            val elapsedMs: Long,
            val createMs: Long,
            val configureMs: Long,
            val startMs: Long,
            val startedAtMs: Long,
        ) : Result<C>()

        /**
         * Produced only by await when the caller's wait expires before the owner thread finishes;
         * the platform call keeps running and the owner thread releases its codec later.
         * permanentlyDisabled tells whether this or an earlier timeout moved the gate to DISABLED.
         */
        data class TimedOut<C : Any>(
            val attemptId: Long,
            val generation: Long,
            val codecName: String,
            val elapsedMs: Long,
            val permanentlyDisabled: Boolean,
        ) : Result<C>()

        /**
         * Carries the error thrown by create, configure, start or afterStart, the interruption of
         * a waiting caller, or a second delivery of the same codec.
         */
        data class Failed<C : Any>(
            val attemptId: Long,
            val generation: Long,
            val codecName: String,
            val failure: Throwable,
        ) : Result<C>()

        /**
         * The codec was created but not handed over because the attempt was abandoned or its
         * generation went stale; the gate has already sent it to stop and release.
         */
        data class Abandoned<C : Any>(
            val attemptId: Long,
            val generation: Long,
            val codecName: String,
            val reason: String,
        ) : Result<C>()
    }

    // The busy and disabled exceptions fill Submission.Rejected.failure; the ownership exception
    // is wrapped in Result.Failed when a Started result is delivered twice.
    class CodecCreateBusyException(message: String) : RuntimeException(message)
    class CodecCreateDisabledException(message: String) : RuntimeException(message)
    class CodecCreateAbandonedException(message: String) : RuntimeException(message)
    class CodecOwnershipAlreadyDeliveredException(message: String) : RuntimeException(message)

    enum class RejectReason {
        BUSY,
        DISABLED,
    }

    // Computed on demand by hardwareCreateState, so it reflects the flags at the moment of the
    // call.
    enum class HardwareCreateState {
        READY,
        BUSY,
        RETRY_AFTER_FIRST_TIMEOUT,
        DISABLED,
    }

    // Immediate answer of submit: either an Attempt to await or a rejection that never reached the
    // owner thread.
    sealed class Submission<out C : Any> {
        data class Submitted<C : Any>(val attempt: Attempt<C>) : Submission<C>()

        /**
         * attemptId names the in-flight attempt that blocked this one, or is null when the gate is
         * disabled.
         */
        data class Rejected<out C : Any>(
            val reason: RejectReason,
            val attemptId: Long?,
            val generation: Long,
            val codecName: String,
            val failure: Throwable,
        ) : Submission<C>()
    }

    // Set by the thread factory when the executor creates its worker, so methods can detect that
    // they already run on the owner thread and avoid queuing work behind themselves.
    private val ownerThreadRef = AtomicReference<Thread?>(null)
    private val ownerExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, threadName).apply {
            // Daemon so a worker stuck in a platform call does not keep the JVM from exiting.
            isDaemon = true
            ownerThreadRef.set(this)
        }
    }
    // Ids start at 1 and are never reused, so log lines of different attempts can be told apart.
    private val nextAttemptId = AtomicLong(1L)
    // Holds at most one attempt; the owner thread clears it when the attempt finishes, or the next
    // submit clears it if its future is already done.
    private val activeAttempt = AtomicReference<Attempt<C>?>(null)
    // Counts timeouts reported by await over the gate's whole life; it is never reset.
    private val timeoutCount = AtomicInteger(0)
    // Once set it stays set, and submit rejects every later attempt.
    private val permanentlyDisabled = AtomicBoolean(false)

    val isPermanentlyDisabled: Boolean
        get() = permanentlyDisabled.get()

    // True while the registered attempt's future is incomplete; with no attempt registered it is
    // false.
    val hasUnresolvedCreate: Boolean
        get() = activeAttempt.get()?.future?.isDone == false

    val createTimeoutCount: Int
        get() = timeoutCount.get()

    // Checks in priority order, so DISABLED beats BUSY. Example: a count of 1 with an attempt
    // still running reports BUSY, not RETRY_AFTER_FIRST_TIMEOUT; a count of 2 always reports
    // DISABLED because the second timeout sets the flag.
    fun hardwareCreateState(): HardwareCreateState = when {
        permanentlyDisabled.get() -> HardwareCreateState.DISABLED
        hasUnresolvedCreate -> HardwareCreateState.BUSY
        timeoutCount.get() == 1 -> HardwareCreateState.RETRY_AFTER_FIRST_TIMEOUT
        else -> HardwareCreateState.READY
    }

    // Only logs and changes no state; the create.busy line appears only while an attempt is still
    // running, and attemptId is null when none is registered.
    fun logRetrySkipped(codecName: String, generation: Long, reason: String) {
        val active = activeAttempt.get()
        if (active != null && active.future.isDone.not()) {
            log(
                "create.busy attemptId=${active.attemptId} generation=${active.generation} codecName=${active.codecName} " +
                    "threadName=${Thread.currentThread().name} elapsedMs=0",
            )
        }
        val activeLabel = active?.attemptId
        log(
            "retry.skipped reason=$reason attemptId=$activeLabel generation=$generation codecName=$codecName " +
                "threadName=${Thread.currentThread().name} elapsedMs=0",
        )
    }

    // configure, start and afterStart later run in that order on the owner thread; stop and
    // release are kept for teardown. Called on the owner thread it cannot wait, so any running
    // attempt is reported busy at once.
    fun submit(
        codecName: String,
        generation: Long,
        timeoutMs: Long,
        isGenerationValid: (Long) -> Boolean,
        configure: (C) -> Unit,
        start: (C) -> Unit,
        afterStart: (C) -> Unit = {},
        stop: (C) -> Unit,
        release: (C) -> Unit,
    ): Submission<C> {
        // Checked first, so a disabled gate never waits and never queues work.
        if (permanentlyDisabled.get()) {
            val failure = CodecCreateDisabledException("Hardware MediaCodec create disabled after repeated timeouts")
            log("retry.skipped reason=disabled attemptId=null generation=$generation codecName=$codecName threadName=${Thread.currentThread().name} elapsedMs=0")
            return Submission.Rejected(RejectReason.DISABLED, null, generation, codecName, failure)
        }

        // May block for up to CREATE_BUSY_WAIT_MS hoping the running attempt completes; a non-null
        // return means it did not.
        val existing = waitForActiveCreateToFinish(codecName, generation, isGenerationValid)
        if (existing != null) {
            val failure = CodecCreateBusyException(
                "MediaCodec create still in-flight: ${existing.codecName}",
            )
            log(
                "create.busy attemptId=${existing.attemptId} generation=${existing.generation} " +
                    "codecName=${existing.codecName} threadName=${Thread.currentThread().name} elapsedMs=0",
            )
            log(
                "retry.skipped reason=create_in_flight attemptId=${existing.attemptId} " +
                    "generation=$generation codecName=$codecName threadName=${Thread.currentThread().name} elapsedMs=0",
            )
            return Submission.Rejected(
                reason = RejectReason.BUSY,
                attemptId = existing.attemptId,
                generation = generation,
                codecName = codecName,
                failure = failure,
            )
        }

        // The id is consumed even if the reservation below fails.
        val attempt = Attempt(
            gate = this,
            attemptId = nextAttemptId.getAndIncrement(),
            generation = generation,
            codecName = codecName,
            timeoutMs = timeoutMs,
            isGenerationValid = isGenerationValid,
            configure = configure,
            start = start,
            afterStart = afterStart,
            stop = stop,
            release = release,
        )
        // Another caller can register between the wait above and this point; the compare-and-set
        // keeps the single-attempt rule when two submits race.
        if (!activeAttempt.compareAndSet(null, attempt)) {
            val active = activeAttempt.get()
            val failure = CodecCreateBusyException(
                "MediaCodec create still in-flight: ${active?.codecName}",
            )
            log(
                "create.busy attemptId=${active?.attemptId} generation=${active?.generation ?: generation} " +
                    "codecName=${active?.codecName ?: codecName} threadName=${Thread.currentThread().name} elapsedMs=0",
            )
            log(
                "retry.skipped reason=create_in_flight attemptId=${active?.attemptId} " +
                    "generation=$generation codecName=$codecName threadName=${Thread.currentThread().name} elapsedMs=0",
            )
            return Submission.Rejected(
                reason = RejectReason.BUSY,
                attemptId = active?.attemptId,
                generation = generation,
                codecName = codecName,
                failure = failure,
            )
        }
        // Queued after the reservation, so the owner thread finds the attempt already registered.
        ownerExecutor.execute { runAttempt(attempt) }
        return Submission.Submitted(attempt)
    }

    // Polls instead of blocking on the future, so the wait can give up after a fixed total budget.
    // Example: an attempt finishing after 130 ms is seen done on a later poll, cleared, and the
    // loop then returns null so the caller can register.
    private fun waitForActiveCreateToFinish(
        codecName: String,
        generation: Long,
        isGenerationValid: (Long) -> Boolean,
    ): Attempt<C>? {
        val startedAtMs = clockMs()
        var waitingLogged = false
        while (true) {
            val active = activeAttempt.get() ?: return null
            if (active.future.isDone) {
                // A failed compare-and-set means another thread already cleared or replaced the
                // slot, so the loop simply reads it again.
                activeAttempt.compareAndSet(active, null)
                continue
            }
            // Waiting on the owner thread would never end, since the running attempt needs that
            // same thread, and a stale generation has no reason to wait.
            if (Thread.currentThread() == ownerThreadRef.get() || !isGenerationValid(generation)) {
                return active
            }
            val elapsedMs = clockMs() - startedAtMs
            if (elapsedMs >= CREATE_BUSY_WAIT_MS) return active
            if (!waitingLogged) {
                log(
                    "create.busy.wait activeAttemptId=${active.attemptId} activeGeneration=${active.generation} " +
                        "activeCodec=${active.codecName} generation=$generation codecName=$codecName " +
                        "threadName=${Thread.currentThread().name} maxWaitMs=$CREATE_BUSY_WAIT_MS",
                )
                waitingLogged = true
            }
            // The last sleep is trimmed to the remaining budget; for example, after 890 ms it
            // sleeps 10 ms, not 20.
            val remainingMs = CREATE_BUSY_WAIT_MS - elapsedMs
            try {
                Thread.sleep(minOf(CREATE_BUSY_WAIT_STEP_MS, remainingMs))
            } catch (error: InterruptedException) {
                // Restores the interrupt flag and reports busy instead of waiting further.
                Thread.currentThread().interrupt()
                return active
            }
        }
    }

    // Uses the default 1500 ms release timeout.
    fun releaseStartedCodec(
        codec: C,
        codecName: String,
        attemptId: Long?,
        generation: Long,
        started: Boolean,
        reason: String,
        stop: (C) -> Unit,
        release: (C) -> Unit,
        startedAtMs: Long? = null,
    ): Boolean = releaseStartedCodec(
        codec, codecName, attemptId, generation, started, reason, stop, release, CODEC_RELEASE_TIMEOUT_MS, startedAtMs,
    )

    // Returns true only when stop (if the codec was started) and release both ran without throwing
    // within timeoutMs. On the owner thread it runs inline, since queuing there would wait on
    // itself.
    fun releaseStartedCodec(
        codec: C,
        codecName: String,
        attemptId: Long?,
        generation: Long,
        started: Boolean,
        reason: String,
        stop: (C) -> Unit,
        release: (C) -> Unit,
        timeoutMs: Long,
        startedAtMs: Long? = null,
    ): Boolean {
        if (Thread.currentThread() == ownerThreadRef.get()) {
            return stopReleaseOnOwner(codec, codecName, attemptId, generation, started, reason, stop, release, startedAtMs)
        }
        // Queued behind any attempt the owner thread is still running, so a hung create also
        // delays this release and uses up timeoutMs.
        val future = ownerExecutor.submit(Callable {
            stopReleaseOnOwner(codec, codecName, attemptId, generation, started, reason, stop, release, startedAtMs)
        })
        return try {
            future.get(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (error: TimeoutException) {
            // cancel(true) interrupts the owner thread. A release that cannot finish in time also
            // disables hardware creation, at once rather than after a second timeout.
            future.cancel(true)
            permanentlyDisabled.set(true)
            log(
                "release.timeout attemptId=$attemptId generation=$generation codecName=$codecName " +
                    "threadName=${Thread.currentThread().name} timeoutMs=$timeoutMs reason=$reason",
            )
            false
        } catch (error: InterruptedException) {
            future.cancel(true)
            Thread.currentThread().interrupt()
            false
        } catch (error: Throwable) {
            log(
                "release.failed attemptId=$attemptId generation=$generation codecName=$codecName " +
                    "threadName=${Thread.currentThread().name} failed=${error.message}",
            )
            false
        }
    }

    // Runs on the owner thread. Each phase is timed with clockMs and followed by a canDeliver
    // check, so a caller that gave up or a generation that went stale stops the sequence at the
    // next boundary and the codec is torn down here rather than handed out. Each path completes
    // the future and clears the active slot.
    private fun runAttempt(attempt: Attempt<C>) {
        // Kept outside the try so the catch knows whether there is a codec to release and whether
        // it needs stop first.
        var created: C? = null
        var started = false
        var startedAtMs: Long? = null
        val threadName = Thread.currentThread().name
        val totalStartedAtMs = clockMs()
        fun elapsed(): Long = clockMs() - totalStartedAtMs
        try {
            log(
                "create.begin attemptId=${attempt.attemptId} generation=${attempt.generation} " +
                    "codecName=${attempt.codecName} threadName=$threadName elapsedMs=0",
            )
            val createStartedAtMs = clockMs()
            // May block for a long time; the caller's own timeout in await exists so the caller
            // does not wait on this call.
            val codec = factory.createByCodecName(attempt.codecName)
            created = codec
            val createMs = clockMs() - createStartedAtMs
            log(
                "create.returned attemptId=${attempt.attemptId} generation=${attempt.generation} " +
                    "codecName=${attempt.codecName} threadName=$threadName elapsedMs=${elapsed()} createMs=$createMs",
            )
            // started=false here skips stop, since the codec was never started.
            if (!attempt.canDeliver()) {
                logLateRelease(attempt, "abandoned_after_create", elapsed())
                stopReleaseOnOwner(codec, attempt.codecName, attempt.attemptId, attempt.generation, false, "abandoned after create", attempt.stop, attempt.release)
                attempt.future.complete(
                    Result.Abandoned(
                        attemptId = attempt.attemptId,
                        generation = attempt.generation,
                        codecName = attempt.codecName,
                        reason = "abandoned after create",
                    ),
                )
                // Clears the slot only if it still holds this attempt.
                activeAttempt.compareAndSet(attempt, null)
                return
            }
            log("configure.begin attemptId=${attempt.attemptId} generation=${attempt.generation} codecName=${attempt.codecName} threadName=$threadName elapsedMs=${elapsed()}")
            val configureStartedAtMs = clockMs()
            attempt.configure(codec)
            val configureMs = clockMs() - configureStartedAtMs
            log("configure.end attemptId=${attempt.attemptId} generation=${attempt.generation} codecName=${attempt.codecName} threadName=$threadName elapsedMs=${elapsed()} configureMs=$configureMs")
            if (!attempt.canDeliver()) {
                logLateRelease(attempt, "abandoned_after_configure", elapsed())
                stopReleaseOnOwner(codec, attempt.codecName, attempt.attemptId, attempt.generation, false, "abandoned after configure", attempt.stop, attempt.release)
                attempt.future.complete(
                    Result.Abandoned(
                        attemptId = attempt.attemptId,
                        generation = attempt.generation,
                        codecName = attempt.codecName,
                        reason = "abandoned after configure",
                    ),
                )
                activeAttempt.compareAndSet(attempt, null)
                return
            }
            log("start.begin attemptId=${attempt.attemptId} generation=${attempt.generation} codecName=${attempt.codecName} threadName=$threadName elapsedMs=${elapsed()}")
            val startInvocationAtMs = clockMs()
            attempt.start(codec)
            // Set right after start so that a failure in afterStart still tears the codec down
            // with stop.
            started = true
            val startedNowAtMs = clockMs()
            startedAtMs = startedNowAtMs
            val startMs = startedNowAtMs - startInvocationAtMs
            log("start.end attemptId=${attempt.attemptId} generation=${attempt.generation} codecName=${attempt.codecName} threadName=$threadName elapsedMs=${elapsed()} startMs=$startMs")
            attempt.afterStart(codec)
            // Checked after afterStart too, so a caller that timed out meanwhile never receives a
            // running codec; the real start time is passed so the minimum lifetime is honoured.
            if (!attempt.canDeliver()) {
                logLateRelease(attempt, "abandoned_after_start", elapsed())
                stopReleaseOnOwner(codec, attempt.codecName, attempt.attemptId, attempt.generation, true, "abandoned after start", attempt.stop, attempt.release, startedNowAtMs)
                attempt.future.complete(
                    Result.Abandoned(
                        attemptId = attempt.attemptId,
                        generation = attempt.generation,
                        codecName = attempt.codecName,
                        reason = "abandoned after start",
                    ),
                )
            } else {
                // Completing the future does not hand over ownership yet; deliver in await does
                // that, and may still release the codec if the generation went stale meanwhile.
                attempt.future.complete(
                    Result.Started(
                        codec = codec,
                        attemptId = attempt.attemptId,
                        generation = attempt.generation,
                        codecName = attempt.codecName,
                        elapsedMs = elapsed(),
                        createMs = createMs,
                        configureMs = configureMs,
                        startMs = startMs,
                        startedAtMs = startedNowAtMs,
                    ),
                )
            }
            activeAttempt.compareAndSet(attempt, null)
        } catch (error: Throwable) {
            try {
                created?.let {
                    stopReleaseOnOwner(it, attempt.codecName, attempt.attemptId, attempt.generation, started, "init failed: ${error.javaClass.simpleName}", attempt.stop, attempt.release, startedAtMs)
                }
                attempt.future.complete(
                    Result.Failed(attempt.attemptId, attempt.generation, attempt.codecName, error),
                )
            } finally {
                // In finally so the slot is freed even if teardown or completing the future
                // throws.
                activeAttempt.compareAndSet(attempt, null)
            }
        }
    }

    // Runs once per attempt, guarded by timeoutReported. Example: the first timeout gives count 1
    // and returns false; the second, from any later attempt, gives 2, sets the flag and returns
    // true.
    private fun onAttemptTimedOut(attempt: Attempt<C>, elapsedMs: Long): Boolean {
        val currentTimeoutCount = timeoutCount.incrementAndGet()
        if (currentTimeoutCount >= 2) {
            permanentlyDisabled.set(true)
        }
        log(
            "create.timeout attemptId=${attempt.attemptId} generation=${attempt.generation} codecName=${attempt.codecName} " +
                "threadName=${Thread.currentThread().name} elapsedMs=$elapsedMs timeoutCount=$currentTimeoutCount permanentlyDisabled=${permanentlyDisabled.get()}",
        )
        return permanentlyDisabled.get()
    }

    // Internal so Attempt.deliver can log the stale-delivery case in the same format.
    internal fun logLateRelease(attempt: Attempt<C>, reason: String, elapsedMs: Long) {
        log(
            "create.late_release attemptId=${attempt.attemptId} generation=${attempt.generation} codecName=${attempt.codecName} " +
                "threadName=${Thread.currentThread().name} elapsedMs=$elapsedMs reason=$reason",
        )
    }

    // Stop and release failures are caught and logged separately, so release is still tried when
    // stop throws; the result is false if either threw.
    private fun stopReleaseOnOwner(
        codec: C,
        codecName: String,
        attemptId: Long?,
        generation: Long,
        started: Boolean,
        reason: String,
        stop: (C) -> Unit,
        release: (C) -> Unit,
        startedAtMs: Long? = null,
    ): Boolean {
        val threadName = Thread.currentThread().name
        var releasedSafely = true
        if (started) {
            // Runs before stop, so a codec torn down right after start is kept alive for at least
            // minStartedLifetimeMs.
            delayReleaseIfTooYoung(codecName, attemptId, generation, startedAtMs, reason, threadName)
            val stopStartedAtMs = clockMs()
            log("stop.begin attemptId=$attemptId generation=$generation codecName=$codecName threadName=$threadName elapsedMs=0 reason=$reason")
            runCatching { stop(codec) }.onFailure { error ->
                releasedSafely = false
                log(
                    "stop.end attemptId=$attemptId generation=$generation codecName=$codecName threadName=$threadName " +
                        "elapsedMs=${clockMs() - stopStartedAtMs} failed=${error.message}",
                )
            }.onSuccess {
                log("stop.end attemptId=$attemptId generation=$generation codecName=$codecName threadName=$threadName elapsedMs=${clockMs() - stopStartedAtMs}")
            }
        }
        val releaseStartedAtMs = clockMs()
        log("release.begin attemptId=$attemptId generation=$generation codecName=$codecName threadName=$threadName elapsedMs=0 reason=$reason")
            runCatching { release(codec) }.onFailure { error ->
                releasedSafely = false
                log(
                    "release.end attemptId=$attemptId generation=$generation codecName=$codecName threadName=$threadName " +
                        "elapsedMs=${clockMs() - releaseStartedAtMs} failed=${error.message}",
                )
            }.onSuccess {
                log("release.end attemptId=$attemptId generation=$generation codecName=$codecName threadName=$threadName elapsedMs=${clockMs() - releaseStartedAtMs}")
            }
            return releasedSafely
        }

    // Example: with minStartedLifetimeMs 500, a codec started 120 ms ago sleeps 380 ms; a codec
    // 600 ms old or a null start time does not wait. The sleep holds the owner thread, so it also
    // delays queued attempts and releases.
    private fun delayReleaseIfTooYoung(
        codecName: String,
        attemptId: Long?,
        generation: Long,
        startedAtMs: Long?,
        reason: String,
        threadName: String,
    ) {
        if (minStartedLifetimeMs <= 0L || startedAtMs == null) return
        val ageMs = clockMs() - startedAtMs
        val waitMs = minStartedLifetimeMs - ageMs
        if (waitMs <= 0L) return
        log(
            "release.delay attemptId=$attemptId generation=$generation codecName=$codecName threadName=$threadName " +
                "ageMs=$ageMs waitMs=$waitMs reason=$reason",
        )
        try {
            Thread.sleep(waitMs)
        } catch (error: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    private fun log(message: String) {
        logger(message)
    }

    // shutdownNow interrupts the owner thread and drops queued tasks, so their futures are never
    // completed.
    override fun close() {
        ownerExecutor.shutdownNow()
    }

    // Shared between the caller, who calls await, and the owner thread, which completes future.
    // abandoned is a one-way signal from caller to owner; ownershipDelivered lets a started codec
    // reach at most one receiver or be released once.
    class Attempt<C : Any>(
        private val gate: MediaCodecCreateGate<C>,
        val attemptId: Long,
        val generation: Long,
        val codecName: String,
        private val timeoutMs: Long,
        private val isGenerationValid: (Long) -> Boolean,
        internal val configure: (C) -> Unit,
        internal val start: (C) -> Unit,
        internal val afterStart: (C) -> Unit,
        internal val stop: (C) -> Unit,
        internal val release: (C) -> Unit,
    ) {
        internal val future = CompletableFuture<Result<C>>()
        internal val abandoned = AtomicBoolean(false)
        private val timeoutReported = AtomicBoolean(false)
        private val ownershipDelivered = AtomicBoolean(false)
        /**
         * Timeouts are measured from construction in submit, so they include time spent queued on
         * the owner thread.
         */
        private val startedAtMs = gate.clockMs()

        /**
         * Waits up to timeoutMs for the owner thread. It may be called more than once; later calls
         * never hand out the codec again.
         */
        fun await(): Result<C> = try {
            deliver(future.get(timeoutMs, TimeUnit.MILLISECONDS))
        } catch (error: TimeoutException) {
            // The future can complete between the timeout and this check; then the finished result
            // is used instead of reporting a timeout.
            if (future.isDone) {
                deliver(future.get())
            } else {
                // Tells the owner thread to tear the codec down at its next canDeliver check
                // instead of completing with Started.
                abandoned.set(true)
                val elapsedMs = gate.clockMs() - startedAtMs
                // Only the first timed-out await of an attempt counts against the gate; repeated
                // awaits just read the flag.
                val disabled = if (timeoutReported.compareAndSet(false, true)) {
                    gate.onAttemptTimedOut(this, elapsedMs)
                } else {
                    gate.isPermanentlyDisabled
                }
                Result.TimedOut(
                    attemptId = attemptId,
                    generation = generation,
                    codecName = codecName,
                    elapsedMs = elapsedMs,
                    permanentlyDisabled = disabled,
                )
            }
        } catch (error: InterruptedException) {
            // An interrupted caller also abandons the attempt but is not counted as a timeout.
            abandoned.set(true)
            Thread.currentThread().interrupt()
            Result.Failed(attemptId, generation, codecName, error)
        }

        /**
         * The generation callback is evaluated on whichever thread checks, owner or caller.
         */
        internal fun canDeliver(): Boolean = !abandoned.get() && isGenerationValid(generation)

        /**
         * Checks canDeliver again on the caller's thread because the generation may have gone
         * stale after the owner completed the future; non-Started results pass through unchanged.
         */
        private fun deliver(result: Result<C>): Result<C> {
            if (result is Result.Started<C>) {
                if (!canDeliver()) {
                    // Only the first stale delivery releases; a repeated await returns Abandoned
                    // without releasing again.
                    if (ownershipDelivered.compareAndSet(false, true)) {
                        gate.logLateRelease(this, "stale_before_delivery", result.elapsedMs)
                        // Called on the caller's thread, so this waits up to 1500 ms for the owner
                        // thread to tear the codec down.
                        gate.releaseStartedCodec(
                            result.codec,
                            codecName,
                            attemptId,
                            generation,
                            true,
                            "stale generation before ownership delivery",
                            stop,
                            release,
                            startedAtMs = result.startedAtMs,
                        )
                    }
                    return Result.Abandoned(
                        attemptId = attemptId,
                        generation = generation,
                        codecName = codecName,
                        reason = "stale generation before ownership delivery",
                    )
                }
                // A second await after a successful delivery gets Failed, so the codec has a
                // single owner.
                if (!ownershipDelivered.compareAndSet(false, true)) {
                    return Result.Failed(
                        attemptId = attemptId,
                        generation = generation,
                        codecName = codecName,
                        failure = CodecOwnershipAlreadyDeliveredException(
                            "Codec ownership already delivered for $codecName attempt=$attemptId",
                        ),
                    )
                }
            }
            return result
        }
    }

    private companion object {
        const val CODEC_RELEASE_TIMEOUT_MS = 1500L
        /**
         * With a 20 ms step, the 900 ms busy wait in submit polls about 45 times before giving up.
         */
        const val CREATE_BUSY_WAIT_MS = 900L
        const val CREATE_BUSY_WAIT_STEP_MS = 20L
    }
}
