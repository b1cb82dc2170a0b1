/*
 * Reads and writes library_version rows. current and select run the same query, returning the row
 * with the latest update_time, or null when the table is empty.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.LibraryVersion
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface LibraryVersionMapper {

    @Select("select * from library_version order by update_time desc limit 1")
    fun current(): LibraryVersion?

    @Select("select * from library_version order by update_time desc limit 1")
    fun select(): LibraryVersion?

    @Select("select * from library_version where id = #{id}")
    fun selectById(@Param("id") id: Int?): LibraryVersion?

    @Update("update library_version set version = #{version}, note = #{note}, jar_file = #{jarFile}, zip_file = #{zipFile}, update_time = #{updateTime} where id = #{id}")
    fun update(version: LibraryVersion)

    /**
     * update_time is not set here. SQLite sorts NULL below every value, so under the descending
     * order a freshly inserted row ranks after rows that already have an update_time until update
     * fills it.
     */
    @Insert("insert into library_version (version, note, status, create_time) values (#{version}, #{note}, #{status}, #{createTime})")
    fun insert(version: LibraryVersion)
}
