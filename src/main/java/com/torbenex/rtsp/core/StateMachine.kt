package com.torbenex.rtsp.core

import android.util.Log

/**
 * Хранит состояние плеера и логирует переходы.
 */
class StateMachine(
    initialState: PlayerState = PlayerState.IDLE,
    private val tag: String = "StateMachine"
) {
    /**
     * Volatile lets current be read without the lock; writes go through the synchronized
     * transition.
     */
    @Volatile private var state = initialState

    val current: PlayerState get() = state

    /**
     * Переходит в новое состояние. Возвращает итоговое состояние.
     */
    @Synchronized
    fun transition(to: PlayerState, reason: String): PlayerState {
        val prev = state
        // A transition to the same state is a no-op and is not logged.
        if (prev == to) return prev
        state = to
        Log.i(tag, "state.transition $prev->${to} reason=$reason")
        return to
    }
}
