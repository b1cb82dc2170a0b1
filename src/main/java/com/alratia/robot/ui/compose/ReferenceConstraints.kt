/*
 * Places the reference field 30 dp below the postal code field and aligns its start with the
 * client organization field. Two different references therefore set its vertical and horizontal
 * position.
 */
package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ReferenceConstraints(
    private val clientPostalCode: ConstrainedLayoutReference,
    private val clientOrganization: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(clientPostalCode.bottom, margin = 30.dp)
            start.linkTo(clientOrganization.start)
        }
    }

}
