/*
 * Creates a section-details page whose photo list comes from a RecyclerView adapter over the
 * section and the given defect items. The header fields are bound and flushed first, then the root
 * is measured at twice A4 size and the adapter is attached. Only then is the root laid out, so the
 * returned binding holds a view ready to be drawn.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.databinding.ReportSectionDetailsBinding
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.DefectItem
import com.alratia.robot.ui.adapter.ReportPhotoAdapter

class ReportPage7Util {
    companion object {
        fun drawReportPage7ProjectInfo(project: Project, section: Section, context: Context?,viewLifecycleOwner: LifecycleOwner,page:Int,currPage: Int,list:List<DefectItem>): ReportSectionDetailsBinding {

            val inflater = LayoutInflater.from(context)

            val binding: ReportSectionDetailsBinding = DataBindingUtil.inflate(inflater,R.layout.report_section_details,null, false)

            binding.project = project
            binding.section = section
            binding.page = page
            binding.currPage = currPage
            binding.lifecycleOwner = viewLifecycleOwner

            binding.executePendingBindings()

            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageWidth*2, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageHeight*2, View.MeasureSpec.EXACTLY)


            binding.root.measure(widthMeasureSpec, heightMeasureSpec)
            // 创建适配器实例
            val items = ReportPhotoAdapter(section,list)

            // Attached after measure: the exact size spec already fixes the list's bounds, and the
            // layout call that follows is what places the rows.
            binding.rvDetails.adapter = items
            items.notifyDataSetChanged()

            binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)

            return binding
        }
    }
}
