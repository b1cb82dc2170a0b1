/*
 * Lists DefectItem rows, binding each item to its layout and setting tvCreateTime to the item's
 * distance formatted by DefectDistanceFormatter from the unit it was stored in into the unit
 * chosen by displayUnitSelect. Selection is held in each item's selected flag, which
 * selectedChangle rewrites for every item before redrawing.
 */
package com.alratia.robot.ui.adapter

import com.alratia.R
import com.alratia.databinding.ItemDefectBinding
import com.alratia.robot.model.DefectItem
import com.alratia.robot.utils.DefectDistanceFormatter
import com.licheedev.myutils.LogPlus

class DefectAdapter(
    private val displayUnitSelect: Int = 0,
) : BaseDataBoundAdapter<ItemDefectBinding, DefectItem>(arrayListOf()) {

    override fun bindItem(
        holder: DataBoundViewHolder<ItemDefectBinding>,
        position: Int
    ) {
        val item = data[position]
        holder.binding.item = item
        holder.binding.tvCreateTime.text = DefectDistanceFormatter.format(
            distance = item.distantion,
            storageUnit = item.distanceStorageUnit,
            storedUnitSelect = item.unitSelect,
            displayUnitSelect = displayUnitSelect
        )
        LogPlus.e("数据==>===$item")
    }

    /**
     * Clears every flag, then sets only the one at position, so one row stays selected; position
     * must lie within data whenever data is not empty.
     */
    fun selectedChangle(position: Int, selected: Boolean = true) {
        data.forEachIndexed { index, defectItem ->
            defectItem.selected.set(false)
        }
        if(data.isNotEmpty()){
            data[position].selected.set(true)
        }
        notifyDataSetChanged()
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_defect
}
