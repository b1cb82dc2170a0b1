/*
 * Binds alarm message entries to item views, filling the icon, title, value and content from
 * MessageAlarmInfo. setData replaces the list and refreshes every row. Only a row whose icon is
 * img_register becomes clickable, and it forwards to the listener set through
 * setMessageClickListener.
 */
package com.alratia.robot.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.databinding.ItemMessageAlarmBinding
import com.alratia.robot.model.MessageAlarmInfo

class HmxMessageListAdapter(private var mContext : Context) : RecyclerView.Adapter<HmxMessageListAdapter.MyViewHolder>() {
    private var mDataList: ArrayList<MessageAlarmInfo>? = null
    private var mListener: OnMessageClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemBinding = ItemMessageAlarmBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return MyViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A position outside the list binds an empty row: image resource 0, which leaves no
        // drawable, and blank title and value.
        val itemSize = mDataList?.size ?: 0
        val messageInfo = if (position >= itemSize) {
            null
        } else {
            mDataList?.get(position)
        }

        val binding = holder.binding
        binding.imgTitle2.setImageResource(messageInfo?.iconId?:0)
        binding.tvMessageTitle.text = messageInfo?.titleMsg?:""
        binding.tvMessageNum.text = messageInfo?.valueData?:""
        binding.tvMessageContent.text = messageInfo?.valueContent

        // Clickability is reset on every bind because holders are reused; otherwise a recycled row
        // could keep the register row's listener.
        if(messageInfo?.iconId == R.drawable.img_register) {
            binding.constrainMessage.isClickable = true
            // Always passes 0, whatever the row's position.
            binding.constrainMessage.setOnClickListener { mListener?.onclick(0) }
        } else {
            binding.constrainMessage.setOnClickListener(null)
            binding.constrainMessage.isClickable = false
        }
    }

    override fun getItemCount(): Int {
        return  if (mDataList != null) {
            mDataList!!.size
        } else {
            0
        }
    }

    internal fun setData(data: ArrayList<MessageAlarmInfo>) {
        // Keeps the caller's list itself without copying it; any later change to that list is only
        // shown after a notify call.
        mDataList = data
        notifyDataSetChanged()
    }

    fun setMessageClickListener(listener: OnMessageClickListener){
        mListener = listener
    }

    class MyViewHolder(val binding: ItemMessageAlarmBinding) : RecyclerView.ViewHolder(binding.root) {

    }

    /**
     * The position argument from this adapter is always 0.
     */
    interface OnMessageClickListener {
        fun onclick(position: Int)
    }

}
