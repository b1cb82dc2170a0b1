/*
 * Places the city field to the right of the postal code field and aligns their bottoms. The
 * field's width stretches across the space left up to the parent's end.
 */
package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class CityConstraints(
    private val clientPostalCode: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            width = Dimension.fillToConstraints
            bottom.linkTo(clientPostalCode.bottom)
            // The 20 dp margin keeps the city clear of the postal code field.
            start.linkTo(clientPostalCode.end, margin = 20.dp)
            end.linkTo(parent.end)
        }
    }

}
