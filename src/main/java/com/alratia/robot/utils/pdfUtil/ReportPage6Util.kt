/*
 * Builds a section page whose pipeline view is handed the section directly, alongside the
 * data-bound project, section and page fields. The result is a detached view, measured and laid
 * out at twice A4 size and returned as its binding.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.databinding.ReportPage6LayoutBinding
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section

class ReportPage6Util {
    companion object {
        fun drawReportPage6ProjectInfo(project: Project,section: Section, context: Context?,page:Int,viewLifecycleOwner: LifecycleOwner): ReportPage6LayoutBinding {

            val inflater = LayoutInflater.from(context)

            val binding: ReportPage6LayoutBinding = DataBindingUtil.inflate(inflater,R.layout.report_page6_layout,null, false)

            binding.project = project
            binding.section = section
            binding.page = page
            binding.lifecycleOwner = viewLifecycleOwner


            binding.executePendingBindings()

            // The section is passed after the bindings are flushed and before measuring. Whatever
            // the pipeline view takes from it is therefore in place when the view is sized and
            // positioned.
            binding.pipelineView.setDataSource(section)


            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageWidth*2, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageHeight*2, View.MeasureSpec.EXACTLY)


            binding.root.measure(widthMeasureSpec, heightMeasureSpec)
            binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)

            return binding
        }
    }
}
