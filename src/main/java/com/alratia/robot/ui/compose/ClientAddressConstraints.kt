/*
 * Stacks a view directly below the client address reference with their start edges aligned, using
 * no margin and setting no width.
 */
package com.alratia.robot.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ClientAddressConstraints(
    private val clientAddress: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(clientAddress.bottom)
            start.linkTo(clientAddress.start)
        }
    }

}
