/*
 * Maps one row of the defect_info table, which records a defect's classification codes,
 * circumferential locations, position and joint for a given video and defect image. Only id,
 * videoId and defectImageId are required; every other column is nullable or defaults to 0, so a
 * partly coded defect can still be stored.
 */
package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.LocalDateTime

// ========== 缺陷信息实体 ==========

/**
 * 缺陷信息实体 - 对应 defect_info 表
 */
@Entity(
    tableName = "defect_info",
    indices = [
        Index(value = ["video_id"]),
        Index(value = ["defect_image_id"])
    ]
)
/**
 * Room has no built-in column type for BigDecimal or LocalDateTime, so position and createTime
 * need type converters registered with the database; both indices are non-unique, letting one
 * video or defect image hold many defect rows.
 */
data class ReportDefectInfoEntity(
    /** 主键 ID */
    @PrimaryKey
    val id: String,

    /** 关联的视频 ID */
    @ColumnInfo(name = "video_id")
    val videoId: String,

    /** 关联的缺陷图 ID */
    @ColumnInfo(name = "defect_image_id")
    val defectImageId: String,

    /** 主分类代码 */
    @ColumnInfo(name = "main_code")
    val mainCode: String? = null,

    /** 一级表征代码 */
    @ColumnInfo(name = "characterisation_first")
    val characterisationFirst: String? = null,

    /** 二级表征代码 */
    @ColumnInfo(name = "characterisation_second")
    val characterisationSecond: String? = null,

    /** 一级量化代码 */
    @ColumnInfo(name = "quantification_first")
    val quantificationFirst: String? = null,

    /** 二级量化代码 */
    @ColumnInfo(name = "quantification_second")
    val quantificationSecond: String? = null,

    /** 一级环向位置 */
    @ColumnInfo(name = "circumferential_location_first")
    val circumferentialLocationFirst: String? = null,

    /** 二级环向位置 */
    @ColumnInfo(name = "circumferential_location_second")
    val circumferentialLocationSecond: String? = null,

    /** 位置 */
    val position: BigDecimal? = null,

    /** 视频时间 */
    @ColumnInfo(name = "video_time")
    val videoTime: Long? = null,

    /** 接口编号 */
    val joint: Int? = null,

    /** 创建时间 */
    @ColumnInfo(name = "create_time")
    val createTime: LocalDateTime? = null,

    /** 删除标记 */
    val deleted: Int = 0
)
