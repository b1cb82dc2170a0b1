/*
 * Anchors a composable just below the project name and lines up their start edges.
 */
package com.alratia.robot.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainBelowProjectName(private val projectName: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(it: ConstrainScope) {
        with(it) {
            // Only top and start are linked, so end and bottom stay unset.
            top.linkTo(projectName.bottom)
            start.linkTo(projectName.start)
        }
    }
}
