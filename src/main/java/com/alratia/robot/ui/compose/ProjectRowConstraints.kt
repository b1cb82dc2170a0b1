/*
 * Fits a composable between the project name and the project date, bottom-aligned with the client
 * organization.
 */
package com.alratia.robot.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ProjectRowConstraints(
    private val clientOrganization: ConstrainedLayoutReference,
    private val projectName: ConstrainedLayoutReference,
    private val projectDate: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            bottom.linkTo(clientOrganization.bottom)
            // With both horizontal edges linked, the default bias centres it in the gap from name
            // to date.
            start.linkTo(projectName.end)
            end.linkTo(projectDate.start)
        }
    }
}
