/*
 * Runs suspending keyboard-control blocks one at a time: each runs on one daemon thread while
 * holding a shared mutex, so a block that suspends still holds back the next one until it
 * finishes.
 */
package com.alratia.robot.keyboard

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object KeyboardControlOperationQueue {
    private const val THREAD_NAME = "hmx-keyboard-control"

    private val dispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, THREAD_NAME).apply { isDaemon = true }
    }.asCoroutineDispatcher()
    internal val mutex = Mutex()
    /**
     * SupervisorJob keeps one failed block from cancelling the scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    suspend fun <T> execute(block: suspend () -> T): T {
        return scope.async {
            mutex.withLock {
                block()
            }
        }.await()
    }
}
