/*
 * Persists report rows and reads them by video, company, id or page. save writes the whole row
 * once. After that, update changes only status, fail_reason, file_id and update_time. The inline
 * reads skip rows that delete has flagged.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.db.sql.ReportSqlProvider
import com.garnelio.robot.reportlibrary.model.Report
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.SelectProvider
import org.apache.ibatis.annotations.Update

interface ReportMapper {

    @Insert("insert into report (" +
            "id, company_id, video_id, report_name, report_type, report_format, generate_type, " +
            "template_id, status, user_id, create_time, deleted, standard, file_id) values" +
            "(#{id}, #{companyId}, #{videoId}, #{reportName}, #{reportType}, #{reportFormat}, #{generateType}, " +
            "#{templateId}, #{status}, #{userId}, #{createTime}, #{deleted}, #{standard}, #{fileId})")
    fun save(report: Report)

    @Select("select * from report where video_id = #{videoId} and deleted = 0")
    fun selectByVideoId(@Param("videoId") videoId: String?): MutableList<Report>

    /**
     * With a single unannotated parameter, MyBatis binds its value to #{id} regardless of the
     * parameter name.
     */
    @Update("update report set deleted = 1 , update_time = datetime('now') where id = #{id}")
    fun delete(id: String?)


    @Select("select * from report where id = #{id} and deleted = 0")
    fun selectById(id: String?): Report?

    @Select("select * from report where company_id = #{companyId} and deleted = 0")
    fun selectByCompanyId(@Param("companyId") companyId: String?): List<Report>

    @Update("update report set status = #{status}, fail_reason = #{failReason}, file_id = #{fileId}, update_time = #{updateTime} where id = #{id}")
    fun update(report: Report)

    /**
     * Paged, filtered listing whose SQL comes from ReportSqlProvider. pageIndex and pageSize reach
     * it under those names.
     */
    @SelectProvider(type = ReportSqlProvider::class, method = "selectByCondition")
    fun select(@Param("pageIndex") pageIndex: Int?, @Param("pageSize") pageSize: Int?, status: Int?, videoId: String?): MutableList<Report>

}
