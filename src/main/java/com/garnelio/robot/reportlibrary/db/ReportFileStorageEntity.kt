/*
 * Room entity for the file_storage table, with one row per file. Each row is keyed by a string id
 * and holds name, type, URL, business type and creation time, all nullable, plus a deleted flag
 * that defaults to 0.
 */
package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDateTime

/**
 * Room has no built-in mapping for LocalDateTime, so the database needs a registered type
 * converter to store create_time.
 */
@Entity(
    tableName = "file_storage"
)
data class ReportFileStorageEntity(
    /** 主键ID */
    @PrimaryKey
    val id: String,

    /** 文件名 */
    @ColumnInfo(name = "file_name")
    val fileName: String? = null,

    /** 文件类型 */
    @ColumnInfo(name = "file_type")
    val fileType: String? = null,

    /** 文件URL */
    @ColumnInfo(name = "file_url")
    val fileUrl: String? = null,

    /** 业务类型 */
    @ColumnInfo(name = "business_type")
    val businessType: String? = null,

    /** 创建时间 */
    @ColumnInfo(name = "create_time")
    val createTime: LocalDateTime? = null,

    /** 删除标志 */
    val deleted: Int = 0
)
