/*
 * Stores defect_image rows with MyBatis, each tied to a video and keyed by a caller-supplied id.
 * Deletes set deleted to 1 per image or for a whole video, and both selects return only rows still
 * at 0.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.db.sql.DefectImageSqlProvider
import com.garnelio.robot.reportlibrary.model.DefectImage
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update
import org.apache.ibatis.annotations.UpdateProvider

interface DefectImageMapper {
    @Insert(
        "insert into defect_image (id, video_id,company_id, project_id, video_time, image_name, file_id, attach, " +
                "create_time, deleted) values(#{id}, #{videoId}, #{companyId}, #{projectId}, #{videoTime}, " +
                "#{imageName}, #{fileId}, #{attach}, #{createTime}, #{deleted})"
    )
    fun save(defectImage: DefectImage)

    /**
     * The UPDATE statement is built at call time by DefectImageSqlProvider.update from the given
     * object.
     */
    @UpdateProvider(method = "update", type = DefectImageSqlProvider::class)
    fun update(defectImage: DefectImage)

    @Update("update defect_image set deleted = 1, update_time = datetime('now') where id = #{id}")
    fun deleteById(@Param("id") id: String?)

    @Update("update defect_image set deleted = 1, update_time = datetime('now') where video_id = #{videoId}")
    fun deleteByVideoId(@Param("videoId") videoId: String?)

    /**
     * Returns null when the id is unknown or the image is soft-deleted.
     */
    @Select("select * from defect_image where id = #{id} and deleted = 0")
    fun selectById(@Param("id") id: String?): DefectImage?

    @Select("select * from defect_image where video_id = #{videoId} and deleted = 0")
    fun selectByVideoId(@Param("videoId") videoId: String?): List<DefectImage>
}
