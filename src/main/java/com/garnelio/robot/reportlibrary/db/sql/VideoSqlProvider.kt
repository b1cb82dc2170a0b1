/*
 * Renders the video list, count and update SQL strings from the builder classes; queryList also
 * adds paging.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.Video
import com.garnelio.robot.reportlibrary.model.query.QueryVideo

class VideoSqlProvider {

    fun update(video: Video): String {
        return UpdateVideoSql(video).toString()
    }

    fun queryList(query: QueryVideo?): String {
        var sql = QueryListVideoSql(query).toString()
        val pageNo = query?.pageNo
        val pageSize: Int? = query?.pageSize
        if (pageNo != null && pageSize != null) {
            // The offset is (pageNo - 1) * pageSize, so pageNo counts from 1: pageNo 3 with
            // pageSize 20 gives LIMIT 40, 20.
            sql += " LIMIT " + ((pageNo - 1) * pageSize) + ", " + pageSize
        }
        return sql
    }

    fun count(query: QueryVideo?): String {
        return CountVideoSql(query).toString()
    }
}
