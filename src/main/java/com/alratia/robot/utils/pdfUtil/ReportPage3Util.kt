/*
 * Builds the table-of-contents report page as a detached, data-bound view. It binds the project
 * and page number, sizes the view at exactly twice the A4 point dimensions, and attaches an
 * adapter over the section entries before the final layout pass. The binding is returned so a
 * caller can draw its root.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.databinding.ReportTableOfContentsBinding
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.model.ContentsData
import com.alratia.robot.ui.adapter.ReportCommonsAdapter

class ReportPage3Util {
    companion object {
        fun drawReportPage3ProjectInfo(project: Project, context: Context,viewLifecycleOwner: LifecycleOwner,sections:List<ContentsData>,page:Int, size:Int): ReportTableOfContentsBinding {

            val inflater = LayoutInflater.from(context)

            // Inflated with no parent and attachToRoot false, so the view never joins a window and
            // measure and layout must be called by hand below.
            val binding: ReportTableOfContentsBinding = DataBindingUtil.inflate(inflater,R.layout.report_table_of_contents,null, false)

            binding.project = project
            binding.lifecycleOwner = viewLifecycleOwner
            binding.page = page

            binding.projectPage = 4
            binding.executePendingBindings()

            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageWidth*2, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageHeight*2, View.MeasureSpec.EXACTLY)

            binding.root.measure(widthMeasureSpec, heightMeasureSpec)

            // 创建数据列表
            val ilist = sections.toMutableList()
            // 创建适配器实例
            val items = ReportCommonsAdapter(ilist)

            // The adapter works on a copy of sections. It is attached after measure but before
            // layout: the exact size is already fixed, and the layout pass is what places the
            // rows.
            binding.sectionRecycler.adapter = items
            items.notifyDataSetChanged()
            binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)



            return binding
        }
    }

}
