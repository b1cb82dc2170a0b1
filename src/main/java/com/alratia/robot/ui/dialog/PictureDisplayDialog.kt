/*
 * Shows the pictures passed in the navigation arguments in a full-screen ViewPager2, opening at
 * the given position. A photo callback with code 1 pops the back stack. Each page change resets
 * the zoom of the other pages the pager still has attached, so pictures swiped away come back at
 * normal scale.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.databinding.DialogPictureLayoutBinding
import com.alratia.databinding.ItemPictureLayoutBinding
import com.alratia.robot.ui.adapter.BaseDataBoundAdapter
import com.alratia.robot.ui.adapter.PictureAdapter
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.adjustSize

class PictureDisplayDialog : BaseBindingDialogFragment<DialogPictureLayoutBinding>() {

    override fun getLayoutId(): Int = R.layout.dialog_picture_layout

    val pictureAdapter by lazy { PictureAdapter() }

    val args: PictureDisplayDialogArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val list = args.pictureList
        // With nothing to show, the dialog closes before sizing itself or binding the pager.
        if (list.isEmpty()) {
            dismiss()
            return
        }

        adjustSize(1f, 1f)
        val currentPosition = args.position
        binding.pictureVp.adapter = pictureAdapter
        // The adapter gets a new mutable list built from the argument list.
        pictureAdapter.setNewData(list.toMutableList())
        pictureAdapter.isFullScreen.set(true)

        // 设置点击事件
        pictureAdapter.photoCallback = {
            when (it) {
                1 -> {
                    findNavController().popBackStack()
                }
            }
        }

        // The position argument is clamped into the list's range, and false jumps there without a
        // scrolling animation.
        binding.pictureVp.setCurrentItem(currentPosition.coerceIn(0, list.lastIndex), false)

        binding.pictureVp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position >= 0 && position < pictureAdapter.data.size) {
                    pictureAt(position)
                }
            }
        })

    }

    /** 还原复位除当前页外所有图片的缩放 */
    private fun pictureAt(position: Int) {
        if (position < 0 || position >= pictureAdapter.data.size) return
        val s = pictureAdapter.data[position]
        // ViewPager2's first child is its internal RecyclerView, so only the pages it currently
        // has attached are visited.
        val recyclerView = binding.pictureVp.getChildAt(0) as? RecyclerView ?: return
        for (i in 0 until recyclerView.childCount) {
            val viewHolder = recyclerView.getChildViewHolder(
                recyclerView.getChildAt(i)
            ) as? BaseDataBoundAdapter.DataBoundViewHolder<*> ?: continue
            // The newly selected page keeps its zoom, and every other visited page goes back to
            // scale 1 without animation.
            if (viewHolder.bindingAdapterPosition == position) continue
            (viewHolder.binding as ItemPictureLayoutBinding).photoView.setScale(1f, false)
        }
    }

}
