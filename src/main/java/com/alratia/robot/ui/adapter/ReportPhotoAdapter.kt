/*
 * Binds the DefectItem entries of one Section into item_section_detail rows. Every row gets the
 * same section plus its own item on the binding, a photo decoded from the item's file path, and
 * ivItemClock set from the item's position string.
 */
package com.alratia.robot.ui.adapter

import android.graphics.BitmapFactory
import android.view.View
import com.alratia.R
import com.alratia.databinding.ItemSectionDetailBinding
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.DefectItem
import com.licheedev.myutils.LogPlus
import java.io.File

class ReportPhotoAdapter(val section: Section, dataLists: List<DefectItem>) :
    BaseDataBoundAdapter<ItemSectionDetailBinding, DefectItem>(dataLists.toMutableList()) {

    override fun bindItem(
        holder: DataBoundViewHolder<ItemSectionDetailBinding>,
        position: Int
    ) {
        holder.binding.section = section
        val item = data[position]
        holder.binding.item = item

        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the image empty; decoding happens on every bind.
        holder.binding.ivItemImage.setImageBitmap(BitmapFactory.decodeFile(item.photoPath))
        LogPlus.e("报告图片===>${item.photoPath}===${File(item.photoPath).exists()},${item.position}")
        holder.binding.ivItemClock.parseSetSelection(item.position)
        holder.binding.ivItemClock.run {
            // INVISIBLE rather than GONE keeps the view's space, so rows with and without a
            // position keep the same layout.
            if (item.position.isNullOrEmpty()) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
            }
        }

    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_section_detail


}
