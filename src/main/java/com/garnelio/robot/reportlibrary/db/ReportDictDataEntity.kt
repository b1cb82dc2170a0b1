/*
 * Room entity for the dict_data table. Each row is keyed by a string id and holds a type id and
 * code, a dictionary value, a name plus three per-language name columns, status, sort and a
 * deleted flag. Only id and deleted are non-null.
 */
package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 字典数据实体类
 */
@Entity(
    tableName = "dict_data",
    indices = [Index(value = ["type_code"])]
)
/**
 * The index on type_code speeds lookups that filter by that column. Because every other field has
 * a default, a row can be built from its id alone, and deleted starts at 0.
 */
data class ReportDictDataEntity(
    @PrimaryKey
    val id: String,
    
    @ColumnInfo(name = "type_id")
    val typeId: String? = null,
    
    @ColumnInfo(name = "type_code")
    val typeCode: String? = null,
    
    @ColumnInfo(name = "dict_value")
    val dictValue: String? = null,
    
    @ColumnInfo(name = "dict_name")
    val dictName: String? = null,
    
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
