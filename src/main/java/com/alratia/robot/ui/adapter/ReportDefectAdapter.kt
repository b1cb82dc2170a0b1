/*
 * Shows a list of strings as rows inflated from item_report_defect_layout, handing the base
 * adapter a fresh mutable copy of the given list.
 */
package com.alratia.robot.ui.adapter

import com.alratia.R
import com.alratia.databinding.ItemReportDefectLayoutBinding

class ReportDefectAdapter(dataLists: List<String>) :
    BaseDataBoundAdapter<ItemReportDefectLayoutBinding, String>(dataLists.toMutableList()) {

    override fun bindItem(
        holder: DataBoundViewHolder<ItemReportDefectLayoutBinding>,
        position: Int
    ) {
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_report_defect_layout
}
