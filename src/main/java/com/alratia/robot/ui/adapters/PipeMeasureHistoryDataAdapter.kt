/*
 * Lists saved pipe measurement records in a RecyclerView and tracks which rows the user has
 * picked. Selection is kept as a list of row positions, mChoosePositionList. Row taps toggle
 * entries in it, and addChoosePosition and clearChoosePosition change it from outside. After any
 * change the whole list is redrawn, and onBindViewHolder then sets each checkbox from that list.
 * The records come in through setList, and onBindViewHolder formats each one into time, type,
 * distance, result, file name, project and manhole text.
 */
package com.alratia.robot.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alratia.R
import com.alratia.cameralibrary.PipeMeasureInfo
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.utils.TimeUtil

import java.io.File

class PipeMeasureHistoryDataAdapter(private val mContext: Context?) : RecyclerView.Adapter<PipeMeasureHistoryDataAdapter.ViewHolder>() {
    private var listener: OnCancelSureListener? = null

    private var onDepositionAdapterListener: OnDepositionAdapterListener? = null
    private var list: MutableList<PipeMeasureInfo> = mutableListOf()
    /**
     * Holds row indices, not records, so an entry points at whatever record is at that index in
     * the current list.
     */
    private val mChoosePositionList: MutableList<Int> = mutableListOf()

    fun setListener(listener: OnCancelSureListener?) {
        this.listener = listener
    }

    fun getmChoosePosition(): MutableList<Int> {
        return mChoosePositionList
    }

    /**
     * Skips duplicates and indices at or past the end of the list, such as 5 when there are 5
     * records. It redraws even when nothing was added.
     */
    fun addChoosePosition(mChoosePosition: Int) {
        if (!mChoosePositionList.contains(mChoosePosition) && mChoosePosition < list.size) {
            mChoosePositionList.add(mChoosePosition)
        }
        notifyDataSetChanged()
    }


    fun clearChoosePosition() {
        mChoosePositionList.clear()
        notifyDataSetChanged()
    }

    fun getList(): MutableList<PipeMeasureInfo> {
        return list
    }

    fun setList(list: List<PipeMeasureInfo>?) {
        if (list == null) return
        // A mutable list is kept as the same object, so getList hands back the caller's own list.
        // Any other list is copied first.
        this.list = if (list is MutableList) list else ArrayList(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val bg: RelativeLayout = itemView.findViewById(R.id.rl_bg)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_check)
        val tvTime: TextView = itemView.findViewById(R.id.tvTitleTime)
        val tvType: TextView = itemView.findViewById(R.id.tvTitleType)
        val tvDistance: TextView = itemView.findViewById(R.id.tvTitleDistance)
        val tvResult: TextView = itemView.findViewById(R.id.tvTitleResult)
        val tvPicPath: TextView = itemView.findViewById(R.id.tvTitleFileName)
        val tvProjectName: TextView = itemView.findViewById(R.id.tvTitleProjectName)
        val tvManholeId: TextView = itemView.findViewById(R.id.tvTitlesStartEndManhole)

        init {
            // Toggle selection of this row on click
            bg.setOnClickListener {
                // The position is read at click time, not when the holder is built, because a
                // holder is reused for different rows.
                val currentPos = layoutPosition
                if (mChoosePositionList.contains(currentPos)) {
                    mChoosePositionList.removeAt(mChoosePositionList.indexOf(currentPos))
                } else {
                    mChoosePositionList.add(currentPos)
                }
                // A full redraw lets onBindViewHolder set each checkbox again from the selection
                // list.
                notifyDataSetChanged()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Falls back to the parent's context when the adapter was built with a null context.
        val view = LayoutInflater.from(mContext ?: parent.context)
            .inflate(R.layout.dialog_pipemeasure_history_item, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The checkbox only shows the selection. Taps on the row background change the selection,
        // and this line copies the result here.
        holder.checkBox.isChecked = mChoosePositionList.contains(position)
        val bean = list[position]
        // A time of zero or less shows as blank instead of a formatted date.
        if (bean.time > 0) holder.tvTime.text = TimeUtil.getTime(bean.time, "yyyy-MM-dd HH:mm:ss") else holder.tvTime.text = ""
        if (!TextUtils.isEmpty(bean.measureTypeName)) holder.tvType.text = bean.measureTypeName else holder.tvType.text = ""
        // A distance of 12.5 shows as "12.5m".
        holder.tvDistance.text = bean.distanceInPipeline.toString() + "m"
        holder.tvResult.text = "${bean.results}${bean.Unit}"
        if (!TextUtils.isEmpty(bean.pictureName)){
            // Only the last part of the stored path is shown, so "/data/pics/p1.jpg" shows as
            // "p1.jpg".
            val picFile = File(bean.pictureName)
            holder.tvPicPath.text = picFile.name
        } else {
            holder.tvPicPath.text = ""
        }
        if (!TextUtils.isEmpty(bean.projectName)) holder.tvProjectName.text = bean.projectName else holder.tvProjectName.text = ""
        // The manhole pair is shown if either ID is non-empty, so a start of "A1" with an empty
        // end shows as "A1-".
        if (!TextUtils.isEmpty(bean.startManHoleID) || !TextUtils.isEmpty(bean.endManHoleID)) holder.tvManholeId.text = "${bean.startManHoleID}-${bean.endManHoleID}" else holder.tvManholeId.text = ""
    }

    override fun getItemCount(): Int = list.size

    interface OnDepositionAdapterListener {
        fun onUpdateNeed()
    }

    fun setOnDepositionAdapterListener(onDepositionAdapterListener: OnDepositionAdapterListener?) {
        this.onDepositionAdapterListener = onDepositionAdapterListener
    }
}
