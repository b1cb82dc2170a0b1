/*
 * Stacks a view directly under the address detail reference with their start edges aligned, using
 * no margin and setting no width.
 */
package com.alratia.robot.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ZipCodeConstraints(
    private val addressDetail: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(addressDetail.bottom)
            start.linkTo(addressDetail.start)
        }
    }
}
