/*
 * Helpers for the report library's Form lists of pipeline sections: copying them, stamping and
 * reading the videoId item, preparing the pipe name for saving, and adding start and finish
 * altitude items with meter and foot conversion. Lookups go through each form's itemList by item
 * field, taking the first match in list order. Altitudes are converted from meters to feet for
 * display only when the details form's depth items carry the ft suffix. Entered text is converted
 * back to meters at a finer scale.
 */
@file:JvmName("LocalSectionViewModelKt")

package com.alratia.robot.ui.fragments.section

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.UnitChangeUtil
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.licheedev.myutils.LogPlus
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Meter text converted back from feet keeps 4 decimals, while feet shown for display keep 2.
 */
private const val ALTITUDE_STORAGE_SCALE = 4
private const val ALTITUDE_DISPLAY_SCALE = 2
private const val PIPELINE_DETAILS_FORM_CODE = "pipelineDetails"
private const val START_ALTITUDE_FIELD = "startAltitude"
private const val FINISH_ALTITUDE_FIELD = "finishAltitude"
private const val PIPE_LENGTH_REF_FIELD = "pipeLengthRef"
private const val VIDEO_ID_FIELD = "videoId"
const val FOOT_SUFFIX = "ft"
/**
 * Items with these fields identify the details form when no form has its code, and they supply the
 * unit suffix.
 */
private val PIPELINE_DETAIL_MARKER_FIELDS = setOf("startNodeDepth", "finishNodeDepth")

/**
 * 深拷贝一份出来用于保存。
 *
 * @param forms List<Form>
 * @return MutableList<Form>?，复制失败时为null
 */
fun copySectionFormsForSave(
    forms: List<Form>
): MutableList<Form>? {
    // Any failure, e.g. a Form subclass without a no-argument constructor, drops the whole copy
    // and returns null rather than a partial list.
    return runCatching {
        mutableListOf<Form>().also { list ->
            forms.forEach { form ->
                val newForm = form.javaClass.getDeclaredConstructor().newInstance()
                newForm.formName = form.formName
                newForm.formCode = form.formCode
                val itemList = form.itemList
                val newItemList = ArrayList<FormItem>()
                itemList.forEach { item ->
                    val newItem = FormItem().apply {
                        label = item.label
                        field = item.field
                        value = item.value
                        prefix = item.prefix
                        suffix = item.suffix
                        type = item.type
                        dataType = item.dataType
                        dictTypeCode = item.dictTypeCode
                        sort = item.sort
                        associatedFormItem = item.associatedFormItem
                        required = item.required
                        format = item.format
                        hide = item.hide
                        dictDataList = item.dictDataList
                        pattern = item.pattern
                        code = item.code
                    }
                    newItemList.add(newItem)
                }
                newForm.itemList = newItemList.toMutableList()
                list.add(newForm)
            }
        }
    }.onFailure {
        LogPlus.e("复制管段保存表单失败: ${it.message}")
    }.getOrNull()
}

fun deepCopyForms(forms: List<Form>): List<Form> {
    // Empty input returns an empty list without calling Gson.
    if (forms.isEmpty()) {
        return emptyList()
    }

    // Each form is serialized and parsed back as its own runtime class; if any form fails, the
    // result is an empty list, never a partial one.
    return runCatching {
        forms.map { form ->
            val json = BaseApplication.mGson.toJson(form)
            BaseApplication.mGson.fromJson(json, form.javaClass)
        }
    }.onFailure {
        LogPlus.e("复制管段表单失败: ${it.message}")
    }.getOrDefault(emptyList())
}

fun preparePipelineSectionFormsForSave(
    forms: List<Form>,
    sectionName: String?,
    videoId: Long
): String? {
    // Only the first pipeLengthRef item across all forms is used; without one, nothing changes and
    // null is returned.
    val item = forms.findFormItem(PIPE_LENGTH_REF_FIELD) ?: return null
    val currentName = cleanText(item.value)
    // 管段名称优先，为空时沿用表单中的值
    val pipeName = cleanText(sectionName)
        .ifEmpty { currentName }
    // With no usable name the forms are left untouched, videoId included.
    if (pipeName.isEmpty()) {
        return null
    }

    item.value = pipeName
    forms.setVideoId(videoId)
    return pipeName
}

fun List<Form>.setVideoId(videoId: Long) {
    // Every videoId item in every form gets the decimal text, so a zero id writes "0".
    val value = videoId.toString()
    forEach { form ->
        form.itemList.forEach { item ->
            if (item.field == VIDEO_ID_FIELD) {
                item.value = value
            }
        }
    }
}

