/*
 * Builds a partial UPDATE for one video row, adding an assignment for each set field and filtering
 * on id; VideoSqlProvider.update renders it.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.Video
import org.apache.ibatis.jdbc.SQL

class UpdateVideoSql(video: Video) : SQL() {
    init {
        UPDATE("video")

        if (video.videoDuration != null) {
            SET("video_duration = #{videoDuration}")
        }

        // fileId and videoName are skipped when null or empty, so neither can be blanked here; the
        // other fields are skipped only when null.
        if (!(video.fileId.isNullOrEmpty())) {
            SET("file_id = #{fileId}")
        }

        if (!(video.videoName.isNullOrEmpty())) {
            SET("video_name = #{videoName}")
        }

        if (video.model != null) {
            SET("model = #{model}")
        }

        if (video.cameraParameters != null) {
            SET("cameraParameters = #{cameraParameters}")
        }

        if (video.speed != null) {
            SET("speed = #{speed}")
        }

        if (video.updateTime != null) {
            SET("update_time = #{updateTime}")
        }

        if (video.fileUrl != null) {
            SET("file_url = #{fileUrl}")
        }

        WHERE("id = #{id}")
    }
}
