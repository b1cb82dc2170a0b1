/*
 * Holds one pipe section's defect images as a checkable Compose list and drives the defect screen
 * built from it. `section` must be set before `initDefect`. `loadDefect` reads images and
 * observation names on IO, then swaps them into `defectList` and `observationNames` on Main.
 * Tapping a row loads its edit form into `viewStates`, and `addDefectForm` rebuilds the first page
 * of that form. `delectDefect` removes every checked image from the library, the section's own
 * defect list and disk, then reloads through `initDefect`.
 */
package com.alratia.robot.ui.fragments.defect

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alratia.R
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.compose.RightTextCheckBox
import com.alratia.robot.utils.DefectDistanceFormatter
import com.alratia.robot.utils.DiagnosticLogs
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.toast
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery
import com.garnelio.robot.reportlibrary.model.vo.DefectImageVO
import com.licheedev.myutils.LogPlus

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HmxLocalDefectViewModel : ViewModel() {

    /**
     * Pairs the section with a language string that is passed as the language to every library
     * query; while it is null, loading, adding and deleting do nothing.
     */
    val section = MutableLiveData<Pair<Section, String>>()
    val project = ProjectLiveData.get()

    /**
     * Replaced only through `copy`, so Compose sees a new value on every change.
     */
    var viewStates by mutableStateOf(HmxDefectViewState())
        private set

    /**
     * `first` is the checkbox state and `second` the image, which may be null.
     */
    val defectList = mutableStateListOf<Pair<Boolean, DefectImageVO?>>()
    /**
     * Maps a trimmed observation code to its display name; `loadDefect` fills it, and
     * `formatObservation` reads it.
     */
    private var observationNames by mutableStateOf<Map<String, String>>(emptyMap())

    /**
     * Builds one line per defect that has a non-blank main code, for example "A1 — Crack" when a
     * name is known and just "A1" otherwise; a null image or no usable codes gives an empty
     * string.
     */
    fun formatObservation(image: DefectImageVO?): String {
        return image?.defectList
            .orEmpty()
            .filterNotNull()
            .mapNotNull { defect ->
                val mainCode = defect.mainCode?.trim()?.takeIf { it.isNotEmpty() }
                mainCode?.let { code ->
                    val name = observationNames[code]?.takeIf { it.isNotBlank() }
                    if (name == null) code else "$code — $name"
                }
            }
            .joinToString(separator = "\n")
    }

    /**
     * A null or non-numeric position counts as 0.0 m; the unit comes from the project first, then
     * the section, then 0.
     */
    fun formatDistance(position: Any?): String {
        val meters = position?.toString()?.toDoubleOrNull() ?: 0.0
        val unitSelect = project.value?.unitSelect ?: section.value?.first?.unitSelect ?: 0
        return DefectDistanceFormatter.formatMeters(meters, unitSelect, withSymbol = true)
    }

    fun initDefect(language: String){
        viewModelScope.launch {
            try {
                loadDefect(language)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                LogPlus.e("加载管段缺陷失败: ${error.message}")
                toast(R.string.aaaUnknowError)
            }
        }
    }

    /**
     * The library calls run on IO, and the results are applied on Main.
     */
    suspend fun loadDefect(language: String) {
        section.value?.let { sectionLanguage ->
            withContext(Dispatchers.IO) {
                // Every image starts unchecked; if the library returns null, the list stays empty
                // after the clear below.
                val newList =
                    LibraryFactory.getDefectInfoList(
                        sectionLanguage.first.usedStandard,
                        sectionLanguage.first.videoId.toString(),
                        language
                    )?.map { Pair(false, it) }
                // Flattens each group's children into code→name pairs, dropping entries without
                // both; `toMap` keeps the last name for a repeated code.
                val names = LibraryFactory.getEN13508_2DefectCodeList(
                    sectionLanguage.first.usedStandard,
                    sectionLanguage.first.inspectionType,
                    language
                ).orEmpty()
                .filterNotNull()
                .flatMap { it.children.orEmpty().filterNotNull() }
                .mapNotNull { child ->
                    val code = child.code?.trim()?.takeIf { it.isNotEmpty() }
                    val name = child.name?.trim()?.takeIf { it.isNotEmpty() }
                    if (code == null || name == null) null else code to name
                }
                .toMap()
                // Snapshot state that the UI reads is written on the main thread.
                withContext(Dispatchers.Main) {
                    observationNames = names
                    // The whole list is replaced, so earlier checkbox states are lost on each
                    // reload.
                    defectList.clear()
                    newList?.let { defectList.addAll(it) }
                    LogPlus.e("我来更新===>$newList")
                }
            }
        }
    }

    /**
     * 缺陷列表项的点击事件
     */
    fun defectItemClick(index: Int) {
        // The index must be within the list, or this throws before any state changes.
        val selectedImage = defectList[index].second
        val selectedId = selectedImage?.id
        // Tapping the selected row again clears the selection and the form.
        if (selectedId?.toLong() == viewStates.selectedId) {
            viewStates = viewStates.copy(selectedId = -1, editDefectForm = null)
            return
        }

        // The form query combines the image id, the section's inspection type and the language; it
        // runs on the thread that called this method.
        val formSource = try {
            val sectionLanguage = section.value!!
            val query = EditDefectFormQuery().apply {
                defectImageId = selectedId
                inspectionType = sectionLanguage.first.inspectionType
                lang = sectionLanguage.second
            }
            LibraryFactory.getEditDefectForm(sectionLanguage.first.usedStandard, query)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // `pfid` is preferred over `pid` for the diagnostic log entry.
            val projectId = project.value?.pfid ?: project.value?.pid
            DiagnosticLogs.write(
                "report_failure",
                "operation=loadDefectForm project_id=$projectId defect_image_id=$selectedId\n${error.stackTraceToString()}"
            )
            toast(R.string.aaaUnknowError)
            // On failure the earlier selection and form stay as they were.
            return
        }

        // An image without an id is stored as selected id 0.
        viewStates = viewStates.copy(selectedId = selectedId?.toLong() ?: 0L, editDefectForm = formSource)
    }

    /**
     * One row of the defect list: the checkbox with the observation and the distance; the row of
     * the selected defect is highlighted, and a tap selects it.
     */
    @Composable
    fun localDefectItem(item: Pair<Boolean, DefectImageVO?>) {
        // `indexOf` compares pairs by value, so two equal pairs both resolve to the first one's
        // index.
        val index = defectList.indexOf(item)
        // The row is highlighted when its image id, read as a Long, equals the selected id.
        val backgroundColor =
            if (item.second?.id?.toLong() == viewStates.selectedId) Color(0xFFFFCB00) else Color(0xFF525252)
        Row(
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth()
                .heightIn(min = 70.dp)
                .height(IntrinsicSize.Min)
                .background(backgroundColor)
                .clickable { defectItemClick(index) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the observation lines; toggling it rewrites this row's checked flag.
            RightTextCheckBox(
                formatObservation(item.second),
                item.first,
                modifier = Modifier.weight(1f).padding(start = 15.dp, top = 8.dp, bottom = 8.dp),
                onCheckedChange = { checked -> checekedItem(index, checked) }
            )
            // Draws a 1 dp white divider, inset vertically, between the observation and the
            // distance.
            Spacer(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .fillMaxHeight()
                    .width(1.dp)
                    .padding(vertical = 8.dp)
                    .background(Color.White)
            )
            // Only the first defect's position is shown.
            Text(
                text = formatDistance(item.second?.defectList?.getOrNull(0)?.position),
                color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(10.dp)
            )
        }
    }

    fun checekedItem(index: Int, checked: Boolean) {
        // `Pair` is immutable, so the element is replaced with a copy, which the snapshot list
        // then reports as a change.
        defectList[index] = defectList[index].copy(first = checked)
    }

    /**
     * Each code left null falls back to the value of the item with that field name in the first
     * page of the current form.
     */
    fun addDefectForm(
        groupCode: String? = null,
        mainCode: String? = null,
        characterisationFirst: String? = null,
        characterisationSecond: String? = null
    ) {
        section.value?.let {
            val formSource = viewStates.editDefectForm
            val defaultGroupCode = groupCode
                ?: formSource?.formList?.first()?.itemList?.firstOrNull { it.field == "groupCode" }?.value?.toString()
            val defaultMainCode = mainCode
                ?: formSource?.formList?.first()?.itemList?.firstOrNull { it.field == "mainCode" }?.value?.toString()
            val defaultCharacterisationFirst = characterisationFirst
                ?: formSource?.formList?.first()?.itemList?.firstOrNull { it.field == "characterisationFirst" }?.value?.toString()
            val defaultCharacterisationSecond = characterisationSecond
                ?: formSource?.formList?.first()?.itemList?.firstOrNull { it.field == "characterisationSecond" }?.value?.toString()

            // If this returns null, the old first page is kept; if no form is selected, nothing is
            // replaced and `editDefectForm` stays null.
            val newForm = LibraryFactory.getAddDefectForm(
                it.first.usedStandard,
                it.first.videoId.toString(),
                groupCode = defaultGroupCode,
                mainCode = defaultMainCode,
                characterisationFirst = defaultCharacterisationFirst,
                characterisationSecond = defaultCharacterisationSecond,
                inspectionType = it.first.inspectionType,
                lang = it.second
            )

            // 替换第一个form表单
            formSource?.formList?.let { forms ->
                forms[0] = newForm ?: return@let
            }
            // The state takes a new EditDefectForm: the same object again counts as no change and redraws nothing.
            viewStates = viewStates.copy(editDefectForm = formSource?.let { source ->
                EditDefectForm().apply { formList = source.formList; imagePaths = source.imagePaths }
            })
        }
    }


    fun setImageFull() {
        // Toggles the full-image flag.
        viewStates = viewStates.copy(isFull = !viewStates.isFull)
    }

    fun showOrHideRemindDialog(bool: Boolean) {
        // Shows or hides the reminder dialog.
        viewStates = viewStates.copy(showed = bool)
    }

    /**
     * Runs on IO, and the handler only logs an uncaught failure. Checked items are processed in
     * order, so a throw stops the items after it and skips the reload.
     */
    fun delectDefect() {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, error -> LogPlus.e("删除缺陷失败: ${error.message}") }) {
            val sectionLanguage = section.value ?: return@launch
            // The checked items are captured once, before anything is deleted.
            val selectedItems = defectList.filter { it.first }
            selectedItems.forEach { selected ->
                val detail = selected.second ?: return@forEach
                // Items without a non-blank image id are skipped.
                val defectImageId = detail.id?.trim()?.takeIf { it.isNotEmpty() } ?: return@forEach

                LibraryFactory.deleteDefectByImageId(sectionLanguage.first.usedStandard, defectImageId, sectionLanguage.second)

                // Queries the list again to confirm the deletion; if the id is still present,
                // `error` throws and the handler logs it.
                val remainingInList = LibraryFactory.getDefectInfoList(
                    sectionLanguage.first.usedStandard,
                    sectionLanguage.first.videoId.toString(),
                    sectionLanguage.second
                ).orEmpty().filterNotNull().any { it.id == defectImageId }
                if (remainingInList) {
                    error("报告缺陷删除后仍可查询: defectImageId=$defectImageId")
                }

                val removedCodes = detail.defectList.orEmpty()
                    .filterNotNull()
                    .mapNotNull { it.mainCode }
                    .toSet()
                // Removes section entries with the same photo path, or entries at the same video
                // time (seconds ×1000, so 12 matches 12000 ms) whose main code was among the
                // deleted ones.
                sectionLanguage.first.defectList.removeAll { defect ->
                    val matchPhoto = !detail.fileUrl.isNullOrBlank() && defect.photoPath == detail.fileUrl
                    val matchVideoWithCode = detail.videoTime?.let { videoTime -> defect.videoTimestamp == videoTime * 1000L } == true &&
                        removedCodes.contains(defect.mainCode)
                    matchPhoto || matchVideoWithCode
                }

                // Collects the main file and the attachment files, with duplicates merged by the
                // set and blank paths dropped.
                buildSet {
                    detail.fileUrl?.let(::add)
                    detail.defectImageAttachList.orEmpty()
                        .filterNotNull()
                        .mapNotNull { it.fileUrl }
                        .forEach(::add)
                }.filter(String::isNotBlank).forEach { filePath ->
                    val file = File(filePath)
                    // Paths that do not exist are skipped without a log; a directory, or a file
                    // whose delete returns false, is logged.
                    if (file.exists() && (!file.isFile || !file.delete())) {
                        LogPlus.e("缺陷媒体文件删除失败: $filePath")
                    }
                }
            }
            // Starts a fresh load in its own coroutine, using the section's language.
            initDefect(sectionLanguage.second)
        }
    }
}
