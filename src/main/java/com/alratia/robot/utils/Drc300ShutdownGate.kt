/*
 * One-way flag: tryStartShutdown uses compareAndSet so exactly one caller gets true, and the flag
 * is never reset.
 */
package com.alratia.robot.utils

import java.util.concurrent.atomic.AtomicBoolean

class Drc300ShutdownGate {
    private val shutdownStarted = AtomicBoolean(false)

    fun tryStartShutdown(): Boolean = shutdownStarted.compareAndSet(false, true)

    val isShutdownInProgress: Boolean
        get() = shutdownStarted.get()
}
