/*
 * Shows USB drives as radio rows. After each user tap, only the tapped drive stays checked, and
 * that drive is passed to the optional callback.
 */
package com.alratia.robot.ui.dialog.usb

import com.alratia.R
import com.alratia.databinding.ItemUsbNameLayoutBinding
import com.alratia.robot.ui.adapter.BaseDataBoundAdapter

class UsbNameAdapter(val onCheckCallback: ((UsbDrive) -> Unit)? = null) :
    BaseDataBoundAdapter<ItemUsbNameLayoutBinding, UsbDrive>(arrayListOf()) {
    override fun getItemLayoutId(position: Int): Int = R.layout.item_usb_name_layout

    override fun bindItem(
        holder: DataBoundViewHolder<ItemUsbNameLayoutBinding>,
        position: Int
    ) {
        holder.binding.item = data[position]
        holder.binding.usbRb.apply {
            setOnCheckedChangeListener { buttonView, _ ->
                if (buttonView.isPressed) {
                    data.forEachIndexed { index, it ->
                        it.checked.set(index == position)
                    }
                    onCheckCallback?.invoke(data[position])
                }
            }
        }
    }

}
