/*
 * Shows ReportStandardCodeInfo entries as rows with the code and description in two TextViews, and
 * reports each tap to onItemClick with the entry and its position. The entries sit in a private
 * list given at construction, and the default callback does nothing.
 */
package com.alratia.robot.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.robot.helper.dao.ReportStandardCodeInfo

class DefectItemAdapter(
    private var items: MutableList<ReportStandardCodeInfo> = mutableListOf(),
    private val onItemClick: (ReportStandardCodeInfo, Int) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<DefectItemAdapter.DefectViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefectViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_defect_dialog, parent, false)
        return DefectViewHolder(view)
    }

    override fun onBindViewHolder(holder: DefectViewHolder, position: Int) {
        // The listener keeps the bind-time position but reads items at click time, so it matches
        // the row only while rows are rebound after each change.
        holder.itemView.setOnClickListener {
            onItemClick(items[position], position)
        }
        if (items.isNotEmpty()) {
            holder.bind(items[position])
        }
    }

    override fun getItemCount(): Int = items.size

    inner class DefectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvCode: TextView = itemView.findViewById(R.id.tvItemCode)
        private val tvCodeName: TextView = itemView.findViewById(R.id.tvItemCodeName)

        /**
         * Runs for every bound row, so both texts are overwritten when a view is recycled.
         */
        fun bind(item: ReportStandardCodeInfo) {
            tvCode.text = item.code
            tvCodeName.text = item.description
        }
    }
}
