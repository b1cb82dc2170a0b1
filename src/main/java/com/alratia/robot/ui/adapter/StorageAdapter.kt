/*
 * Lists storage volumes, each row showing usage bars, a loading line while details are pending, an
 * optional file system type, and the name with its total size. Eject taps go to
 * onEjectClickListener with the item and its current index. updateChecked marks the entry with a
 * matching path and redraws all rows.
 */
package com.alratia.robot.ui.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import com.alratia.R
import com.alratia.databinding.ItemStorageLayoutBinding
import com.alratia.robot.model.StorageData
import com.licheedev.myutils.LogPlus

class StorageAdapter : BaseDataBoundAdapter<ItemStorageLayoutBinding, StorageData>(ArrayList()) {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_storage_layout

    /**
     * Set by the owner; while it is null, eject taps do nothing.
     */
    var onEjectClickListener: ((StorageData, Int) -> Unit)? = null

    override fun bindItem(
        holder: DataBoundViewHolder<ItemStorageLayoutBinding>,
        position: Int
    ) {
        val item = data[position]
        holder.binding.item = item
        holder.binding.tvEject.setOnClickListener {
            // The index is looked up at click time instead of capturing position, so it reflects
            // the list as it is then; it is -1 if no equal item remains.
            onEjectClickListener?.invoke(item, data.indexOf(item))
        }
        // While detailsLoading is set, the usage view stays INVISIBLE to keep its space and the
        // loading text takes its place; otherwise the loading text is GONE.
        holder.binding.internalUsageView.visibility = if (item.detailsLoading) View.INVISIBLE else View.VISIBLE
        holder.binding.tvStorageLoading.run {
            visibility = if (item.detailsLoading) View.VISIBLE else View.GONE
            text = "${context.getString(R.string.leaveCapacity)}: ${item.folderFreeSpace}" +
                    "  ${context.getString(R.string.loading)}"
        }
        holder.binding.internalUsageView.setMemoryData(
            item.systemSize,
            item.folderVideoSize,
            item.folderJpgSize,
            item.folderFreeSpace
        )
        holder.binding.tvFileSystemType.run {
            // A blank type, empty or only whitespace, hides the label and clears text left over
            // from a recycled row.
            if (item.fileSystemType.isBlank()) {
                text = ""
                visibility = View.GONE
            } else {
                text = "(${item.fileSystemType})"
                visibility = View.VISIBLE
            }
        }
        // For example, name "SD" and totalSize 32 give "SD(32GB)", with "(32GB)" drawn at 70% size
        // and in orange, because the colour span runs from name.length to the end.
        val span = SpannableStringBuilder(item.name).apply {
            val suffix = "${item.totalSize}GB"
            append("(${suffix})", RelativeSizeSpan(0.7f), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            setSpan(
                ForegroundColorSpan(Color.parseColor("#FF9800")),
                item.name.length,
                this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        holder.binding.tvINTERNAL.text = span
    }

    /**
     * Every entry whose path equals the argument becomes checked and all others unchecked; if
     * nothing matches, nothing stays checked.
     */
    fun updateChecked(path: String) {
        data.forEach {
            LogPlus.e(it.path + ",,," + path)
            it.checked = it.path == path
        }
        // A full refresh is used because any number of rows may have changed state.
        notifyDataSetChanged()
    }
}
