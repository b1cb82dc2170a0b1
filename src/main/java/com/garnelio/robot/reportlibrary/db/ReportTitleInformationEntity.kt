/*
 * Room entity that stores one row of title information per video in the title_information table,
 * optionally linked to a project. Apart from id and videoId, every column is nullable and defaults
 * to null, so a row can be created with only those two set. Room can store the BigDecimal,
 * LocalDate and LocalDateTime columns only through type converters.
 */
package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * The unique index on video_id makes a second insert with the same videoId fail with a constraint
 * error, unless the insert uses a replace or ignore conflict strategy.
 */
@Entity(
    tableName = "title_information",
    indices = [
        Index(value = ["project_id"]),
        Index(value = ["video_id"], unique = true)
    ]
)
data class ReportTitleInformationEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "project_id")
    val projectId: String? = null,
    @ColumnInfo(name = "video_id")
    val videoId: String,
    val standard: String? = null,
    @ColumnInfo(name = "inspection_type")
    val inspectionType: String? = null,
    val location: String? = null,
    @ColumnInfo(name = "pipe_shape")
    val pipeShape: String? = null,
    val material: String? = null,
    val width: BigDecimal? = null,
    val height: BigDecimal? = null,
    val length: BigDecimal? = null,
    @ColumnInfo(name = "anticipated_inspection_length")
    val anticipatedInspectionLength: BigDecimal? = null,
    @ColumnInfo(name = "inspection_length")
    val inspectionLength: BigDecimal? = null,
    /**
     * 管长参考点字段
     */
    @ColumnInfo(name = "pipe_length_ref")
    val pipeLengthRef: String? = null,
    @ColumnInfo(name = "start_node_ref")
    val startNodeRef: String? = null,
    @ColumnInfo(name = "node_ref_two")
    val nodeRefTwo: String? = null,
    @ColumnInfo(name = "inspection_direction")
    val inspectionDirection: String? = null,
    @ColumnInfo(name = "inspection_date")
    val inspectionDate: LocalDate? = null,
    @ColumnInfo(name = "long_ref_point")
    val longRefPoint: String? = null,
    val cleaning: String? = null,
    @ColumnInfo(name = "create_time")
    val createTime: LocalDateTime? = null,
    val deleted: Int = 0
)
