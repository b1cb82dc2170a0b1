/*
 * Drives a local defect-entry dialog: it builds and edits a defect form for the current project
 * section, tracks the RTSP preview state and a preview bitmap, and emits one-off exit and confirm
 * events through a channel. initDefectForm reuses the form already attached to the section's
 * current defect, or else builds a new one through addDefectForm, picking codes by whether a
 * picture path and percentage were set earlier through addPicPath. Both paths pass through
 * prepareContinuousDefectStarts, which turns the continuous-start field into a selection of
 * unmatched "A" starts and then calls updateContinuousDefectStart to show, hide or fill that
 * field. All UI state lives in the single viewStates value, which is replaced by a copy on each
 * change.
 */
package com.alratia.robot.ui.dialog

import android.graphics.Bitmap
import android.util.Size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.alratia.R
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.DefectItem
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.utils.DefectDistanceFormatter
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.toast
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormUtil
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.model.DictData
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class LocalDefectViewModel : ViewModel() {

    val TAG = this.javaClass.simpleName

    val project = ProjectLiveData.get()
    val videoInfo = VideoPreviewStateLiveData.getInstance()

    /**
     * trySend on this buffered channel never suspends, and an event is dropped if the buffer is
     * full; receiveAsFlow hands each event to one collector only.
     */
    private val _viewEvents = Channel<DefectViewEvent>(Channel.BUFFERED)

    val viewEvents = _viewEvents.receiveAsFlow()

    val meterCounter: LiveData<String> =
        GatorCablelInfoLiveData.getInstance().map {
            // distanceNum is divided by 1000 and then shifted by the relative point and the
            // offset, e.g. 12500 with a point of 2.0 and an offset of 0.5 gives 11.0.
            val meter =
                it.distanceNum / 1000.0 - HmxConstant.distance_Relative_Poi + HmxConstant.distance_Relative_Offset
            // Unit selection falls back to 0 when no project is loaded.
            DefectDistanceFormatter.formatMeters(meter, project.value?.unitSelect ?: 0)
        }

    val mainDevOperator = MainDevOperatorLivedata.getInstance()

    fun clickExit(type: Int) {
        _viewEvents.trySend(DefectViewEvent.ExitEvent(type))
    }

    fun clickConfirm() {
        _viewEvents.trySend(DefectViewEvent.ConfirmEvent)
    }

    //缺陷详情
    var viewStates by mutableStateOf(DefectViewState())
        private set

    fun initDefectForm() {
        val currentProject = project.value
        val currSection = currentProject?.currSection
        // A section with no current defect gets a fresh one carrying the section's unit, so that
        // later form writes have a target; without a project or a section, nothing is created.
        if (project.value == null ||
            currSection == null ||
            currSection.currDefect == null
        ) {
            project.value?.let { project ->
                project.currSection?.let {
                    it.currDefect = DefectItem(unitSelect = it.unitSelect)
                }
            }
        }
        // An existing form is reused as it is, and the method returns before any new form is
        // built.
        project.value?.currSection?.currDefect?.defectForm?.let { currentForm ->
            viewStates = viewStates.copy(from = currentForm)
            prepareContinuousDefectStarts(currentForm)
            return
        }
        // A picture with a blank percentage gives BD/BDB, a picture with a percentage gives BD/BDD
        // with first characterisation A, and no picture gives a form with empty codes.
        viewStates.picPath?.let {
            if (viewStates.percent.isBlank()) {
                addDefectForm("BD", "BDB")
            } else {
                addDefectForm("BD", "BDD", "A")
            }
        } ?: run {
            addDefectForm()
        }
    }

    fun addDefectForm(
        groupCode: String = "",
        mainCode: String = "",
        c1: String = "",
        c2: String = ""
    ) {
        // Without a loaded project, nothing is built.
        project.value?.let { currentProject ->
            val previousForm = viewStates.from
            val newForm = LibraryFactory.getAddDefectForm(
                currentProject.standard,
                currentProject.currSection?.videoId?.toString().orEmpty(),
                groupCode,
                mainCode,
                c1,
                c2,
                "pipeline",
                currentProject.language
            )

            viewStates = viewStates.copy(from = newForm)
            // The continuous code and start id are copied from the previous form, so rebuilding
            // the form for another code keeps the user's continuous choices.
            FormUtil.set(
                newForm,
                "continuousDefectCode",
                FormUtil.value(previousForm, "continuousDefectCode")
            )
            FormUtil.set(
                newForm,
                "continuousDefectStartId",
                FormUtil.value(previousForm, "continuousDefectStartId")
            )
            prepareContinuousDefectStarts(newForm)

            // Mirrors the form's main code and characterisations into the defect model, using
            // empty strings when they are absent.
            project.value?.currSection?.currDefect?.let {
                it.defectForm = newForm
                it.mainCode = FormUtil.value(newForm, "mainCode").orEmpty()
                it.characterisationFirst = FormUtil.value(newForm, "characterisationFirst").orEmpty()
                it.characterisationSecond = FormUtil.value(newForm, "characterisationSecond").orEmpty()
            }

            viewStates.picPath?.let {
                // With a percentage, the remark becomes the water-level text; otherwise the
                // defect's existing comment is kept, and either value is written to both the model
                // and the form's remark item.
                val comment = if (viewStates.percent.isNotBlank()) {
                    BaseApplication.context().getString(R.string.water_level, viewStates.percent)
                } else {
                    project.value?.currSection?.currDefect?.comment.orEmpty()
                }
                project.value?.currSection?.currDefect?.comment = comment
                newForm?.itemList?.find { item -> item.field == "remark" }?.value = comment

                if (viewStates.percent.isNotBlank()) {
                    project.value?.currSection?.currDefect?.quantificationFirst = viewStates.percent
                    newForm?.itemList?.find { item -> item.field == "quantificationFirst" }?.value = viewStates.percent
                }
            }
        }
    }

    private fun prepareContinuousDefectStarts(form: Form?) {
        // Forms lacking either continuous field are left untouched.
        val startItem = FormUtil.item(form, "continuousDefectStartId") ?: return
        val codeItem = FormUtil.item(form, "continuousDefectCode") ?: return
        project.value?.let { currentProject ->
            currentProject.currSection?.let { section ->
                val groupedDefects = runCatching {
                    LibraryFactory
                        .getDefectInfoList(
                            currentProject.standard,
                            section.videoId.toString(),
                            currentProject.language
                        )
                        .orEmpty()
                        .filterNotNull()
                        .flatMap { it.defectList.orEmpty().filterNotNull() }
                }.getOrElse { throwable ->
                    LogPlus.e("加载连续缺陷起点失败: ${throwable.message}")
                    toast(R.string.aaaUnknowError)
                    emptyList()
                }

                // start numbers that already have a matching "B" (end) record
                val completedStartNos = groupedDefects.asSequence()
                    .filter { it.continuousDefectCode == "B" }
                    .mapNotNull { it.defectNo }
                    .toSet()
                startItem.type = "SELECT"
                // For example, a code label "Continuous" with an "A" entry named "Start" gives
                // "Continuous — Start".
                startItem.label = "${codeItem.label.orEmpty()} — ${
                    codeItem.dictDataList?.find { it.dictValue == "A" }?.dictName
                        ?: ""
                }"
                // Offered starts are "A" records with an id, a positive defectNo and no "B" record
                // with the same number; records A1 and A2 with a B numbered 1 leave only A2.
                startItem.dictDataList = groupedDefects
                    .asSequence()
                    .filter { it.continuousDefectCode == "A" && !it.id.isNullOrBlank() && (it.defectNo ?: 0) > 0 && it.defectNo !in completedStartNos }
                    .map { defect ->
                        DictData().apply {
                            dictValue = defect.id
                            // An unparsable position is shown as 0.
                            val meter = defect.position?.toDoubleOrNull() ?: 0.0
                            val distanceText = DefectDistanceFormatter.formatMeters(meter, section.unitSelect, true)
                            dictName = "A${defect.defectNo} — ${defect.mainCode.orEmpty()} — $distanceText"
                        }
                    }
                    .toMutableList()

                // Reapplies visibility and selection using the code field's current value.
                updateContinuousDefectStart(codeItem.value?.toString().orEmpty())
            }
        }
    }

    fun updateContinuousDefectStart(code: String) {
        val startItem = FormUtil.item(viewStates.from, "continuousDefectStartId") ?: return
        // The start field applies only to codes B and C.
        val shouldShow = code == "B" || code == "C"
        val availableStarts = startItem.dictDataList.orEmpty()
        startItem.required = false
        // With exactly one start available, the field stays hidden because that start is selected
        // automatically below.
        startItem.hide = !shouldShow || availableStarts.size == 1
        startItem.value = if (!shouldShow) {
            null
        } else {
            when {
                // A current value that is still offered is kept; a stale value among several
                // starts is cleared; with only [A2] offered, the value becomes A2's id.
                availableStarts.any { it.dictValue == startItem.value } -> startItem.value
                availableStarts.size == 1 -> availableStarts.single().dictValue
                else -> null
            }
        }
        viewStates = viewStates.copy(continuousDefectCode = code)
    }

    fun onRtspConnected() {
        viewStates = viewStates.copy(connectState = RtspStatus.Connected)
    }

    fun onVideoSize(width: Int, height: Int) {
        // Zero or negative sizes are ignored, so the last valid size stays.
        if (width > 0 && height > 0) {
            viewStates = viewStates.copy(rtspSize = Size(width, height))
        }
    }

    fun onRtspFailed(message: String? = null) {
        LogPlus.w("localDefect" + " playErr=" + message)
        viewStates = viewStates.copy(connectState = RtspStatus.Failed)
    }

    fun addPicPath(pic: String? = null, percent: String?) {
        // A null percentage is stored as "0".
        viewStates = viewStates.copy(picPath = pic, percent = percent ?: "0")
    }

    fun addPreviewBitmap(bitmap: Bitmap?) {
        // The previous bitmap is recycled unless the same instance is passed again, so replacing
        // the preview frees the old pixels.
        viewStates.previewBitmap?.let { oldBitmap ->
            if (oldBitmap !== bitmap && !oldBitmap.isRecycled) {
                oldBitmap.recycle()
            }
        }
        viewStates = viewStates.copy(previewBitmap = bitmap)
    }

    override fun onCleared() {
        // The last preview bitmap is released when the ViewModel is destroyed.
        viewStates.previewBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) bitmap.recycle()
        }
        super.onCleared()
    }
}
