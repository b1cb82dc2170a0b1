/*
 * Binds a list of UsbDrive entries to folder rows and shows the last path segment of each entry as
 * the folder name.
 */
package com.alratia.robot.ui.dialog.usb

import com.alratia.R
import com.alratia.databinding.ItemFlodersLayoutBinding
import com.alratia.robot.ui.adapter.BaseDataBoundAdapter
import java.io.File

class UsbFolderAdapter : BaseDataBoundAdapter<ItemFlodersLayoutBinding, UsbDrive>(arrayListOf()) {
    override fun getItemLayoutId(position: Int): Int = R.layout.item_floders_layout

    override fun bindItem(
        holder: DataBoundViewHolder<ItemFlodersLayoutBinding>,
        position: Int
    ) {
        data[position].also { usbDrive ->
            holder.binding.item = usbDrive
            // File.name keeps only the last path segment, so /mnt/usb/photos is shown as photos.
            holder.binding.floderName.text = File(usbDrive.path).name
        }
    }

}
