/*
 * Pins a view to the parent's top-start corner; one shared object serves every caller because it
 * holds no state.
 */
package com.alratia.robot.ui.compose

import androidx.constraintlayout.compose.ConstrainScope

object ParentTopStartConstraints : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
        }
    }
}
