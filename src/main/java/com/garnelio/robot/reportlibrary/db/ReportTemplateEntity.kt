/*
 * Maps one row of the report_template table for Room, indexing the standard column so queries
 * filtered by standard can use it; every column except id and deleted is nullable and defaults to
 * null.
 */
package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room 实体，对应 report_template 表。
 */
@Entity(
    tableName = "report_template",
    indices = [Index(value = ["standard"])]
)
data class ReportTemplateEntity(
    @PrimaryKey
    val id: Int,

    val name: String? = null,

    val standard: String? = null,

    @ColumnInfo(name = "file_path")
    val filePath: String? = null,

    @ColumnInfo(name = "file_id")
    val fileId: String? = null,

    @ColumnInfo(name = "store_type")
    val storeType: Int? = null,

    @ColumnInfo(name = "en_name")
    val enName: String? = null,

    @ColumnInfo(name = "de_name")
    val deName: String? = null,

    @ColumnInfo(name = "zh_name")
    val zhName: String? = null,

    val status: Int? = null,

    val sort: Int? = null,

    val deleted: Int = 0
)
