package com.alratia.robot.ui.compose

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

/**
 * Captures the current constraints of the scope. Once both states hold a set, the new set is
 * sent to the channel; otherwise both states are initialised with it.
 */
class ConstraintSetCommitter(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val set = RawConstraintSet(scope.containerObject.clone())
        if (start.value != null && end.value != null) {
            // trySend never suspends; a full or closed channel drops the set.
            channel.trySend(set)
        } else {
            start.value = set
            // Both states get the same instance, so the first capture starts with no difference
            // between them.
            end.value = start.value
        }
    }
}
