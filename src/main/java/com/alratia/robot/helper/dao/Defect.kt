/*
 * Room entity for one defect row, whose DefectItem is kept as JSON text in defectItem.
 * setDefectItemObject writes that text and getDefectItemObject parses it, falling back to a
 * default item when parsing fails. The three format helpers print createTime in the device locale,
 * using the current time when it is null.
 */
package com.alratia.robot.helper.dao

import android.util.Log
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.model.DefectItem
import java.text.SimpleDateFormat
import java.util.Locale

@Entity
data class Defect(
    @PrimaryKey(autoGenerate = true) var did: Int = 0,
    var sid: Int = 0,
    var defectItem: String = "",
    var repairStatus: Int = 0,
    var createTime: Long?=null,
    var updateTime: Long?=null,
) {

    fun getDefectItemObject (): DefectItem {
        // This parses the text a second time only for logging; runCatching keeps the log line
        // itself from throwing.
        Log.d("sdfsdfsfs", "getDefectItemObject: $defectItem,,\n ${runCatching { BaseApplication.mGson.fromJson(defectItem, DefectItem::class.java) }.getOrNull()}")
        return try {
            // The !! turns a null parse, such as from the empty default text, into an exception so
            // it reaches the fallback.
            BaseApplication.mGson.fromJson(defectItem, DefectItem::class.java)!!
        } catch (e: Exception) {
            e.printStackTrace()
            // When a section is set, its unitSelect wins, and a null there gives 0 without
            // consulting the project.
            val unit = if (HmiUipAppConstants.currentSection != null) {
                HmiUipAppConstants.currentSection?.unitSelect?: 0
            } else {
                HmiUipAppConstants.currentProject ?.unitSelect ?: 0
            }
            DefectItem.getDefault(unit)
        }
    }

    fun setDefectItemObject(item: DefectItem) {
        defectItem = BaseApplication.mGson.toJson(item)
    }

    fun obtainCreateDate(): String {
        return SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(createTime ?: System.currentTimeMillis())
    }

    fun obtainCreateMinute(): String{
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(createTime ?: System.currentTimeMillis())
    }

    fun obtainCreateTime(): String{
        return SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(createTime ?: System.currentTimeMillis())
    }
}
