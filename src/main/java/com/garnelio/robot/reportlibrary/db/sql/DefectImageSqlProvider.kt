/*
 * Builds a MyBatis UPDATE for one defect_image row matched by id. Each property that is null is
 * left out of the SET list, so its column keeps its stored value, and values are bound through
 * #{...} placeholders.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.DefectImage

import org.apache.ibatis.jdbc.SQL

class DefectImageSqlProvider {

    fun update(defectImage: DefectImage): String {
        return object : SQL() {
            init {
                UPDATE("defect_image")
                defectImage.videoTime?.let { SET("video_time = #{videoTime}") }
                defectImage.imageName?.let { SET("image_name = #{imageName}") }
                defectImage.fileId?.let { SET("file_id = #{fileId}") }
                defectImage.attach?.let { SET("attach = #{attach}") }
                defectImage.updateTime?.let { SET("update_time = #{updateTime}") }
                WHERE("id = #{id}")
            }
        }.toString()
    }

}
