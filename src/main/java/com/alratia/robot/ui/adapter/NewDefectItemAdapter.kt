/*
 * Shows ReportStandardCodeInfo records with one layout for every row, setting each row's defect
 * variable to the record at its position, starting from an empty list.
 */
package com.alratia.robot.ui.adapter

import com.alratia.R
import com.alratia.databinding.ItemDefectDialogBinding
import com.alratia.robot.helper.dao.ReportStandardCodeInfo

class NewDefectItemAdapter: BaseDataBoundAdapter<ItemDefectDialogBinding, ReportStandardCodeInfo>(
    ArrayList()
) {
    override fun getItemLayoutId(position: Int): Int =  R.layout.item_defect_dialog

    override fun bindItem(holder: DataBoundViewHolder<ItemDefectDialogBinding>, position: Int) {
        holder.binding.defect = data[position]
    }
}
