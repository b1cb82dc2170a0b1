/*
 * Each time it is invoked, it builds a RawConstraintSet from a clone of the scope's container. On
 * first use it seeds both the start and end states, and every later snapshot is queued on the
 * channel.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ConstraintSetSaver(
  private val scope: ConstraintLayoutScope,
  private val start: MutableState<RawConstraintSet?>,
  private val end: MutableState<RawConstraintSet?>,
  private val channel: Channel<RawConstraintSet?>,
) : Function0<Unit> {
  override fun invoke() {
    val raw = RawConstraintSet(scope.containerObject.clone())
    // The first snapshot becomes both start and end; later ones are queued on the channel.
    if (start.value == null || end.value == null) {
      start.value = raw
      end.value = start.value
    } else {
      channel.trySend(element = raw)
    }
  }
}
