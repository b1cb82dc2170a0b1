/*
 * Places an element 20dp below the topStrip reference, starting at the parent's start, leaving
 * width and height at their defaults.
 */
package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class SectionListConstraints(
    private val sectionList: ConstrainedLayoutReference,
    private val topStrip: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            // The end edge follows the sectionList reference rather than the parent.
            end.linkTo(sectionList.end)
            top.linkTo(topStrip.bottom, margin = 20.dp)
        }
    }
}
