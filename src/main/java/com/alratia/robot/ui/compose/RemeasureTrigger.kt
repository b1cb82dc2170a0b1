/*
 * Invalidates a constraint layout by flipping a boolean state and marking its inline constraint
 * set dirty.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class RemeasureTrigger(
  private val remeasureRequesterState: MutableState<Boolean>,
  private val constraintSet: ConstraintSetForInlineDsl,
) : Function0<Unit> {
  override fun invoke() {
    // Toggling the state forces a new measure pass.
    remeasureRequesterState.value = !(remeasureRequesterState.value)
    // Both steps run on every call, with no check of whether anything changed.
    constraintSet.knownDirty = true
  }
}
