/*
 * Binds strings to picture rows that share one full-screen flag and report clicks through one
 * callback.
 */
package com.alratia.robot.ui.adapter

import androidx.databinding.ObservableBoolean
import com.alratia.R
import com.alratia.databinding.ItemPictureLayoutBinding

class PictureAdapter() :
    BaseDataBoundAdapter<ItemPictureLayoutBinding, String>(mutableListOf()) {

    /**
     * Gets 1 from the dismiss button and 0 from the photo; clicks are ignored while it is null.
     */
    var photoCallback: ((Int)->Unit)? = null

    /**
     * The same instance is bound into every row, so one set updates them all.
     */
    val isFullScreen = ObservableBoolean(false)



    override fun bindItem(
        holder: DataBoundViewHolder<ItemPictureLayoutBinding>,
        position: Int
    ) {

        holder.binding.item = data[position]
        holder.binding.fullSceen = isFullScreen
        holder.binding.tv2btnDismiss.setOnClickListener {
            photoCallback?.invoke(1)
        }

        holder.binding.photoView.setOnClickListener {
            photoCallback?.invoke(0)
        }

    }

    override fun getItemLayoutId(position: Int) = R.layout.item_picture_layout



}
