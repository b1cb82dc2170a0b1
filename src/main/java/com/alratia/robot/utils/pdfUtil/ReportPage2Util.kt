/*
 * Builds the report's project-information page the same way as the cover. It inflates the layout
 * off-screen, binds the project, flushes the bindings, then measures and lays out the root at
 * exactly twice ReportUtil's A4 size. The caller gets a view that is already sized and ready to
 * draw.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.databinding.ReportInspectionDateBinding
import com.alratia.robot.helper.dao.Project

class ReportPage2Util {
    companion object {
        fun drawReportPage2ProjectInfo(
            project: Project,
            context: Context,
            viewLifecycleOwner: LifecycleOwner
        ): ReportInspectionDateBinding {
            val binding: ReportInspectionDateBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(context), R.layout.report_inspection_date, null, false
                )
            binding.project = project
            binding.lifecycleOwner = viewLifecycleOwner
            // The bindings must be applied before the measure below, or the text is sized empty.
            binding.executePendingBindings()

            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                ReportUtil.a4PageWidth * 2,
                View.MeasureSpec.EXACTLY
            )
            val heightSpec = View.MeasureSpec.makeMeasureSpec(
                ReportUtil.a4PageHeight * 2,
                View.MeasureSpec.EXACTLY
            )
            binding.root.measure(widthSpec, heightSpec)
            binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)
            return binding
        }
    }
}
