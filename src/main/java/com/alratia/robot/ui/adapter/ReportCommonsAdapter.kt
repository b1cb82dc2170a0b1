/*
 * Binds a list of ContentsData to content rows. The adapter works on a mutable copy, so later
 * changes to the caller's list don't reach it.
 */
package com.alratia.robot.ui.adapter

import com.alratia.R
import com.alratia.databinding.ItemContentsLayoutBinding
import com.alratia.robot.model.ContentsData

class ReportCommonsAdapter(dataList: List<ContentsData>) :
    BaseDataBoundAdapter<ItemContentsLayoutBinding, ContentsData>(dataList.toMutableList()) {


    override fun bindItem(
        holder: DataBoundViewHolder<ItemContentsLayoutBinding>,
        position: Int
    ) {
        holder.binding.item = data[position]
    }

    override fun getItemLayoutId(position: Int) = R.layout.item_contents_layout


}
