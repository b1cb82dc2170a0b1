/*
 * Runs a block on a new daemon thread and waits up to timeoutMs, reporting COMPLETED or TIMED_OUT
 * with any throwable the block threw. On a timeout the thread keeps running unjoined; being a
 * daemon, it does not hold the JVM open.
 */
package com.torbenex.rtsp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

object BoundedTaskRunner {
    enum class Status {
        COMPLETED,
        TIMED_OUT,
    }

    data class Result(
        val status: Status,
        val error: Throwable?,
    )

    fun run(timeoutMs: Long, threadName: String, block: () -> Unit): Result {
        val latch = CountDownLatch(1)
        val error = AtomicReference<Throwable?>()
        Thread({
            try {
                block()
            } catch (throwable: Throwable) {
                error.set(throwable)
            } finally {
                latch.countDown()
            }
        }, threadName).apply {
            isDaemon = true
            start()
        }
        val completed = try {
            // A timeout of zero or below still waits 1 ms.
            latch.await(timeoutMs.coerceAtLeast(1L), TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // Restores the caller's interrupt flag and reports the run as TIMED_OUT.
            Thread.currentThread().interrupt()
            false
        }
        return Result(
            status = if (completed) Status.COMPLETED else Status.TIMED_OUT,
            error = error.get(),
        )
    }
}
