/*
 * Aligns a view's top with the project name reference and pins its end to the parent's end. It
 * sets no start constraint.
 */
package com.alratia.robot.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ProjectNameConstraints(
    private val projectName: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(projectName.top)
            end.linkTo(parent.end)
        }
    }

}
