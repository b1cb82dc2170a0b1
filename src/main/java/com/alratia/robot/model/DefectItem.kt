/*
 * Holds one recorded defect as a parcelable data class and builds the multi-line text shown for
 * it. When a Form is attached, that text comes from the form's items; otherwise it comes from the
 * plain fields. The companion stores and reads back a whole list of these items as JSON in the
 * app's shared preferences. Distance text and numbers are worked out by DefectDistanceFormatter
 * from the stored distance, its storage unit and the unit selection.
 */
package com.alratia.robot.model

import android.os.Parcelable
import androidx.databinding.ObservableBoolean
import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.DefectDistanceFormatter
import com.garnelio.robot.reportlibrary.form.Form
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.licheedev.myutils.LogPlus
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class DefectItem(
    var mainCode: String = "",
    var position: String? = "",
    var positionComment: String = "",
    var comment: String? = "",
    var freeText: String? = null,
    val photoPath: String? = "",
    val videoTimestamp: Long = 0,
    var distantion: Double = 0.0,
    var characterisationFirst: String = "",
    var characterisationSecond: String = "",
    var quantificationFirst: String = "",
    var quantificationSecond: String = "",
    val unitSelect: Int = 0,
    val distanceStorageUnit: String? = "m",
    var reportDefectId: String? = null,
    var checked: Boolean = false,
    var selected: ObservableBoolean = ObservableBoolean(false)
) : Parcelable {

    /**
     * Not written to the parcel, so an item rebuilt from a Parcel has a null form and defectOsd
     * falls back to the plain-field branch.
     */
    @IgnoredOnParcel
    var defectForm: Form? = null

    companion object {
        /** An empty defect in the given unit, used when a stored defect can't be read. */
        fun getDefault(unitSelect: Int): DefectItem = DefectItem(unitSelect = unitSelect)

        val KEY_TEXT_DEFECT = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_TEXT_DEFECT"

        /**
         * A null list returns early and leaves the stored JSON untouched; apply() writes
         * asynchronously.
         */
        fun setTextDefectSettings(list: List<DefectItem>?) {
            if (list == null) {
                return
            }
            val json = Gson().toJson(list)
            BaseApplication.getSharedPreferences()
                .edit()
                .putString(KEY_TEXT_DEFECT, json)
                .apply()
        }

        /**
         * Returns null both when nothing is stored and when the stored JSON can't be parsed, so
         * callers can't tell the two cases apart.
         */
        fun getTextDefectSettings(): List<DefectItem>? {
            val json = BaseApplication.getSharedPreferences()
                .getString(KEY_TEXT_DEFECT, null) ?: return null
            return try {
                val gson = Gson()
                val type = object : TypeToken<List<DefectItem>>() {}.type
                return gson.fromJson<List<DefectItem>>(json, type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    val defectOsd: String get() {
        // Keeps position only when it is four digits made of two values from 01 to 12, e.g.
        // "0309"; "1300" fails because 13 is out of range, giving null.
        val currentTimeStr = if (position != null && position!!.matches(Regex("^(0[1-9]|1[0-2])(0[1-9]|1[0-2])$"))) {
            position
        } else {
            null
        }
        if (defectForm != null) {
            val sb = StringBuilder()
            defectForm!!.itemList
                .filterNot {
                    // Circumferential location fields are left out here and appended separately at
                    // the end.
                    it.hide || it.field?.startsWith("circumferentialLocation") == true || it.field == "imagePath"
                        || it.field == "videoTime" || it.type == "CHECKBOX"
                }
                .forEach {
                    // A valid clock position from position overrides the form's own
                    // positionComment value.
                    val value = if (it.field == "positionComment") currentTimeStr ?: it.value else it.value
                    if (value?.toString()?.isNotEmpty() == true) { // 需要评估是否需要增加判定值类型和字符串。
                        if (it.dictDataList?.isNotEmpty() == true) {
                            // The lookup matches dictValue against the raw item value and shows
                            // dictName; if nothing matches, the raw value is shown.
                            val dictData = it.dictDataList?.find { v ->
                                v.dictValue == it.value
                            }
                            sb.append(dictData?.dictName ?: value)
                        } else {
                            sb.append(value)
                        }
                        if (it.suffix != null) {
                            sb.append(it.suffix)
                        }
                        // An associated item's non-empty value goes on the same line after a
                        // comma.
                        if (it.associatedFormItem?.value?.toString()?.isNotEmpty() == true) {
                            sb.append(",")
                            sb.append(it.associatedFormItem!!.value)
                        }
                        sb.append("\n")
                    }
                }
            val first = defectForm!!.itemList.find { it.field == "circumferentialLocationFirst" }
            val second = defectForm!!.itemList.find { it.field == "circumferentialLocationSecond" }
            // Both fields must exist and be visible, and both values must be non-null, or nothing
            // is appended. Each value is padded to two digits with no trailing newline, e.g. 3 and
            // 9 give "0309".
            if (first?.hide == false && second?.hide == false) {
                if (first?.value != null && second?.value != null) {
                    if (first.value.toString().length < 2) sb.append("0")
                    sb.append(first.value)
                    if (second.value.toString().length < 2) sb.append("0")
                    sb.append(second.value)
                    LogPlus.w("时钟shuiyin====>${first.value},,,,${second.value}.." + sb)
                }
            }
            LogPlus.w("时钟shuiyin====>${first?.value},,,,${second?.value},,," + sb)
            return sb.toString()
        } else {
            // Lines go in a fixed order: main code, free text, clock position or position comment,
            // distance, then comment. Each line ends with a newline, and mainCode is appended even
            // when empty.
            val sb = StringBuilder()
            sb.apply {
                append(mainCode)
                append("\n")
                if (!freeText.isNullOrEmpty()) {
                    append(freeText!!)
                    append("\n")
                }
                val str = if (currentTimeStr == null) positionComment else currentTimeStr
                if (str.isNotEmpty()) {
                    append(str)
                    append("\n")
                }
                // A zero distance drops the whole distance line, label included.
                if (distantion != 0.0) {
                    append(BaseApplication.context().resources.getString(R.string.aaametercounter))
                    append(":")
                    append(obtainDistance())
                    append("\n")
                }
                if (comment.isNullOrEmpty().not()) {
                    append(comment)
                    append("\n")
                }
            }
            return sb.toString()
        }
    }

    fun obtainUnit(): String {
        // A unitSelect of 1 means feet; any other value is treated as meters.
        return when (unitSelect) {
            1 -> {
                "ft"
            }

            else -> {
                "m"
            }
        }
    }

    /**
     * Defaults to the stored unit. The stored unit selection and storage unit are passed along so
     * the formatter can convert to a different display unit.
     */
    fun obtainDistance(displayUnitSelect: Int = unitSelect): String {
        return DefectDistanceFormatter.format(
            distance = distantion,
            storageUnit = distanceStorageUnit,
            storedUnitSelect = unitSelect,
            displayUnitSelect = displayUnitSelect
        )
    }

    /**
     * Numeric counterpart of obtainDistance, using the same inputs, for callers that need the
     * number rather than text.
     */
    fun distanceValue(displayUnitSelect: Int = unitSelect): Double {
        return DefectDistanceFormatter.displayValue(
            distance = distantion,
            storageUnit = distanceStorageUnit,
            storedUnitSelect = unitSelect,
            displayUnitSelect = displayUnitSelect
        )
    }
}
