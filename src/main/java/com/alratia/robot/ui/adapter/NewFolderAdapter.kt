/*
 * Lists folder items where an item with a non-null date is a header, and the undated items after
 * it, up to the next header, form its group. Header and item checkboxes write checked flags into
 * the data, then notify with a private payload. The onBindViewHolder override catches that payload
 * and refreshes only checkbox states instead of rebinding rows. A separate selected flag on each
 * item supports single selection by path.
 */
package com.alratia.robot.ui.adapter

import android.view.View
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import com.alratia.R
import com.alratia.databinding.ItemDateHeaderBinding
import com.alratia.databinding.ItemFolderBinding
import com.alratia.robot.model.FolderItem

/**
 * 增强版文件夹适配器，支持多选和日期分组显示
 */
class NewFolderAdapter : BaseDataBoundAdapter<ViewDataBinding, FolderItem>(
    ArrayList()
) {
    override fun onBindViewHolder(
        holder: DataBoundViewHolder<ViewDataBinding>,
        position: Int,
        payloads: MutableList<Any>

    ) {
        // The light path runs only when every payload is the marker. An empty or mixed payload
        // list goes to the full bind.
        if (payloads.isNotEmpty() && payloads.all { it === checkStatePayload }) {
            when (val binding = holder.binding) {
                is ItemFolderBinding -> {
                    binding.customCheckbox.isChecked = data[position].checked
                }

                is ItemDateHeaderBinding -> {
                    binding.groupCheckbox.isChecked = isGroupChecked(position)
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }


    /**
     * Property initializers run during construction, so this is set before any bind even though it
     * is declared after the override.
     */
    private val checkStatePayload = Any()

    override fun bindItem(holder: DataBoundViewHolder<ViewDataBinding>, position: Int) {
        val folderItem = data[position]
        when (val binding = holder.binding) {
            is ItemFolderBinding -> {
                binding.item = folderItem
                binding.customCheckbox.setOnClickListener {
                    // Read at click time rather than captured, so it stays right after moves.
                    // NO_POSITION (-1) fails the indices check.
                    val itemPosition = holder.bindingAdapterPosition
                    if (itemPosition !in data.indices || data[itemPosition].date != null) {
                        return@setOnClickListener
                    }

                    data[itemPosition].checked = binding.customCheckbox.isChecked

                    // Scans back to the nearest header. An undated item with no header above it
                    // has no group and stops here.
                    val headerPosition = (itemPosition - 1 downTo 0)
                        .firstOrNull { data[it].date != null }
                        ?: return@setOnClickListener

                    // 组内其余项均已选中时，当前项的变化会改变头部的全选状态
                    val allChecked = groupItems(headerPosition).all { it == itemPosition || data[it].checked }
                    if (allChecked) {
                        notifyItemChanged(headerPosition, checkStatePayload)
                    }
                }
            }
            is ItemDateHeaderBinding -> {
                binding.date = folderItem.date

                // 设置日期头部的多选框
                val checkBox = binding.groupCheckbox
                checkBox.visibility = View.VISIBLE
                checkBox.isChecked = isGroupChecked(position)
                // Combines the platform "select all" string with the group's date.
                checkBox.contentDescription = "${checkBox.context.getString(android.R.string.selectAll)} ${folderItem.date}"
                checkBox.setOnClickListener {
                    val headerPosition = holder.bindingAdapterPosition
                    val headerItem = data.getOrNull(headerPosition) ?: return@setOnClickListener
                    if (headerItem.date == null) {
                        return@setOnClickListener
                    }

                    val groupRange = groupItems(headerPosition)
                    groupRange.forEach { index ->
                        data[index].checked = checkBox.isChecked
                    }

                    // Covers the header plus its items. Example: header 2 with items 3..5
                    // refreshes 4 rows starting at 2.
                    notifyItemRangeChanged(headerPosition, groupRange.count() + 1, checkStatePayload)
                }
            }
        }
    }

    /**
     * 判断日期组是否全部选中
     */
    private fun isGroupChecked(dateHeaderPosition: Int): Boolean {
        val groupRange = groupItems(dateHeaderPosition)
        // A header with no items after it reports unchecked.
        return !groupRange.isEmpty() && groupRange.all { data[it].checked }
    }

    /**
     * Example: dates at positions 0 and 3 in a list of 6 gives groupItems(0) = 1..2 and
     * groupItems(3) = 4..5. A header that is last, or directly followed by another header, gets an
     * empty range.
     */
    private fun groupItems(headerPosition: Int): IntRange {
        val start = headerPosition + 1
        var end = start
        while (end < data.size && data[end].date == null) {
            end++
        }
        return start until end
    }

    @LayoutRes
    override fun getItemLayoutId(position: Int): Int {
        // These layouts must agree with the view types from getItemViewType: date means header.
        return if (data[position].date != null) {
            R.layout.item_date_header
        } else {
            R.layout.item_folder
        }
    }

    /**
     * 获取获取当前选中的项目
     */
    fun getCurSelectItem(): FolderItem? {
        // Returns the first selected item only, or null when none is selected.
        return data.firstOrNull {
            it.selected.get()
        }
    }
    /**
     * 获取所有选中的项目
     */
    fun getAllCheckListItem(): MutableList<FolderItem> {
        return data.filter {
            it.checked
        }.toMutableList()
    }

    /**
     * 根据选中的文件路径，改变列表中的默认选中项
     * @return 返回选中项索引数据
     */
    fun selectedItem(path: String): Int {
        // Every item's selected flag is rewritten, which clears all others. The result is -1 when
        // no path matches, and the last matching index when several match.
        var position: Int = -1
        data.forEachIndexed { index: Int, folderItem: FolderItem ->
            folderItem.selected.set(folderItem.path == path)
            if(folderItem.path == path) {
                position = index
            }
        }
        return position
    }

    override fun getItemViewType(position: Int): Int {
        // 0 for date headers and 1 for folder rows, matching getItemLayoutId.
        return if (data[position].date != null) 0 else 1
    }
}
