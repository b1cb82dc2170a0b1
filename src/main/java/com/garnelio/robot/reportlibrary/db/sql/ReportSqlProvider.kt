/*
 * Builds a paged MyBatis SELECT over the report table. It filters by status when status is
 * non-null and by video_id when videoId is not blank, and it joins the two filters with AND.
 * pageIndex starts at 1, so page 2 of size 10 adds LIMIT 10 , 10.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.util.BStringUtils

import org.apache.ibatis.jdbc.SQL

class ReportSqlProvider {

    fun selectByCondition(pageIndex: Int?, pageSize: Int?, status: Int?, videoId: String?): String {
        return object : SQL() {
            init {
                SELECT("*")
                FROM("report")
                status?.let { WHERE("status = #{status}") }
                if (BStringUtils.isNotBlank(videoId)) {
                    WHERE("video_id = #{videoId}")
                }
            }
        }.toString() + if (pageIndex != null && pageSize != null) {
            " LIMIT " + (pageIndex - 1) * pageSize + " , " + pageSize
        } else ""
    }

}
