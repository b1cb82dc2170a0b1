/*
 * Displays Project records with one layout, binding each record to the row's project variable.
 * selectedChangle keeps a single selection by clearing every selected flag and then setting the
 * flag at the given position. It calls no notify method, so rows reflect the change only through
 * their bindings.
 */
package com.alratia.robot.ui.adapter

import com.alratia.R
import com.alratia.databinding.ItemProjectBinding
import com.alratia.robot.helper.dao.Project

class NewProjectAdapter: BaseDataBoundAdapter<ItemProjectBinding, Project>(
    ArrayList()
) {
    override fun getItemLayoutId(position: Int): Int =  R.layout.item_project

    override fun bindItem(
        holder: DataBoundViewHolder<ItemProjectBinding>,
        position: Int
    ) {
        holder.binding.project = data[position]
    }

    /**
     * 选中状态改变
     * @param selected 选中/非选中
     */
    fun selectedChangle(position: Int, selected: Boolean = true) {
        // Clears the selected flag on every project before the target is set.
        val iterator = data.withIndex().iterator()
        while(iterator.hasNext()) {
            val value = iterator.next()
            if(value.value.selected.get()) {
                value.value.selected.set(false)
            }
        }
        // An empty list skips the set, but a non-empty list still needs position within its
        // indices or the access throws.
        if(data.isNotEmpty()) {
            data[position].selected.set(selected)
        }
    }
}
