/*
 * Inflates the report cover layout off-screen with data binding and binds the project and the
 * saved tagline from HmiSharePreferenceUtils. It flushes the bindings, then measures and lays out
 * the root at exactly twice ReportUtil's A4 width and height, so the returned view already has its
 * size and can be drawn without being attached to a window.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alratia.R
import com.alratia.databinding.ReportInspectionCoverBinding
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.utils.HmiSharePreferenceUtils

class ReportPage1Util {
    companion object {
        /**
         * 绘制封面标题
         */
        fun drawReportPage1Title(
            project: Project,
            context: Context,
            viewLifecycleOwner: LifecycleOwner
        ): ReportInspectionCoverBinding {
            val binding: ReportInspectionCoverBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(context),
                    R.layout.report_inspection_cover, null, false
                )
            binding.lifecycleOwner = viewLifecycleOwner
            binding.project = project
            // 设置标语
            binding.tagline = HmiSharePreferenceUtils.getTagline()
            // The bindings are flushed before measuring so the bound text is already in place when
            // the layout is sized.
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
            // Without this layout pass the detached root would keep a zero size and draw nothing.
            binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)
            return binding
        }
    }

}
