/*
 * Prepares slope report views off screen. One helper forces any view to a fixed 1440 by 1000 pixel
 * image and lays it out. The other inflates the slope page and binds the project and page number.
 * It then feeds the gradient view its measure points and the display scale read from preferences,
 * sizes the page at twice A4 and returns the binding.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.databinding.ReportPageSlopeLayoutBinding
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.views.PipelineGradientView
import com.alratia.robot.utils.HmiSharePreferenceUtils

class ReportPageSlopeUtil{
    companion object {
    const val SLOPE_REPORT_IMAGE_WIDTH = 1440
    const val SLOPE_REPORT_IMAGE_HEIGHT = 1000
    /**
     * Measures with EXACTLY specs, so the view ends up at 1440 by 1000 pixels whatever its layout
     * params say. Layout then places it at the origin, ready to be drawn to a canvas.
     */
    fun layoutSlopeReportImage(view: View) {
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(SLOPE_REPORT_IMAGE_WIDTH, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(SLOPE_REPORT_IMAGE_HEIGHT, View.MeasureSpec.EXACTLY)
        view.measure(widthMeasureSpec, heightMeasureSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    fun drawReportPageSlopeInfo(project: Project, data: List<PipelineGradientView.MeasurePoint>, context: Context?, page:Int,viewLifecycleOwner: LifecycleOwner): ReportPageSlopeLayoutBinding {

        val inflater = LayoutInflater.from(context)

        val binding: ReportPageSlopeLayoutBinding = DataBindingUtil.inflate(inflater,R.layout.report_page_slope_layout,null, false)

        binding.project = project
        binding.section = binding.section
        binding.page = page
        binding.lifecycleOwner = viewLifecycleOwner


        binding.executePendingBindings()

        binding.pipelineView.setData(data)
        val displaySetting = HmiSharePreferenceUtils.getSlopeDisplayScale()
        // Four scale values are read by index, so the stored setting must hold at least four
        // entries. They are applied after setData and before measure.
        binding.pipelineView.setDisplayScale(displaySetting[0],displaySetting[1],displaySetting[2],displaySetting[3])


        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageWidth*2, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageHeight*2, View.MeasureSpec.EXACTLY)


        binding.root.measure(widthMeasureSpec, heightMeasureSpec)
        binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)

        return binding
    }
    }
}
