package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class SectionTitleConstraints(
    private val sectionTitle: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start, margin = 35.dp)
            end.linkTo(parent.end, margin = 20.dp)
            top.linkTo(sectionTitle.bottom, margin = 20.dp)
            // The width becomes the parent width minus 55dp, e.g. a 400dp parent gives 345dp.
            width = Dimension.fillToConstraints
            height = Dimension.value(1.dp)
        }
    }
}
