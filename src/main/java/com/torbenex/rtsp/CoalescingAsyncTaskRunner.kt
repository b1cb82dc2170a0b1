/*
 * Runs a task on one daemon thread and merges requests: while a run is queued and not yet started,
 * further requests are dropped. Exceptions from the task go to onFailure. Closing shuts the
 * executor down and waits a bounded time for it to finish.
 */
package com.torbenex.rtsp

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class CoalescingAsyncTaskRunner(
    threadName: String,
    private val onFailure: (Throwable) -> Unit = {},
    private val task: () -> Unit
) {
    private val closed = AtomicBoolean(false)
    private val taskPending = AtomicBoolean(false)
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, threadName).apply { isDaemon = true }
    }

    /** @return false if close wins the race and this request is rejected. */
    fun request(): Boolean {
        // Only the caller that flips taskPending from false to true queues a run; the others
        // return false, because the run already queued will serve them.
        if (closed.get() || !taskPending.compareAndSet(false, true)) return false
        return try {
            executor.execute {
                // The flag is cleared before the task starts, so a request made during a run
                // queues exactly one more run.
                taskPending.set(false)
                runCatching(task).exceptionOrNull()?.let(onFailure)
            }
            true
        } catch (_: RejectedExecutionException) {
            taskPending.set(false)
            false
        }
    }

    /** @return true only when a queued or active task has been proven idle. */
    fun closeAndAwait(timeoutMs: Long): Boolean {
        if (closed.compareAndSet(false, true)) executor.shutdown()
        return try {
            // A zero or negative timeout is raised to 1 ms.
            executor.awaitTermination(timeoutMs.coerceAtLeast(1L), TimeUnit.MILLISECONDS)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
            false
        }
    }
}
