/*
 * Stores two kinds of payload records: defects grouped by video_id in simple_report_defect, and
 * sections grouped by project_id in simple_report_section. Both tables follow the same cycle:
 * insert, update, list by owner, fetch by id, and soft delete one row or all rows of an owner. On
 * insert the SQL, not the record, supplies create_time and deleted. Every read here skips flagged
 * rows.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.simple.SimpleReportDefectRecord
import com.garnelio.robot.reportlibrary.simple.SimpleReportSectionRecord
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface SimpleReportMapper {

    /**
     * create_time and deleted come from the SQL, so any values set on the record for them are
     * ignored.
     */
    @Insert(
        "insert into simple_report_defect (id, video_id, payload, create_time, deleted) values (#{id}, #{videoId}, #{payload}, datetime('now'), 0)"
    )
    fun insertDefect(record: SimpleReportDefectRecord)

    /**
     * Changing videoId moves the defect to another video. deleted is not touched, so updating a
     * flagged row does not bring it back.
     */
    @Update(
        "update simple_report_defect set video_id = #{videoId}, payload = #{payload}, update_time = datetime('now') where id = #{id}"
    )
    fun updateDefect(record: SimpleReportDefectRecord)

    /**
     * datetime('now') has one-second resolution, so rows inserted within the same second tie on
     * create_time and are then ordered by id.
     */
    @Select(
        "select * from simple_report_defect where video_id = #{videoId} and deleted = 0 order by create_time, id"
    )
    fun selectDefects(@Param("videoId") videoId: String?): MutableList<SimpleReportDefectRecord>

    @Select(
        "select * from simple_report_defect where id = #{id} and deleted = 0"
    )
    fun selectDefect(@Param("id") id: String?): SimpleReportDefectRecord?

    @Update(
        "update simple_report_defect set deleted = 1, update_time = datetime('now') where id = #{id}"
    )
    fun deleteDefect(@Param("id") id: String?)

    @Update(
        "update simple_report_defect set deleted = 1, update_time = datetime('now') where video_id = #{videoId}"
    )
    /**
     * Flags every defect of the video in one statement.
     */
    fun deleteDefects(@Param("videoId") videoId: String?)

    /**
     * As with defects, create_time and deleted are set by the SQL, not taken from the record.
     */
    @Insert(
        "insert into simple_report_section (id, project_id, payload, create_time, deleted) values (#{id}, #{projectId}, #{payload}, datetime('now'), 0)"
    )
    fun insertSection(record: SimpleReportSectionRecord)

    @Update(
        "update simple_report_section set project_id = #{projectId}, payload = #{payload}, update_time = datetime('now') where id = #{id}"
    )
    fun updateSection(record: SimpleReportSectionRecord)

    /**
     * Uses the same create_time then id ordering as selectDefects.
     */
    @Select(
        "select * from simple_report_section where project_id = #{projectId} and deleted = 0 order by create_time, id"
    )
    fun selectSections(@Param("projectId") projectId: String?): MutableList<SimpleReportSectionRecord>

    @Select(
        "select * from simple_report_section where id = #{id} and deleted = 0"
    )
    fun selectSection(@Param("id") id: String?): SimpleReportSectionRecord?

    @Update(
        "update simple_report_section set deleted = 1, update_time = datetime('now') where id = #{id}"
    )
    fun deleteSection(@Param("id") id: String?)

    @Update(
        "update simple_report_section set deleted = 1, update_time = datetime('now') where project_id = #{projectId}"
    )
    /**
     * Flags every section of the project in one statement.
     */
    fun deleteSections(@Param("projectId") projectId: String?)
}
