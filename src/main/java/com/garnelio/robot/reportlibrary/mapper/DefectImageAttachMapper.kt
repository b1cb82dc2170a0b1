/*
 * Keeps attachment rows for defect images in defect_image_attach, linked by defect_image_id and
 * keyed by an id the caller supplies. Deletes only set deleted to 1 and update_time, and
 * selectByImageId returns just the rows still at 0.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.DefectImageAttach
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface DefectImageAttachMapper {
    @Insert(
        "insert into defect_image_attach (id,video_time, image_name, defect_image_id, file_id, attach, " +
                "create_time, deleted) values (#{id},#{videoTime}, #{imageName}, #{defectImageId}, #{fileId}, " +
                "#{attach}, #{createTime}, #{deleted})"
    )
    fun save(defectImageAttach: DefectImageAttach?)

    @Update(
        "update defect_image_attach set video_time = #{videoTime}, image_name = #{imageName}, " +
                "file_id = #{fileId}, attach = #{attach}, update_time = #{updateTime} where id = #{id}"
    )
    /**
     * defect_image_id, deleted and create_time keep their stored values.
     */
    fun update(defectImageAttach: DefectImageAttach?)

    @Update(
        "update defect_image_attach set deleted = 1, update_time = datetime('now') " +
                "where id = #{id}"
    )
    /**
     * Marks a single attachment by id, leaving its image and the other attachments untouched.
     */
    fun deleteById(@Param("id") id: String?)

    @Update(
        "update defect_image_attach set deleted = 1, update_time = datetime('now') " +
                "where defect_image_id = #{defectImageId}"
    )
    /**
     * Soft-deletes every attachment of the given image at once.
     */
    fun deleteByImageId(@Param("defectImageId") defectImageId: String?)

    @Select("select * from defect_image_attach where defect_image_id = #{defectImageId} and deleted = 0")
    fun selectByImageId(@Param("defectImageId") defectImageId: String?): List<DefectImageAttach>
}
