/*
 * Shows one flat list of FolderItem entries in which an item with a non-null date is a date header
 * and any other item is a report row. getItemLayoutId and getItemViewType both make this choice
 * from the date, so they stay consistent. bindItem dispatches on the generated binding class.
 */
package com.alratia.robot.ui.adapter

import androidx.databinding.ViewDataBinding
import com.alratia.R
import com.alratia.databinding.ItemDateHeaderBinding
import com.alratia.databinding.ItemReportBinding
import com.alratia.robot.model.FolderItem

class ReportAdapter() :
    BaseDataBoundAdapter<ViewDataBinding, FolderItem>(mutableListOf()) {
    companion object {
        const val TYPE_DATE = 0
        const val TYPE_FOLDER = 1
    }

    override fun getItemLayoutId(position: Int): Int {
        return if (data[position].date != null) R.layout.item_date_header else R.layout.item_report
    }

    override fun bindItem(holder: DataBoundViewHolder<ViewDataBinding>, position: Int) {
        val item = data[position]
        when (holder.binding) {
            is ItemReportBinding -> {
                holder.binding.folderItem = item  // 绑定文件夹项
            }

            is ItemDateHeaderBinding -> {
                holder.binding.date = item.date  // 绑定日期
            }
        }
    }

    fun getAllCheckListItem(): List<FolderItem> {
        // Returns a new list of the checked items in display order.
        return data.filter { it.checked }.toMutableList()
    }

    fun selectedItem(path:String){
        data.withIndex().forEach {
            // Selects only the items whose path equals the argument and clears all others; no
            // notify call is made here.
            it.value.selected.set(it.value.path==path)
        }

    }

    override fun getItemViewType(position: Int): Int {
        return if (data[position].date != null) TYPE_DATE else TYPE_FOLDER
    }






}
