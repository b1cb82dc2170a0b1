/*
 * Maps one row of the defect_image_attach table, tying a file ID to a defect image; only id and
 * defectImageId must be given, and the other columns default to null or 0.
 */
package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalDateTime

// ========== 缺陷图附件实体 ==========

/**
 * 缺陷图附件实体 - 对应 defect_image_attach 表
 */
@Entity(
    tableName = "defect_image_attach",
    indices = [
        Index(value = ["defect_image_id"]),
        Index(value = ["file_id"])
    ]
)
/**
 * No foreign key is declared, so Room does not check that defectImageId points to an existing
 * defect_image row.
 */
data class ReportDefectImageAttachEntity(
    /** 主键 ID */
    @PrimaryKey
    val id: String,

    /** 关联的缺陷图 ID */
    @ColumnInfo(name = "defect_image_id")
    val defectImageId: String,

    /** 文件 ID */
    @ColumnInfo(name = "file_id")
    val fileId: String? = null,

    /** 创建时间 */
    @ColumnInfo(name = "create_time")
    val createTime: LocalDateTime? = null,

    /** 删除标记 */
    val deleted: Int = 0
)
