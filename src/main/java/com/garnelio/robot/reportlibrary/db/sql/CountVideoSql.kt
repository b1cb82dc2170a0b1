/*
 * Builds a count(id) query over video rows with deleted = 0; VideoSqlProvider.count renders it
 * with toString.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.query.QueryVideo
import com.garnelio.robot.reportlibrary.util.BStringUtils
import org.apache.ibatis.jdbc.SQL

class CountVideoSql(video: QueryVideo?) : SQL() {
    init {
        SELECT("count(id)")
        FROM("video")

        WHERE("deleted = 0")

        // A null query, or fields that all fail BStringUtils.isNotBlank, leaves only the deleted
        // filter; each added WHERE is joined with AND.
        if (video != null) {
            if (BStringUtils.isNotBlank(video.videoName)) {
                WHERE("video_name like '%' || #{name} || '%'")
            }
            if (BStringUtils.isNotBlank(video.videoId)) {
                WHERE("id = #{videoId}")
            }
            if (BStringUtils.isNotBlank(video.projectId)) {
                WHERE("project_id = #{projectId}")
            }
        }
    }
}
