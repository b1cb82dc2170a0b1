/*
 * Stores report templates and lists the live ones for one standard. add lets the database assign
 * ids and writes them back. delete only flags rows.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.ReportTemplate
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface ReportTemplateMapper {

    /**
     * After the insert, reportTemplate.id holds the generated key.
     */
    @Insert("insert into report_template (name, file_path, status,en_name, de_name,zh_name,sort,standard,deleted, create_time) values (#{name}, #{filePath}, #{status}, #{enName}, #{deName}, #{zhName}, #{sort}, #{standard}, #{deleted}, #{createTime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun add(reportTemplate: ReportTemplate)

    @Select("select * from report_template where id = #{id} and deleted = 0")
    fun selectById(@Param("id") id: Int?): ReportTemplate?

    @Select("select * from report_template where deleted = 0 and standard = #{standard}")
    fun selectList(@Param("standard") standard: String?): MutableList<ReportTemplate>

    /**
     * Matches by name rather than id, so every template with that name is flagged at once, across
     * all standards.
     */
    @Update("update report_template set deleted = 1, update_time = datetime('now') where name = #{name}")
    fun delete(@Param("name") name: String?)
}
