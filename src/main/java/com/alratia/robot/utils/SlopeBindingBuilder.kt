/*
 * Creates a slope report page binding for a project and sets its pipeline view's display flags,
 * section and tolerance from the constructor arguments. build makes a new binding on every call.
 */
package com.alratia.robot.utils

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.alratia.databinding.ReportPageSlopeLayoutBinding
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.utils.pdfUtil.ReportPageSlopeUtil

class SlopeBindingBuilder(
    private val project: Project,
    private val slopeContext: Context,
    private val life: LifecycleOwner,
    private val showCurve: Boolean,
    private val showTolerance: Boolean,
    private val showGrid: Boolean,
    private val showPercent: Boolean,
    private val showHeight: Boolean,
    private val section: Section,
    private val toleranceMm: Float?,
) {


    fun build(): ReportPageSlopeLayoutBinding {


        // The point list passed here is empty, so the returned view shows no measure points until
        // setData is called on it.
        val slopeItem = ReportPageSlopeUtil.drawReportPageSlopeInfo(
            project,
            arrayListOf(), slopeContext, 8, life
        )

        // The showCurve flag controls the view's angle line.
        slopeItem.pipelineView.showAngleLine = showCurve
        // 使用误差线  显示不显示
        slopeItem.pipelineView.showTolerance = showTolerance
        slopeItem.pipelineView.showGrid = showGrid
        slopeItem.pipelineView.showSlopePercent = showPercent
        // 在画布中高亮显示区间高度差
        slopeItem.pipelineView.showSectionHeight = showHeight

        slopeItem.pipelineView.section = section
        // A null tolerance keeps the view's existing toleranceMm instead of overwriting it.
        if (toleranceMm != null) {
            slopeItem.pipelineView.toleranceMm = toleranceMm
        }
        return slopeItem
    }

}
