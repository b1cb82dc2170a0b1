/*
 * Calls the callback each time a token starts while no other token is started; tokens are matched
 * by identity, not equality, and stopping or destroying one removes it.
 */
package com.alratia.robot.keyboard

import java.util.Collections
import java.util.IdentityHashMap

internal class HmxForegroundTracker<T : Any>(
    private val onEnterForeground: () -> Unit,
) {
    private val startedTokens: MutableSet<T> = Collections.newSetFromMap(IdentityHashMap<T, Boolean>())

    fun onStarted(token: T) {
        val wasBackground = startedTokens.isEmpty()
        if (startedTokens.add(token) && wasBackground) {
            onEnterForeground()
        }
    }

    fun onStopped(token: T) {
        startedTokens.remove(token)
    }

    fun onDestroyed(token: T) {
        startedTokens.remove(token)
    }
}
