/*
 * Shows a pager of captured defect photos, takes pictures with the defect's OSD text on screen,
 * and saves the defect into the current section. initView loads the defect and standard from the
 * navigation arguments into the view model. It then watches photoPath: each path whose file exists
 * is added to the pager and becomes the defect's photo. captureWithDefectOsd writes the OSD text
 * into the shared HmxConstant.show_Defect_Code, waits, and requests a picture. OK stores the
 * defect and keeps that OSD up for the configured display time. onDestroyView clears the OSD only
 * when it is still this page's text and OK was not pressed.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.alratia.R
import com.alratia.databinding.DialogDefectPictureBinding
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.adapter.DefectImageAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel
import com.alratia.robot.utils.DefectDistanceFormatter
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.singleClick
import com.alratia.robot.utils.toast
import com.google.android.material.tabs.TabLayoutMediator
import com.licheedev.myutils.LogPlus
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DefectPictureFragment : BaseBindingFragment<DialogDefectPictureBinding>() {
    /**
     * The running delayed-capture coroutine; while it is active, further capture requests are
     * ignored.
     */
    private var captureJob: Job? = null
    /**
     * The exact string object this page wrote into show_Defect_Code; later checks use === so they
     * only ever clear or replace this page's own write.
     */
    private var captureOsdText: String? = null
    /**
     * Set once OK saves, so onDestroyView leaves the OSD alone and the save coroutine clears it
     * after the display time.
     */
    private var keepDefectOsdOnExit = false
    val model: DefectConfigurViewModel by viewModels()
    val args: DefectPictureFragmentArgs by navArgs()

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> DialogDefectPictureBinding {
        return DialogDefectPictureBinding::inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model
        initView()
    }

    private fun initView() {
        model.defectItem.value = args.DEFECT
        model.info.value = args.STANDARD
        val adapter = DefectImageAdapter(ArrayList())
        binding.imgDisplay.adapter = adapter
        TabLayoutMediator(binding.tablayout, binding.imgDisplay) { _, _ -> }.attach()
        model.photoPath.value = ""
        model.photoPath.observe(viewLifecycleOwner) {
            // Only used in the log line below.
            val lastPhotoExists = adapter.data.lastOrNull()?.let() { File(it).exists() }
            LogPlus.e("我来拍照===>$it,${File(it).exists()}===$lastPhotoExists")
            // Only paths with an existing file are taken, and each such emission appends one
            // entry, so the same path emitted twice is listed twice.
            if (File(it).exists()) {
                // The video time in milliseconds, e.g. recordTimeNum 12 gives 12000; 0 when there
                // is no video info.
                val timer = model.videoInfo.value?.run {
                    val time = recordTimeNum * 1000
                    time.toLong()
                } ?: 0L
                adapter.data.add(it!!)
                adapter.notifyItemInserted(adapter.data.size - 1)
                // Jumps the pager to the new photo without animation.
                selectImage(adapter, adapter.data.lastIndex)
                adapter.data.let { it1 ->
                    binding.imgDisplay.let { it2 ->
                        it2.childCount.let { it3 ->
                            it2.currentItem.let { it4 ->
                                LogPlus.e("我来拍照===>$it==$it1+,,$it3,,,$it4")
                            }
                        }
                    }
                }
                // The defect always points at the latest photo, so earlier captures stay only in
                // the pager list.
                model.defectItem.value = model.defectItem.value?.copy(photoPath = it, videoTimestamp = timer)
            }
        }
        // The starting distance text, taken from the current relative distance in the project's
        // unit.
        model.metercounter.value =
            HmxAppUtil.getMeterOrFeetValueByProject(HmxConstant.curRelativeDistance)
        // One capture is taken as soon as the page opens.
        captureWithDefectOsd()
        binding.tv2btnCapture.singleClick {
            captureWithDefectOsd()
            LogPlus.e("我来拍照===>")
        }
        binding.tv2btnSwitchL.setOnClickListener {
            // Both arrows go through selectImage, which clamps, so pressing left on the first
            // photo stays put.
            selectImage(adapter, binding.imgDisplay.currentItem - 1)
        }
        binding.tv2btnSwitchR.setOnClickListener {
            selectImage(adapter, binding.imgDisplay.currentItem + 1)
        }
        binding.tv2btnDelete.singleClick {
            if (adapter.data.isEmpty()) {
                toast(R.string.aaano_delete)
            } else {
                // The path is read when the dialog opens, so confirming deletes that photo even if
                // the pager has moved since; the index is looked up again at confirm time.
                val selectedPath = adapter.data[binding.imgDisplay.currentItem]
                RemindYesOrNoDialog.getInstance(
                    getString(R.string.aaadelete_picture),
                    getString(R.string.aaare_you_sure)
                ).apply {
                    setOnCancelSureListener(object : OnCancelSureListener {
                        override fun sure(obj: Any?) {
                            // The file is deleted before the list entry is removed, and the result
                            // of delete is not checked.
                            File(selectedPath).delete()
                            val selectedIndex = adapter.data.indexOf(selectedPath)
                            adapter.data.remove(selectedPath)
                            adapter.notifyItemRemoved(selectedIndex)
                        }

                        override fun cancel() {
                        }
                    })
                }.show(childFragmentManager, "RemindYesOrNoDialog")
            }
        }
        binding.tv2btnCancel.singleClick {
            RemindYesOrNoDialog.getInstance(
                getString(R.string.aaadelete_event),
                getString(R.string.aaare_you_sure)
            ).apply {
                setOnCancelSureListener(object : OnCancelSureListener {
                    override fun sure(obj: Any?) {
                        // Every photo file is deleted and the list emptied; the enclosing dialog
                        // two fragments up is dismissed whether or not there were photos.
                        if (adapter.data.isEmpty()) {
                            toast(R.string.aaano_delete)
                        } else {
                            //删除全部图片
                            adapter.data.forEach {
                                File(it).delete()
                            }
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        }
                        parentFragment?.parentFragment?.run {
                            if (this is DialogFragment) dismiss()
                        }
                    }

                    override fun cancel() {
                    }
                })
            }.show(childFragmentManager, "RemindYesOrNoDialog")
        }
        binding.tv2btnOK.singleClick {
            val project = model.projectInfo.value
            val section = project?.currSection
            if (section != null) {
                val defect = model.defectItem.value
                if (defect != null) {
                    // A non-numeric or missing distance falls back to curRelativeDistance;
                    // otherwise the number is converted from the defect's selected unit to meters,
                    // which is why the unit is stored as "m".
                    val metercounter = model.metercounter.value
                        ?.toDoubleOrNull()
                        ?.let { DefectDistanceFormatter.toMeters(it, defect.unitSelect) }
                        ?: HmxConstant.curRelativeDistance
                    val defectToSave = defect.copy(
                        distantion = metercounter,
                        distanceStorageUnit = "m"
                    )
                    // The in-memory section list is updated on the main thread before the store
                    // write runs.
                    section.defectList.add(defectToSave)
                    keepDefectOsdOnExit = true
                    // Copied before launching so the coroutine compares against this page's own
                    // OSD string even after the view is gone.
                    val ownerOsdText = captureOsdText
                    // This scope is not tied to the fragment, so the save and the timed OSD clear
                    // still run after the dialog is dismissed; addClicked is false for the whole
                    // span.
                    CoroutineScope(Dispatchers.IO).launch {
                        model.addClicked.postValue(false)
                        LogPlus.e("缺陷信息==>${defectToSave}")
                        model.projectInfo.value?.let {
                            ReportLibraryProjectStore.saveDefect(it, section, defectToSave)
                        }
                        val displayedDefectOsd = defectToSave.defectOsd
                        withContext(Dispatchers.Main) {
                            // Replaces the OSD only if it is still the object this page set, so
                            // text put up by another page is not overwritten.
                            if (HmxConstant.show_Defect_Code === ownerOsdText) {
                                HmxConstant.show_Defect_Code = displayedDefectOsd
                            }
                        }
                        //释放公共变量
                        delay((HmxAbroadSharepreferenceUtil.getDisPlayime() * 1000L).milliseconds)
                        withContext(Dispatchers.Main) {
                            // Clears only if nothing has replaced the saved defect's OSD in the
                            // meantime.
                            if (HmxConstant.show_Defect_Code === displayedDefectOsd) {
                                HmxConstant.show_Defect_Code = ""
                            }
                        }
                        model.addClicked.postValue(true)
                    }
                    val parent = parentFragment?.parentFragment
                    if (parent is DialogFragment) parent.dismiss()
                }
            }
        }
    }

    /**
     * Clamps the target to the list, e.g. with 3 photos 5 becomes 2 and -1 becomes 0, and does
     * nothing when already there or the list is empty.
     */
    private fun selectImage(adapter: DefectImageAdapter, position: Int) {
        if (adapter.data.isEmpty()) return
        val targetPosition = position.coerceIn(0, adapter.data.lastIndex)
        if (binding.imgDisplay.currentItem == targetPosition) return
        binding.imgDisplay.setCurrentItem(targetPosition, false)
    }

    private fun captureWithDefectOsd() {
        // A second tap during the one-second wait does nothing.
        if (captureJob?.isActive == true) return
        val defect = model.defectItem.value ?: return
        // These ids are read now so the check after the delay can tell whether the project,
        // section or video changed.
        val projectId = model.projectInfo.value?.pid
        val sectionId = model.projectInfo.value?.currSection?.sid
        val videoId = model.projectInfo.value?.currSection?.videoId
        val defectOsd = defect.defectOsd
        captureOsdText = defectOsd
        HmxConstant.show_Defect_Code = defectOsd
        // Capture and OK stay disabled during the wait; bindingSafe is used because the view may
        // already be gone.
        bindingSafe?.tv2btnCapture?.isEnabled = false
        bindingSafe?.tv2btnOK?.isEnabled = false
        // Runs in the view's lifecycle scope, so it is cancelled with the view; the finally block
        // re-enables the buttons even then.
        captureJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 等待缺陷OSD显示后再拍照，期间工程、管段或OSD变化则不拍
                delay(1000)
                // The picture is taken only if nothing changed in the wait and the OSD is still
                // the same string object this call set.
                val project = model.projectInfo.value
                if (project?.pid == projectId
                    && project?.currSection?.sid == sectionId
                    && project?.currSection?.videoId == videoId
                    && HmxConstant.show_Defect_Code === defectOsd
                ) {
                    MainDevOperatorLivedata.takePictureOperate(true)
                }
            } finally {
                bindingSafe?.tv2btnCapture?.isEnabled = true
                bindingSafe?.tv2btnOK?.isEnabled = true
            }
        }
    }

    override fun onDestroyView() {
        // The pending capture is cancelled first so it cannot fire after the view is gone; the OSD
        // is then cleared only if OK was not pressed and the text is still this page's.
        captureJob?.cancel()
        captureJob = null
        // 仅清除本页面设置的OSD文本
        if (!keepDefectOsdOnExit && HmxConstant.show_Defect_Code === captureOsdText) {
            HmxConstant.show_Defect_Code = ""
        }
        super.onDestroyView()
    }
}
