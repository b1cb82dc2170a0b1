/*
 * Defines the Room row for the "video" table, where each record has a string key, belongs to a
 * project through project_id, and leaves every other column nullable except deleted, which
 * defaults to 0.
 */
package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalDateTime

/**
 * Both indexes are non-unique, so several rows may share a project_id or a video_name.
 */
@Entity(
    tableName = "video",
    indices = [Index(value = ["project_id"]), Index("video_name")]
)
data class ReportVideoEntity(
    @PrimaryKey val id: String,

    @ColumnInfo(name = "project_id")
    val projectId: String,

    @ColumnInfo(name = "video_name")
    val videoName: String? = null,

    @ColumnInfo(name = "file_id")
    val fileId: String? = null,

    @ColumnInfo(name = "inspection_type")
    val inspectionType: String? = null,

    val standard: String? = null,

    @ColumnInfo(name = "create_time")
    val createTime: LocalDateTime? = null,

    val deleted: Int = 0
)
