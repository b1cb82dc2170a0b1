/*
 * Binds Section items to rows; selectedChangle leaves at most one section marked selected.
 */
package com.alratia.robot.ui.adapter

import com.alratia.R
import com.alratia.databinding.ItemPipelineBinding
import com.alratia.robot.helper.dao.Section

class PipelineAdapter() :
    BaseDataBoundAdapter<ItemPipelineBinding, Section>(mutableListOf()) {

    private val TAG = "PipelineAdapter"

    override fun bindItem(
        holder: DataBoundViewHolder<ItemPipelineBinding>,
        position: Int
    ) {
        holder.binding.section = data[position]
    }

    /**
     * Clears every selected flag, sets the given position's flag and redraws all rows; passing
     * false leaves none selected, and a position outside data throws.
     */
    fun selectedChangle(position: Int,selected:Boolean=true){
        data.withIndex().forEach {
            if (it.value.selected.get()){
                data[it.index].selected.set(false)
            }
        }

        data[position].selected.set(selected)
        notifyDataSetChanged()
    }

    override fun getItemLayoutId(position: Int) = R.layout.item_pipeline



}
