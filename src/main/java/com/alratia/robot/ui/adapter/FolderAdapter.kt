/*
 * Flattens date groups into one list where each group's date string comes before its folder items,
 * then shows the dates as headers and the folders as cards with a thumbnail and a checkbox. The
 * adapter keeps two kinds of selection state, both stored as positions in that flat list. Tapping
 * a card sets the single chosen index, highlights that row and passes the item to the constructor
 * callback. The checkbox listener keeps the list of checked positions in step with the checkboxes.
 * setData clears both, and the two getters turn the stored positions back into FolderItem objects.
 */
package com.alratia.robot.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.FolderGroup
import com.alratia.robot.model.FolderItem
import com.bumptech.glide.Glide
import java.io.File

// 文件夹列表适配
class FolderAdapter(private val onItemChanged: (FolderItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * getItemViewType returns TYPE_DATE for String entries and TYPE_FOLDER for every other entry.
     */
    companion object {
        const val TYPE_DATE = 0
        const val TYPE_FOLDER = 1
    }

    /**
     * Holds String headers mixed with FolderItem entries, so a stored index counts headers too,
     * not only folders.
     */
    private var items = listOf<Any>()

    // 当前选中项的 index， 默认下， 不选中
    private var mCurFolderChooseIndex = -1
    // 勾选项的位置列表
    private var mCheckList = mutableListOf<Int>()

    /**
     * Example: groups ("d1", [a, b]) and ("d2", [c]) become ["d1", a, b, "d2", c], so folder c
     * sits at position 4. Selection and checks are cleared because old positions would point at
     * different entries.
     */
    fun setData(groups: List<FolderGroup>) {
        val list = mutableListOf<Any>()
        groups.forEach { group ->
            list.add(group.date)
            list.addAll(group.folders)
        }

        items = list
        mCheckList.clear()
        mCurFolderChooseIndex = -1
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a String counts as a folder, and onBindViewHolder casts it to
        // FolderItem.
        return when (items[position]) {
            is String -> TYPE_DATE
            else -> TYPE_FOLDER
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DATE -> DateViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_date_header, parent, false)
            )

            else -> FolderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_folder, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DateViewHolder -> holder.bind(items[position] as String)
            is FolderViewHolder -> holder.bind(position, items[position] as FolderItem)
        }
    }

    class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        fun bind(date: String) {
            tvDate.text = date
        }
    }

    inner class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvFolderName: TextView = itemView.findViewById(R.id.tvFolderName)
        private val imgFolder: ImageView = itemView.findViewById(R.id.imgFolder)
        private val cardView: ConstraintLayout = itemView.findViewById(R.id.cardView)
        private val checkBox: CheckBox = itemView.findViewById(R.id.customCheckbox)

        init {
            cardView.setOnClickListener {
                // The previous index is kept so that both the newly chosen row and the previously
                // chosen row are rebound, which moves the highlight.
                val oldIndex = mCurFolderChooseIndex
                mCurFolderChooseIndex = adapterPosition

                // The callback runs before either row is rebound, and it receives the item read at
                // the holder's current position.
                onItemChanged(items[adapterPosition] as FolderItem)
                notifyItemChanged(mCurFolderChooseIndex)
                if (oldIndex >= 0) {
                    notifyItemChanged(oldIndex)
                }
            }
            // The contains checks keep each position at most once, whether the change comes from a
            // tap or from bind setting isChecked.
            checkBox.setOnCheckedChangeListener { compoundButton, ischeck ->
                val pos = adapterPosition
                if (ischeck) {
                    if (!mCheckList.contains(pos)) {
                        mCheckList.add(pos)
                    }
                } else {
                    if (mCheckList.contains(pos)) {
                        mCheckList.remove(pos)
                    }
                }
            }
        }

        /**
         * The position is compared with the stored indexes to choose the background colour and the
         * checkbox state.
         */
        fun bind(position: Int, folder: FolderItem) {
            tvFolderName.text = folder.name

            // Extension checks ignore case. A .jpg or .mp4/.avi path gets a Glide thumbnail; any
            // other path clears pending loads and the drawable, so a recycled holder never keeps
            // the previous item's image.
            if (folder.path.endsWith(".jpg", true)) {
                loadImagePreview(folder.path)
            } else if (folder.path.endsWith(".mp4", true) || folder.path.endsWith(".avi", true)) {
                loadVideoPreview(folder.path)
            } else {
                Glide.with(itemView.context).clear(imgFolder)
                imgFolder.setImageDrawable(null)
            }

            // 设置背景颜色
            if (mCurFolderChooseIndex == position) {
                tvFolderName.setBackgroundColor(BaseApplication.context().getResources().getColor(R.color.aaaBgBase))
            } else {
                tvFolderName.setBackgroundColor(BaseApplication.context().getResources().getColor(R.color.aaaTextColor))
            }

            // The checkbox is restored from mCheckList on every bind, because holders are reused
            // for different positions.
            checkBox.isChecked = mCheckList.contains(position)
        }

        // 加载图片预览
        private fun loadImagePreview(imagePath: String) {
            Glide.with(itemView.context)
                .load(File(imagePath))
                .centerCrop()
                .into(imgFolder)
        }

        // 加载视频预览
        private fun loadVideoPreview(videoPath: String) {
            // Uses the same Glide request as images, with the video file as the source.
            Glide.with(itemView.context)
                .load(File(videoPath))
                .centerCrop()
                .into(imgFolder)
        }
    }

    // 获取当前选中项
    fun getCurSelectItem(): FolderItem? {
        // -1 means nothing has been tapped since the last setData.
        if (mCurFolderChooseIndex < 0) {
            return null
        }

        return items[mCurFolderChooseIndex] as FolderItem
    }

    // 获取当前被选定的列表
    fun getAllCheckListItem(): List<FolderItem>? {
        // Returns null rather than an empty list when nothing is checked, so callers must handle
        // null.
        if (mCheckList.size == 0) {
            return null
        }

        // Only positions holding a FolderItem are kept, and the result follows the order in which
        // boxes were checked, not list order.
        return mCheckList
            .filter { items[it] is FolderItem }
            .map { items[it] as FolderItem }
            .toMutableList()
    }
}
