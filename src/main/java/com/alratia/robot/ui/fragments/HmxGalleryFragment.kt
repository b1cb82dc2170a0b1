/*
 * Lists the files of a project directory in a two-column grid and pages through the same files in
 * a ViewPager2, using a photo adapter or a video adapter depending on the mode flag in the view
 * model's folders data. Each folders emission refreshes the grid, rebuilds the pager list from the
 * entries whose date is null, and restores the previous selection. Grid clicks, pager swipes and
 * the arrow buttons keep the grid selection and the pager page in step, scrolling the grid so that
 * a selected item in its lower half moves up. Fullscreen moves the pager container into the
 * activity's content view and later puts it back where it was. The photo/video, delete, export,
 * move and slope buttons open dialogs or change the filter, and reloads go through loadFolders.
 */
package com.alratia.robot.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.databinding.FragmentGalleryHmxBinding
import com.alratia.databinding.ItemPictureLayoutBinding
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.ui.adapter.BaseDataBoundAdapter
import com.alratia.robot.ui.adapter.NewFolderAdapter
import com.alratia.robot.ui.adapter.PictureAdapter
import com.alratia.robot.ui.adapter.VideoPlayerAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.FileListOptionsDialog
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.dialog.usb.UsbCopyDialogFragment
import com.alratia.robot.ui.fragments.measure.InclinationMeasurementFragment
import com.alratia.robot.ui.helper.SearchKeyLiveData
import com.alratia.robot.utils.DialogUtils
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.singleClick
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import kotlin.jvm.JvmStatic

class HmxGalleryFragment : BaseBindingFragment<FragmentGalleryHmxBinding>() {

    companion object {

        @JvmStatic
        fun newInstance() = HmxGalleryFragment()


        /**
         * Used for three things: as the filter list when VIDEOS is tapped, to pick the options
         * dialog type, and by isVideoFile to test a path's suffix without regard to case.
         */
        private val VIDEO_EXTENSIONS = listOf(".mp4", ".avi")
    }

    val model: HmxGalleryViewModel by viewModels()


    internal val folderAdapter by lazy {
        NewFolderAdapter()
    }
    /**
     * Assigned in onViewCreated, so the page callback and toggleFullscreen, which read it, must
     * not run before the view exists.
     */
    lateinit var videoVpAdapter: VideoPlayerAdapter


    val pictureAdapter by lazy {
        PictureAdapter()
    }


    /**
     * Holds the root constraints cloned in onViewCreated; leaving fullscreen reapplies them to
     * restore the small-window layout.
     */
    private val smallWindowSet = ConstraintSet()

    /**
     * Set on entering fullscreen to the container's child index in its old parent, or -1 when it
     * had no ViewGroup parent.
     */
    private var originalIndex = -1

