/*
 * Measure policy for a constraint layout. The measurer sizes all children against the inline
 * constraint set, then places them using the placeables it recorded while measuring.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class SectionLayoutMeasurePolicy(
  private val contentTracker: MutableState<*>,
  private val measurer: Measurer2,
  private val constraintSet: ConstraintSetForInlineDsl,
  private val optimizationLevel: Int,
  private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
  override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
    // Filled by performMeasure and read back by performLayout. A new map for each pass keeps
    // placeables from an earlier pass out.
    val placeables = mutableMapOf<Measurable, Placeable>()
    // Reading these states subscribes the measure pass to their changes.
    contentTracker.value
    val layoutSize = measurer.performMeasure(
      constraints = constraints,
      layoutDirection = layoutDirection,
      constraintSet = constraintSet,
      measurables = measurables,
      placeableMap = placeables,
      optimizationLevel = optimizationLevel,
    )
    // This state is read too, so a toggle of the flag, as RemeasureTrigger does, reruns
    // measurement.
    remeasureRequesterState.value
    return layout(
      width = layoutSize.width,
      height = layoutSize.height,
    ) {
      with(measurer) {
        // Runs in the placement phase, after measure has filled the map.
        performLayout(measurables, placeables)
      }
    }
  }
}
