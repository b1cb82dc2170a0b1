/*
 * Binds each Int in data as the iconType of the row's wciv view; the list starts empty and is
 * filled through setNewData or addSingleData.
 */
package com.alratia.robot.ui.adapter

import com.alratia.R
import com.alratia.databinding.ItemCameraCtrMoreBinding

class CameraMoreCtrAdapter : BaseDataBoundAdapter<ItemCameraCtrMoreBinding, Int>(arrayListOf()) {
    override fun bindItem(
        holder: DataBoundViewHolder<ItemCameraCtrMoreBinding>,
        position: Int
    ) {
        holder.binding.wciv.iconType = data[position]
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_camera_ctr_more
}
