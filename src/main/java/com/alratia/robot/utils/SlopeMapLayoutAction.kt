/*
 * Loads measured points into a slope report binding's pipeline view and then lays that view out
 * for the report image through ReportPageSlopeUtil.
 */
package com.alratia.robot.utils

import android.view.View

import com.alratia.databinding.ReportPageSlopeLayoutBinding
import com.alratia.robot.ui.views.PipelineGradientView
import com.alratia.robot.utils.pdfUtil.ReportPageSlopeUtil

class SlopeMapLayoutAction(
    private val binding: ReportPageSlopeLayoutBinding,
    private val resultPoints: List<PipelineGradientView.MeasurePoint>,
) {


    fun run() {
        // Data is set first so that the layout pass that follows sees these points.
        binding.pipelineView.setData(resultPoints)
        ReportPageSlopeUtil.layoutSlopeReportImage(binding.pipelineView as View)
    }

}
