/*
 * Builds the SELECT * query over video rows with deleted = 0 and the same optional filters as
 * CountVideoSql, so that count covers exactly the rows this query pages through;
 * VideoSqlProvider.queryList appends LIMIT afterwards.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.query.QueryVideo
import com.garnelio.robot.reportlibrary.util.BStringUtils
import org.apache.ibatis.jdbc.SQL

class QueryListVideoSql(video: QueryVideo?) : SQL() {

    init {
                SELECT("*")
                FROM("video")
                WHERE("deleted = 0")

                // With a null query no filter beyond deleted = 0 is added.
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