/**
 * Only the first videoId item is read; blank, non-numeric, zero or negative text yields 0, as does
 * a null list.
 */
fun List<Form>?.findVideoId(): Long {
    return (this ?: emptyList())
        .asSequence()
        .flatMap { it.itemList.asSequence() }
        .firstOrNull { it.field == VIDEO_ID_FIELD }
        ?.value
        ?.toString()
        ?.trim()
        ?.toLongOrNull()
        ?.takeIf { it > 0L }
        ?: 0L
}

private fun List<Form>.findFormItem(field: String): FormItem? {
    forEach { form ->
        val item = form.itemList.firstOrNull { it.field == field }
        if (item != null) {
            return item
        }
    }
    return null
}

private fun cleanText(value: Any?): String {
    val text = value?.toString()?.trim().orEmpty()
    // The literal text null, in any letter case, counts as empty so that stringified nulls never
    // become a pipe name.
    return if (text.equals("null", ignoreCase = true)) "" else text
}

fun ensureAltitudeFormItems(
    forms: List<Form>?,
    startLabel: String,
    finishLabel: String,
    startValue: String?,
    finishValue: String?
): Boolean {
    // The details form is found by its code first, then by holding a depth marker item; with
    // neither, no items are added and false is returned.
    val detailForm = forms?.firstOrNull { it.formCode == PIPELINE_DETAILS_FORM_CODE }
        ?: forms?.firstOrNull { form ->
            form.itemList.any { it.field in PIPELINE_DETAIL_MARKER_FIELDS }
        }
        ?: return false

    // The first marker item with a non-blank suffix sets the unit for both altitude items; without
    // one, meters are assumed.
    val suffix = detailForm.itemList
        .firstOrNull { it.field in PIPELINE_DETAIL_MARKER_FIELDS && !it.suffix.isNullOrBlank() }
        ?.suffix
        ?: "m"

    detailForm.itemList.upsertAltitudeFormItem(
        label = startLabel,
        field = START_ALTITUDE_FIELD,
        value = altitudeMetersToDisplay(startValue, suffix),
        suffix = suffix
    )
    detailForm.itemList.upsertAltitudeFormItem(
        label = finishLabel,
        field = FINISH_ALTITUDE_FIELD,
        value = altitudeMetersToDisplay(finishValue, suffix),
        suffix = suffix
    )
    return true
}

fun altitudeMetersToDisplay(meters: String?, suffix: String?): String? {
    // Only an exact ft suffix converts; otherwise the stored text is shown as is, and unparsable
    // text is returned unchanged rather than dropped.
    if (suffix != FOOT_SUFFIX) {
        return meters
    }

    return meters?.trim()
        ?.toDoubleOrNull()
        ?.let { UnitChangeUtil.getFeetFromMeters(it).toPlainString(ALTITUDE_DISPLAY_SCALE) }
        ?: meters
}

fun altitudeDisplayToMeters(text: String?, suffix: String?): String {
    // Never returns null: null input becomes an empty string, and non-ft text comes back trimmed
    // but not parsed.
    val trimmed = text?.trim().orEmpty()
    if (suffix != FOOT_SUFFIX) {
        return trimmed
    }

    return trimmed.toDoubleOrNull()
        ?.let { UnitChangeUtil.getMetersFromFeet(it).toPlainString(ALTITUDE_STORAGE_SCALE) }
        ?: trimmed
}

private fun Double.toPlainString(scale: Int): String {
    // Rounds the exact binary value half-up, then strips zeros: e.g. 12.5 at scale 2 gives 12.50,
    // then 12.5. 1200.0 strips to 1.2E+3 with scale -2, which is reset to scale 0 so it prints
    // 1200.
    return BigDecimal(this)
        .setScale(scale, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .let { if (it.scale() < 0) it.setScale(0) else it }
        .toPlainString()
}

private fun MutableList<FormItem>.upsertAltitudeFormItem(
    label: String,
    field: String,
    value: String?,
    suffix: String?
) {
    // Reuses the item with this field or appends a new one, so repeated calls never duplicate
    // altitude items.
    val item = firstOrNull { it.field == field } ?: FormItem().also {
        add(it)
    }
    item.label = label
    item.field = field
    item.value = value
    item.prefix = null
    // Every display property is overwritten, so a reused item always ends up a visible, optional
    // numeric input whatever it held before.
    item.type = "INPUT"
    item.dictTypeCode = null
    item.sort = 999
    item.associatedFormItem = null
    item.required = false
    item.format = null
    item.hide = false
    item.dataType = "NUMBER"
    item.suffix = suffix
}
