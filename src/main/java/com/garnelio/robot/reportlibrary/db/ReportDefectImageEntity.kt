/*
 * Maps one row of the defect_image table: a named image tied to a video and a file, with an
 * optional video time. The video_id and file_id indices are non-unique, so many images may share
 * one video or file.
 */
package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalDateTime

// ========== 缺陷图实体 ==========

/**
 * 缺陷图实体 - 对应 defect_image 表
 */
@Entity(
    tableName = "defect_image",
    indices = [
        Index(value = ["video_id"]),
        Index(value = ["file_id"])
    ]
)
/**
 * id has no autoGenerate, so callers must supply it before inserting.
 */
data class ReportDefectImageEntity(
    /** 主键 ID */
    @PrimaryKey
    val id: String,

    /** 关联的视频 ID */
    @ColumnInfo(name = "video_id")
    val videoId: String,

    /** 文件 ID */
    @ColumnInfo(name = "file_id")
    val fileId: String? = null,

    /** 图片名称 */
    @ColumnInfo(name = "image_name")
    val imageName: String? = null,

    /** 视频时间 */
    @ColumnInfo(name = "video_time")
    val videoTime: Long? = null,

    /** 创建时间 */
    @ColumnInfo(name = "create_time")
    val createTime: LocalDateTime? = null,

    /** 删除标记 */
    val deleted: Int = 0
)
