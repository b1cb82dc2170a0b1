/*
 * Shows camera-control buttons as icon views, where each data entry pairs an icon type with a
 * selected flag. bindItem turns off clicking on the icon view and applies the icon and the
 * selection. Once updateItemLayout has supplied a positive size, bindItem also sets each item's
 * width to that size and its height to match the parent.
 */
package com.alratia.robot.ui.adapter

import android.view.ViewGroup
import com.alratia.R
import com.alratia.databinding.ItemFunctionCameraCtrBinding

//支持的功能列表
class FunctionCameraCtrAdapter:  BaseDataBoundAdapter<ItemFunctionCameraCtrBinding, Pair<Int,Boolean>>(mutableListOf()){

    //当前的列表布局
    var currentLayout: MacroListLayout? = null
        /**
         * Changed only through updateItemLayout.
         */
        private set

    //当前按钮的大小
    private var itemSizePx : Int = ViewGroup.LayoutParams.WRAP_CONTENT

    //全部的button的icon列表及选中状态
    val allBtnList: MutableList<Pair<Int, Boolean>> = mutableListOf(
        1  to false,
        0  to false,
        2  to false,
        3  to false,
        5  to false,
        4  to false,
        6  to false,
        7  to false,
        8  to false,
        9  to false,
        10 to false
        )


    override fun getItemLayoutId(position: Int): Int = R.layout.item_function_camera_ctr

    override fun bindItem(holder: BaseDataBoundAdapter.DataBoundViewHolder<ItemFunctionCameraCtrBinding>, position: Int) {
        holder.binding.wciv.setClickable(false)
        // The default is WRAP_CONTENT, which is negative, so the width is left alone until a
        // positive size arrives. Layout params are replaced only when the width actually differs.
        if (itemSizePx > 0 && holder.binding.root.layoutParams.width != itemSizePx) {
            holder.binding.root.layoutParams = holder.binding.root.layoutParams.apply {
                width = itemSizePx
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        holder.binding.wciv.iconType = data[position].first
        holder.binding.wciv.setSelected(data[position].second)
    }

    fun updateItemLayout(layout: MacroListLayout) {
        currentLayout = layout
        // currentLayout is always stored. A non-positive or unchanged size triggers no rebind.
        if (layout.itemSizePx > 0 && itemSizePx != layout.itemSizePx) {
            itemSizePx = layout.itemSizePx
            // Rebinds every item so that bindItem applies the new width.
            notifyItemRangeChanged(0, itemCount)
        }
    }

}
