/*
 * Produces the overview page for one section as a detached, fully laid-out view. The project, the
 * section and both page values are bound and flushed before the view is measured and placed at the
 * doubled A4 dimensions.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.databinding.ReportSectionOverviewBinding
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section

class ReportPage5Util {
    companion object {
        fun drawReportPage5ProjectInfo(project: Project, section: Section, context: Context?,viewLifecycleOwner: LifecycleOwner,page:Int,currPage: Int): ReportSectionOverviewBinding {

            val inflater = LayoutInflater.from(context)

            val binding: ReportSectionOverviewBinding = DataBindingUtil.inflate(inflater,R.layout.report_section_overview,null, false)

            binding.project = project
            binding.section = section
            binding.page = page
            binding.currPage = currPage
            binding.lifecycleOwner = viewLifecycleOwner

            binding.executePendingBindings()

            // EXACTLY fixes the size whatever the layout declares: 595*2 gives 1190 pixels wide
            // and 842*2 gives 1684 high.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageWidth*2, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageHeight*2, View.MeasureSpec.EXACTLY)


            binding.root.measure(widthMeasureSpec, heightMeasureSpec)
            binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)

            return binding
        }
    }
}
