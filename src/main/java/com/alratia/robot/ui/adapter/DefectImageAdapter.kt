/*
 * Shows image path strings, handing each row's string to the binding's path variable; imageList
 * itself becomes the base adapter's data.
 */
package com.alratia.robot.ui.adapter

import com.alratia.R
import com.alratia.databinding.ItemDefectImageLayoutBinding

class DefectImageAdapter(imageList: MutableList<String>) :
    BaseDataBoundAdapter<ItemDefectImageLayoutBinding, String>(imageList) {
    override fun getItemLayoutId(position: Int): Int = R.layout.item_defect_image_layout

    override fun bindItem(
        holder: DataBoundViewHolder<ItemDefectImageLayoutBinding>,
        position: Int
    ) {
        holder.binding.path = data.get(position);
    }
}