    /**
     * This and originalParent are captured together on entering fullscreen and reused on exit to
     * reinsert the container with its former layout params.
     */
    private var originalParams: ViewGroup.LayoutParams? = null
    private var originalParent: ViewGroup? = null
    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentGalleryHmxBinding {
        return FragmentGalleryHmxBinding::inflate
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made while another screen was showing appear here,
        // and a search key that changed while paused takes effect.
        model.loadFolders(basePath)


    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model
        // Starts empty; only the folders observer fills it, and only in video mode.
        videoVpAdapter = VideoPlayerAdapter(this, mutableListOf())


        setupRecyclerView()

        // Puts pictureAdapter on the pager before any data arrives, so photo mode is the default
        // until a folders emission reports video mode.
        seOnClick()

        // Any result the options dialog posts under "FileListOptions" triggers a reload with the
        // new sort or filter.
        childFragmentManager.setFragmentResultListener(
            "FileListOptions",
            viewLifecycleOwner
        ) { requestKey, bundle ->
            model.loadFolders(basePath)
        }
        binding.btnFileOptions.setOnClickListener {
            // A dialog with this tag is already showing, so a quick second tap does not stack
            // another one.
            if (childFragmentManager.findFragmentByTag("FileListOptions") != null) return@setOnClickListener

            // A null extension list counts as the photo set, so the dialog opens as "photos".
            val currentExt = model.extenions.value ?: listOf(".jpg", ".png")
            val isVideoAllowed = currentExt.any { ext ->
                VIDEO_EXTENSIONS.contains(ext)
            }
            val dialogType = if (isVideoAllowed) "videos" else "photos"

            FileListOptionsDialog.newInstance(
                dialogType,
                currentExt
            ).show(childFragmentManager, "FileListOptions")
        }

        // These captured locals cache the last mode and the path/date/lastModified triples, so an
        // emission that matches both returns early and does not reset the pager page. An example
        // is the reload in onResume over an unchanged directory.
        var preShowAll: Boolean? = null
        var preCurrentFiles: List<Triple<String, *, *>>? = null
        // The button label is updated before the duplicate check, so the count of entries with a
        // null date refreshes even when the rest is skipped.
        model.folders.observe(viewLifecycleOwner) { ret ->


                binding.btnFileOptions.text = getString(R.string.file_sort_filter) + " (${ret.second.count { it.date == null }})"
            val currentShowAll = ret.first
            val currentFiles = ret.second.map {
                Triple(it.path, it.date, it.lastModified)
            }

            if (currentShowAll == preShowAll && currentFiles == preCurrentFiles) {
                return@observe
            }
            preShowAll = currentShowAll
            preCurrentFiles = currentFiles


            // The selected path is read before setNewData replaces the grid data, so it can be
            // found again in the new list.
            val currentItem = folderAdapter.getCurSelectItem()
            var currentPath: String? = currentItem?.path
            folderAdapter.setNewData(ret.second)


            // The grid gets every entry, but the pager only gets the paths of entries whose date
            // is null.
            val fileList =
                ret.second.filter {
                    it.date == null
                }
                    .map {
                        it.path
                    }.toMutableList()
            // In video mode the adapter is reassigned on each emission and selectPath is set true.
            // In photo mode the adapter is swapped only if needed, and selectPath is left as the
            // buttons set it.
            if (ret.first) {
                videoVpAdapter.setNewData(fileList)
                binding.videoReplayVp.adapter = videoVpAdapter
                model.selectPath.value = true
            } else {
                pictureAdapter.setNewData(fileList)

                if (binding.videoReplayVp.adapter != pictureAdapter) {
                    binding.videoReplayVp.adapter = pictureAdapter
                }
            }

            // indexOfFirst gives -1 when the old path is gone or null, and coercion turns that
            // into page 0. For example, an old selection at index 3 stays on page 3, but if it was
            // deleted the pager and the grid both move to fileList[0].
            if (fileList.isNotEmpty()) {
                val index = fileList.indexOfFirst {
                    it == currentPath
                }.coerceAtLeast(0)
                binding.videoReplayVp.setCurrentItem(index, false)
                folderAdapter.selectedItem(fileList[index])
            }


        }

        // Keeps one page on each side of the current page built.
        binding.videoReplayVp.setOffscreenPageLimit(1)
        binding.videoReplayVp.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // The mode is re-read from the latest folders value. Video pages only sync the grid,
            // while photo pages go through pictureAt, which also resets zoom on the other pages.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val videoAdapter = model.folders.value
                if (videoAdapter != null && videoAdapter.first) {
                    if (position >= 0 && position < videoVpAdapter.data.size) {
                        val path = videoVpAdapter.data[position]
                        val index = folderAdapter.selectedItem(path)
                        scrollItemToTopIfInLowerHalf(index)
                    }
                } else if (position >= 0 && position < pictureAdapter.data.size) {
                    pictureAt(position)
                }
            }
        })
        // Must run after the layout is inflated and before any fullscreen switch, so it captures
        // the non-fullscreen constraints.
        smallWindowSet.clone(binding.clGalleryRoot)
        // Dismisses the loading dialog that the PHOTOS/VIDEOS taps show once the model reports the
        // load is complete.
        model.completed.observe(viewLifecycleOwner) {
            if (it) {
                mLoadingDailog?.dismiss()
            }
        }

        // The parent sends a wanted screen state. The fragment toggles only when that state
        // differs from the current one, so repeating the same request does nothing.
        setFragmentResultListener("SWITCHSCREEN") { requestKey, result ->
            if(result.getBoolean("ScreenState",false)!=isFullscreen){
                toggleFullscreen()
            }
        }



    }

    /**
     * When the picture adapter's callback reports 0, it can only enter fullscreen. Any other value
     * toggles, so it can also leave fullscreen.
     */
    fun seOnClick() {
        binding.videoReplayVp.adapter = pictureAdapter.also {
            it.photoCallback = { position ->
                if (position == 0) {
                    if (!pictureAdapter.isFullScreen.get()) {
                        toggleFullscreen()
                    }
                } else {
                    toggleFullscreen()
                }
            }
        }

        binding.leftReturnIamg.setOnClickListener {
            // Clamps at the first page, and the toast fires whenever the result is 0, including a
            // tap while already on page 0.
            val newindex = (binding.videoReplayVp.currentItem - 1).coerceAtLeast(0)
            binding.videoReplayVp.setCurrentItem(newindex, false)
            if (newindex == 0) {
                toast("Nothing more")
            }
            // Removing the pending runnable first means only one hide timer is active, so the
            // controls hide 3 seconds after the last tap.
            binding.videoReplayVp.removeCallbacks(delayEvent)
            binding.videoReplayVp.postDelayed(delayEvent, 3000)

        }

        binding.rightReturnIamg.setOnClickListener {
            // With an empty adapter, lastIndex coerces to 0. With 5 pages lastIndex is 4, and a
            // tap on page 4 stays on 4.
            val lastIndex = ((binding.videoReplayVp.adapter?.itemCount ?: 0) - 1).coerceAtLeast(0)
            val newindex = (binding.videoReplayVp.currentItem + 1).coerceAtMost(lastIndex)
            binding.videoReplayVp.setCurrentItem(newindex, false)
            binding.videoReplayVp.removeCallbacks(delayEvent)
            binding.videoReplayVp.postDelayed(delayEvent, 3000)
        }







        // The dialog is created once per view. The PHOTOS/VIDEOS taps show it, and the completed
        // observer or onPause dismisses it. context!! throws if the fragment is detached.
        mLoadingDailog = DialogUtils.showLoadingDialog(context!!)
        binding.tvPHOTOS.setOnClickListener {
            mLoadingDailog?.show()

            // Only the photo button resets selectPath. The video button leaves it to the folders
            // observer, which sets it true when the result is in video mode.
            model.extenions.value = listOf(".jpg", ".png")
            model.loadFolders(basePath)
            model.selectPath.value = false
        }
        binding.tvVIDEOS.setOnClickListener {
            mLoadingDailog?.show()

            model.extenions.value = VIDEO_EXTENSIONS
            model.loadFolders(basePath)
        }
        // Listens on the fragment manager four ancestors up. If any ancestor is missing, the safe
        // calls register nothing and root switches are not seen here.
        parentFragment?.parentFragment?.parentFragment?.parentFragmentManager?.setFragmentResultListener(
            "SWITCH-ROOT",
            viewLifecycleOwner
        ) { requestKey, result ->
            model.loadFolders(basePath)
        }
        // Ignores a key equal to the current one. If not resumed, it only stores the key and
        // leaves the reload to onResume.
        SearchKeyLiveData.get().observe(viewLifecycleOwner) { key ->
            if (model.searchKey.value == key) return@observe
            model.searchKey.value = key
            if (isResumed) model.loadFolders(basePath)
        }

        // With no checked items it shows a toast and no dialog opens.
        binding.tv2btnDelete.setOnClickListener {
            if (folderAdapter.getAllCheckListItem().isEmpty()) {
                toast(getString(R.string.aaaNoItemSelectedRemind))
                return@setOnClickListener
            }
            val dialog = RemindYesOrNoDialog.getInstance(getString(R.string.aaaIsNeedDeleteRemind), "")
            dialog?.setOnCancelSureListener(object : OnCancelSureListener {
                override fun cancel() {
                }

                // Reads the checked items when the user confirms, not when the dialog opened.
                override fun sure(obj: Any?) {
                    model.deleteEvent(folderAdapter.getAllCheckListItem())
                }
            })
            FragmentUtil.showDialogFragment(
                childFragmentManager,
                dialog, "RemindYesOrNoDialog"
            )
        }



        // Copies the checked paths to the fixed destination folder, and the grid stays unchanged.
        binding.tv2btnExport.setOnClickListener {
            val exportSet = folderAdapter.getAllCheckListItem().map {
                it.path
            }.toMutableList()
            val usbCopyDialog = UsbCopyDialogFragment.newInstance(
                exportSet,
                "Documents/NSP3CT/",
                getString(R.string.aaacopy_file)
            )
            usbCopyDialog.show(childFragmentManager, "UsbCopyDialogFragment")
        }
        // Same dialog as export, but with isMove set; the sources are removed only through the
        // success callback below.
        binding.tv2btnMove.singleClick {
            val exportSet = folderAdapter.getAllCheckListItem().map {
                it.path
            }
            LogPlus.e("我选中了===>" + exportSet)
            val usbCopyDialog = UsbCopyDialogFragment.newInstance(
                exportSet.toMutableList(),
                "Documents/NSP3CT/",
                getString(R.string.aaamove_file),
                isMove = true
            ).also {
                // Re-reads the checked items when the copy succeeds, so the delete follows the
                // selection at that moment rather than the list passed to the dialog.
                it.onSuccessCallback = {
                    //删除掉原先选中的
                    LogPlus.e("我来删除文件了====>" + folderAdapter.getAllCheckListItem().size)

                    model.deleteEvent(folderAdapter.getAllCheckListItem())
                }
            }
            usbCopyDialog.show(childFragmentManager, "UsbCopyDialogFragment")
        }
        // Only opens the measurement dialog when selectPath is true (video mode, or a video picked
        // in the grid) and a grid item is selected. Otherwise the tap does nothing.
        binding.tv2btnSlope.singleClick {
            if (model.selectPath.value == true) {
                val currentItem = folderAdapter.getCurSelectItem()
                if (currentItem != null) {
                    InclinationMeasurementFragment.newInstance(currentItem.path).show(
                        childFragmentManager,
                        "InclinationMeasurementFragment"
                    )
                }
                return@singleClick
            }
        }

    }

    /**
     * Evaluated on each access, so it follows whatever FileUtil returns at load time.
     */
    private val basePath get() = FileUtil.getFileSavePath() + "Project/"

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {

        // The choice is made by the clicked path's extension, not by the current mode. If the path
        // is not in the active pager adapter's data, only the grid selection changes.
        folderAdapter.onItemClickListener = { folder, index ->
            if (isVideoFile(folder.path)) {
                model.selectPath.value = true
                shoVideoViewPager(folder.path)
            } else {
                shoPictureViewPager(folder.path)
                model.selectPath.value = false
            }
            folderAdapter.selectedItem(folder.path)
            scrollItemToTopIfInLowerHalf(index)
        }

        // Items of view type 0 take both columns, and every other type takes one.
        val gridLayoutManager = GridLayoutManager(requireContext(), 2)
        // 类型为 0 的条目占满整行
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (folderAdapter.getItemViewType(position) == 0) {
                    2
                } else {
                    1
                }
            }
        }
        binding.galleryRecyclerView.apply {
            layoutManager = gridLayoutManager
            adapter = folderAdapter
        }
    }

    private fun isVideoFile(filePath: String): Boolean {
        return VIDEO_EXTENSIONS.any { filePath.endsWith(it, ignoreCase = true) }
    }

    /**
     * Posted so it runs after pending layout. GridLayoutManager extends LinearLayoutManager, so
     * the cast succeeds for this grid. It returns if the item's holder is not laid out, so items
     * that are off screen are not scrolled to.
     */
    private fun scrollItemToTopIfInLowerHalf(position: Int) {
        val recyclerView = binding.galleryRecyclerView

        recyclerView.post {
            val layoutManager =
                recyclerView.layoutManager as? LinearLayoutManager ?: return@post

            // 在 RecyclerView 内部直接查找 ViewHolder
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                ?: return@post
            val itemView = viewHolder.itemView ?: return@post

            val recyclerViewPaddingTop = recyclerView.paddingTop
            val recyclerViewPaddingBottom = recyclerView.paddingBottom
            val visibleHeight =
                recyclerView.height - recyclerViewPaddingBottom - recyclerViewPaddingTop
            // For example, height 1000 with no padding gives middleY 500. An item spanning 600–800
            // has a center of 700, so it scrolls to the top, while one centered at 300 stays put.
            val middleY = recyclerViewPaddingTop + (visibleHeight / 2)

            val itemCenterY = (itemView.top + itemView.bottom) / 2
            if (itemCenterY > middleY) {
                val smoothScroller =
                    object : LinearSmoothScroller(recyclerView.context) {
                        override fun getVerticalSnapPreference(): Int = SNAP_TO_START
                    }.apply {
                        targetPosition = position
                    }
                layoutManager.startSmoothScroll(smoothScroller)
            }
        }
    }

    /**
     * An index of -1 means the path is not in the video pager data, so the page is left alone.
     */
    private fun shoVideoViewPager(path: String) {
        // 从视频适配器数据中查找路径对应的位置
        val position = videoVpAdapter.data.indexOf(path)
        // 检查位置是否有效
        if (position != -1) {
            // 切换ViewPager2到目标位置
            binding.videoReplayVp.setCurrentItem(position, false)
        }
    }

    /**
     * Mirrors the video case but searches the picture adapter's data.
     */
    private fun shoPictureViewPager(path: String) {
        // 从图片适配器数据中查找路径对应的位置
        val position = pictureAdapter.data.indexOf(path)
        // 如果找到有效位置，则更新ViewPager2的当前页面
        if (position != -1) {
            binding.videoReplayVp.setCurrentItem(position, false)
        }
    }

    /**
     * Hides the overlay controls. It is posted 3 seconds after an arrow tap or after entering
     * fullscreen.
     */
    val delayEvent = Runnable {
        model.show.value = false
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun pictureAt(position: Int) {
        if (position >= 0 && position < pictureAdapter.data.size) {
            var path = pictureAdapter.data[position]
            val index = folderAdapter.selectedItem(path)
            scrollItemToTopIfInLowerHalf(index)
            val getChildAt: View? = binding.videoReplayVp.getChildAt(0)
            if (getChildAt is RecyclerView) {
                val recyclerView = getChildAt
                val childCount = recyclerView.childCount
                for (i in 0 until childCount) {
                    val childViewHolder =
                        recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                    if (childViewHolder is BaseDataBoundAdapter.DataBoundViewHolder<*>) {
                        val item = childViewHolder.bindingAdapterPosition != position
                        val dataBoundViewHolder =
                            childViewHolder as BaseDataBoundAdapter.DataBoundViewHolder<ItemPictureLayoutBinding>
                        if (item) dataBoundViewHolder.binding.photoView.setScale(1f, false)
                    }
                }
            }
        }
    }

    /**
     * Read by the SWITCHSCREEN listener to decide whether to toggle, and by onDestroyView for
     * cleanup.
     */
    var isFullscreen = false
        internal var mLoadingDailog: Dialog? = null
    /**
     * Entering saves the container's parent, index and params, then re-adds it to the activity
     * content at full size and starts the hide timer. Leaving reinserts it at the saved index, or
     * appends it when none was saved, and reapplies the saved constraints. Either way the active
     * pager adapter is told the new state, and in video mode the parent also gets a CHECKSRCEEN
     * result.
     */
    private fun toggleFullscreen() {
        val activity = requireActivity()
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
        if (!isFullscreen) {
            // 进入全屏
            hideKeyboard()
            originalParent = binding.videoReplayFl.parent as? ViewGroup
            originalIndex = originalParent?.indexOfChild(binding.videoReplayFl) ?: -1
            originalParams = binding.videoReplayFl.layoutParams
            originalParent?.removeView(binding.videoReplayFl)
            rootView.addView(
                binding.videoReplayFl,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            isFullscreen = true
            model.show.value = true
            binding.videoReplayVp.removeCallbacks(delayEvent)
            binding.videoReplayVp.postDelayed(delayEvent, 3000)
        } else {
            // 退出全屏
            rootView.removeView(binding.videoReplayFl)
            if (originalIndex != -1 && originalParent != null) {
                originalParent?.addView(binding.videoReplayFl, originalIndex, originalParams)
            } else {
                originalParent?.addView(binding.videoReplayFl, originalParams)
            }
            smallWindowSet.applyTo(binding.clGalleryRoot)
            isFullscreen = false
        }
        if (binding.videoReplayVp.adapter is PictureAdapter) {
            pictureAdapter.isFullScreen.set(isFullscreen)
        } else {
            videoVpAdapter.setScreenState(isFullscreen)
            setFragmentResult("CHECKSRCEEN", bundleOf("ScreenState" to isFullscreen))
        }

    }

    override fun onPause() {
        super.onPause()
        // Prevents the loading dialog from staying up while the fragment is not in the foreground.
        mLoadingDailog?.dismiss()
    }

    override fun onDestroyView() {
        // While fullscreen, the container sits in the activity's content view, outside this
        // fragment's view. It is detached here so it does not outlive the destroyed view, and the
        // flags are reset for the next view.
        if (isFullscreen) {
            (binding.videoReplayFl.parent as? ViewGroup)?.removeView(binding.videoReplayFl)
            isFullscreen = false
            pictureAdapter.isFullScreen.set(false)
        }
        super.onDestroyView()
    }
}
