package com.alratia.robot.helper.dao

import android.annotation.SuppressLint
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Entity
@Parcelize
@SuppressLint("ParcelCreator")
data class ReportStandardCodeInfo(
    @PrimaryKey(autoGenerate = false) var code: String = "", // 缺陷编号
    var description: String = "", // 缺陷描述
    var screenShoted: Boolean = false,//是否需要截屏
    var clocked: Boolean = false,   // 是否需要时钟戳水印
    var inputTexted: Boolean = false,           // 是否输入文字水印
    var detailDescription: String = "", // 缺陷明细描述
    var sequence: Int = 0,// 排名/顺序

    ) :Parcelable {

    /**
     * Wraps the string fields in single quotes, so empty or space-padded values stay visible in
     * logs.
     */
    override fun toString(): String {
        return "ReportStandardCodeInfo(code='$code', description='$description', screenShoted=$screenShoted, clocked=$clocked, inputTexted=$inputTexted, detailDescription='$detailDescription', sequence=$sequence)"
    }

}
