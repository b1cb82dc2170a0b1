/*
 * Renders the project information page off screen. It inflates the layout without a parent, binds
 * the project, the page number and the lifecycle owner, and applies the bindings at once. The view
 * is then measured and laid out at exactly twice the A4 point size, and the binding is returned
 * for drawing.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.databinding.ReportProjectInformationBinding
import com.alratia.robot.helper.dao.Project

class ReportPage4Util {
    companion object {
        fun drawReportPage4ProjectInfo(project: Project, context: Context?,currPage:Int,viewLifecycleOwner: LifecycleOwner): ReportProjectInformationBinding {

            val inflater = LayoutInflater.from(context)

            val binding: ReportProjectInformationBinding = DataBindingUtil.inflate(inflater,R.layout.report_project_information,null, false)

            binding.project = project
            binding.currPage = currPage
            binding.lifecycleOwner = viewLifecycleOwner

            // Applies the bound values now rather than on the next frame, so the measure below
            // sees the final content.
            binding.executePendingBindings()

            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageWidth*2, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageHeight*2, View.MeasureSpec.EXACTLY)

            binding.root.measure(widthMeasureSpec, heightMeasureSpec)
            binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)

            return binding
        }
    }
}
