/*
 * Describes one defect code row of the defect_code table, with id as the primary key and indexes
 * on standard and inspection_type. @ColumnInfo maps the camelCase properties to snake_case column
 * names.
 */
package com.garnelio.robot.reportlibrary.db

// 必填字段：id
// 可选字段：其他都有默认值（null 或 0）
@Entity(
    tableName = "defect_code",
    indices = [Index(value = "standard"),
        Index(value = "inspection_type")]
)
/**
 * As a data class, its equality and copy cover all sixteen properties, so two rows with the same
 * id but different fields are not equal.
 */
data class ReportDefectCodeEntity(

    @PrimaryKey
    val id: Int,

    val pid: Int?=null,

    val code: String?=null,

    @ColumnInfo(name = "full_code")
    val fullCode: String?=null,

    @ColumnInfo(name = "unique_code")
    val uniqueCode: String?=null,

    val name: String?=null,

    @ColumnInfo(name = "en_name")
    val enName: String?=null,

    @ColumnInfo(name = "de_name")
    val deName: String?=null,

    @ColumnInfo(name = "zh_name")
    val zhName: String?=null,

    val level: Int?=null,

    val description: String?=null,

    val type: Int?=null,

    val params: String?=null,

    val standard: String?=null,

    @ColumnInfo(name = "inspection_type")
    val inspectionType: String?=null,

    val deleted: Int = 0

)
