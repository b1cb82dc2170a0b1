/*
 * Shows scanned Wi-Fi networks in a RecyclerView, one row per WifiItem. A caller pushes a full
 * list through updateList, and the adapter keeps its own copy. Each row gets a signal icon, a lock
 * icon for secured networks, and a colour and check mark for the connected network. Tapping a row
 * passes its WifiItem back through the onItemClick callback given to the constructor.
 */
package com.alratia.robot.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alratia.R
import com.alratia.databinding.ItemWifiStrengthBinding
import com.alratia.robot.model.WifiItem

class WifiListAdapter(private val onItemClick: (WifiItem) -> Unit) : RecyclerView.Adapter<WifiListAdapter.WifiViewHolder>() {
    private val wifiList = mutableListOf<WifiItem>()

    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's list, then
     * redraws every row, since no per-item change is worked out.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(newList: List<WifiItem>) {
        wifiList.clear()
        wifiList.addAll(newList)
        notifyDataSetChanged()
    }

    inner class WifiViewHolder(private val binding: ItemWifiStrengthBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(wifiItem: WifiItem) {
            binding.tvWifiItem.text = wifiItem.ssid
            // Signal level 4, 3 or 2 gets its own icon. Any other value, such as 1, 0 or something
            // out of range, falls back to the weakest icon.
            val strengthResId = when (wifiItem.getSignalLevel()) {
                4 -> R.drawable.img_wifi_strength_4
                3 -> R.drawable.img_wifi_strength_3
                2 -> R.drawable.img_wifi_strength_2
                else -> R.drawable.img_wifi_strength_1
            }
            binding.swWifiItemStrength.setImageResource(strengthResId)
            // Both branches set the visibility because holders are recycled, and a row shown
            // before could still carry the lock from an earlier item.
            if (wifiItem.isSecure()) {
                binding.swWifiItemSchloss.visibility = View.VISIBLE
            } else {
                binding.swWifiItemSchloss.visibility = View.GONE
            }

            // Text and colour are set in both branches for the same recycling reason, so a row
            // reused for a network that is not connected loses the check mark and the connected
            // colour.
            if (wifiItem.isConnected) {
                binding.tvWifiItem.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.connected_wifi_color)
                )
                binding.tvWifiItem.text = "${wifiItem.ssid} ✓" // 添加勾选标记
            } else {
                binding.tvWifiItem.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.textcolor)
                )
                binding.tvWifiItem.text = wifiItem.ssid
            }
            // The listener is set again on every bind so that it holds the item now shown in this
            // row, not the item from an earlier bind.
            itemView.setOnClickListener {
                onItemClick(wifiItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiViewHolder {
        // Passing false for attachToRoot leaves attaching the row view to the RecyclerView, while
        // the parent still supplies its layout params.
        val binding = ItemWifiStrengthBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return WifiViewHolder(binding)
    }

    override fun onBindViewHolder(holder: WifiViewHolder, position: Int) {
        holder.bind(wifiList[position])
    }

    override fun getItemCount(): Int = wifiList.size
}
