/*
 * Connects a defect list screen to a shared pipeline view model and sets up its views when the
 * host lifecycle reaches ON_CREATE. The current section's defect list fills the adapter. Tapping
 * an item toggles its selection and publishes or clears the model's current defect. Tapping the
 * detail image opens a picture dialog over the defects that have a photo. Delete asks for
 * confirmation, then removes the checked defects from the adapter, the project store and disk. The
 * nullable context, binding and fragment manager are dereferenced with !!, so they must be set
 * while these handlers can run.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import androidx.navigation.findNavController
import com.alratia.R
import com.alratia.databinding.FragmentDefectHmxBinding
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.model.DefectItem
import com.alratia.robot.ui.adapter.DefectAdapter
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.fragments.HmxPipelineViewModel
import com.alratia.robot.ui.fragments.defect.HmxDefectFragmentDirections
import com.alratia.robot.utils.singleClick
import com.alratia.robot.utils.toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LifecycleDefectUi(
    private var context: Context?,
    private var binding: FragmentDefectHmxBinding?,
    private var mFragmentManager: FragmentManager?,
    val model: HmxPipelineViewModel,
) :
    LifecycleObserver {

    /**
     * The unit value comes from the project info, then from the section, then 0. It is read only
     * once, on first access, so later changes to unitSelect do not reach the adapter.
     */
    internal val defectAdapter: DefectAdapter by lazy {
        DefectAdapter(
            model.projectInfo.value?.unitSelect ?: (model.sec.value?.unitSelect ?: 0)
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        initOnEditChange()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        binding!!.defectRecyclerView.adapter = defectAdapter
        // Playback in the detail view is paused on every item tap, whether the tap selects or
        // deselects.
        defectAdapter.onItemClickListener = { defect, position ->
            chooseItem(defect, position)
            binding?.includeItemOfDefectDetail?.baseVideoView?.player?.pause()
        }
        model.sec.value?.let { section ->
            val list = section.defectList
            defectAdapter.setNewData(list)
            // An item that was already selected stays selected and is published as the current
            // defect on creation.
            list.firstOrNull { it.selected.get() }?.let { model.defectItem.value = it }
        }
        binding!!.includeItemOfDefectDetail.imgDisplay.singleClick {
            //仅有图片路径才能加入显示列表
            val photoList = defectAdapter.data.filter { !it.photoPath.isNullOrBlank() }
            //在图片显示列表中查找选中缺陷的索引
            val index = photoList.indexOfFirst { it.selected.get() }
            // No dialog opens when nothing is selected or when the selected defect has no photo.
            if (index < 0) return@singleClick
            // The paths keep the order of photoList, so index points at the selected defect.
            // Example: A (photo), B (no photo), C (photo, selected) gives files [A, C] and index
            // 1.
            val files = photoList.mapNotNull { it.photoPath }.toTypedArray()


            binding!!.defectRecyclerView.findNavController().navigate(
                HmxDefectFragmentDirections.actionHmxDefectFragmentToPictureDisplayDialog(
                    files, index
                )
            )
        }
    }


    private fun chooseItem(defect: DefectItem, position: Int) {
        // Tapping the selected item again deselects it. Any other tap asks the adapter to mark
        // that position selected and makes the defect current.
        if (defect.selected.get()){
            defect.selected.set(false)
            model.defectItem.value=null
        }else {
            defectAdapter.selectedChangle(position, true)
            model.defectItem.value = defect
        }
    }


    private fun initOnEditChange() {
        binding?.tv2btnOpen?.setOnClickListener {

        }

        binding?.tv2btnAdd?.setOnClickListener { toast("Not yet defined") }

        binding?.tv2btnDelete?.singleClick {
            // Deletion works on the checked flag, which is separate from the single selected flag
            // used for display.
            val list = defectAdapter.data.filter { it.checked }.toMutableList()
            if (list.isEmpty()) {
                toast(R.string.aaaoption_delete)
                return@singleClick
            }
            RemindYesOrNoDialog.getInstance(
                context!!.getString(R.string.aaatip), context!!.getString(
                    R.string.defect_deleted
                )
            ).apply {
                setOnCancelSureListener(object : OnCancelSureListener {
                    override fun cancel() {

                    }

                    override fun sure(value: Any?) {
                        // The list captured at click time is removed first, so the rows disappear
                        // before the slower store and file deletions run on the IO dispatcher.
                        defectAdapter.data.removeAll(list)
                        defectAdapter.notifyDataSetChanged()
                        model.viewModelScope.launch(Dispatchers.IO) {
                            model.projectInfo.value?.let {
                                ReportLibraryProjectStore.deleteDefects(it, list)
                            }
                            // Defects without a photo have nothing to delete on disk
                            list.forEach {
                                it.photoPath?.let { path -> File(path).delete() }
                            }
                            // The current defect is cleared only when it is no longer in the
                            // adapter. postValue is used because this runs off the main thread.
                            if (!defectAdapter.data.contains(model.defectItem.value)) {
                                model.defectItem.postValue(null)
                            }
                            // The adapter is notified again after the store and file deletions, on
                            // the main thread.
                            withContext(Dispatchers.Main) {
                                defectAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                })
            }.show(mFragmentManager!!, "RemindYesOrNoDialog")

        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {

    }
}
