/*
 * Gives grid cells equal gaps. The column comes from adapter position modulo spanCount, which
 * assumes every item takes one span. The dp spacing is converted to pixels on each call.
 */
package com.alratia.robot.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacingDp: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacingPx = (spacingDp * parent.context.resources.displayMetrics.density).toInt()
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        if (includeEdge) {
            // Example with 3 columns and 30px spacing: column 0 gets 30/10, column 1 gets 20/20,
            // column 2 gets 10/30. Every inner gap and both outer edges come to 30px.
            outRect.left = spacingPx - column * spacingPx / spanCount
            outRect.right = (column + 1) * spacingPx / spanCount
            if (position < spanCount) outRect.top = spacingPx
            outRect.bottom = spacingPx
        } else {
            // With the same numbers: column 0 gets 0/20, column 1 gets 10/10, column 2 gets 20/0.
            // Inner gaps are 30px and outer edges 0; only rows after the first get a top gap.
            outRect.left = column * spacingPx / spanCount
            outRect.right = spacingPx - (column + 1) * spacingPx / spanCount
            if (position >= spanCount) outRect.top = spacingPx
        }
    }
}
