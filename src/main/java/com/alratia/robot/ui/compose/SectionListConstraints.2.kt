package com.alratia.robot.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class SectionListConstraints(
  private val sectionList: ConstrainedLayoutReference,
  private val bottomBar: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
  override fun invoke(scope: ConstrainScope) {
    // Sits 20dp right of sectionList, 20dp from the parent's end, and 10dp above the bottom bar.
    scope.start.linkTo(anchor = sectionList.end, margin = 20f.dp)
    scope.end.linkTo(anchor = scope.parent.end, margin = 20f.dp)
    scope.top.linkTo(anchor = sectionList.top)
    scope.bottom.linkTo(anchor = bottomBar.top, margin = 10.dp)
    // Both dimensions stretch to fill the space between these anchors.
    scope.width = Dimension.fillToConstraints
    scope.height = Dimension.fillToConstraints
  }
}
