/*
 * Persists defect records in defect_info with MyBatis, each linked to a video, project and defect
 * image and keyed by a caller-supplied id. Removal is soft through deleted = 1, either per record
 * or for all records of an image, and every select skips such rows. Reads by video come back in
 * creation order, with rowid ordering rows that share a create_time.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.db.sql.DefectInfoSqlProvider
import com.garnelio.robot.reportlibrary.model.DefectInfo
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update
import org.apache.ibatis.annotations.UpdateProvider

interface DefectInfoMapper {
    /**
     * The column list and the values list are matched by position, so a new column must be added
     * at the same place in both.
     */
    @Insert(
        "insert into defect_info (id, video_id, company_id, project_id, defect_image_id, " +
                "video_time, main_code, " +
                "characterisation_first, characterisation_second, quantification_first, " +
                "quantification_second, quantification_first_unit, quantification_second_unit, " +
                "circumferential_location_first, circumferential_location_second, " +
                "location, position, joint, remark, status, interpretation_type, " +
                "continuous_defect_code, deleted, standard," +
                "create_time, defect_no, level, defect_length) " +
                "values(#{id}, #{videoId}, #{companyId}, #{projectId}, #{defectImageId}, " +
                "#{videoTime}, #{mainCode}, " +
                "#{characterisationFirst}, #{characterisationSecond}, #{quantificationFirst}, " +
                "#{quantificationSecond}, #{quantificationFirstUnit}, #{quantificationSecondUnit}, " +
                "#{circumferentialLocationFirst}, #{circumferentialLocationSecond}, " +
                "#{location}, #{position}, #{joint}, #{remark}, #{status}, #{interpretationType}, " +
                "#{continuousDefectCode}, #{deleted}, #{standard}," +
                "#{createTime}, #{defectNo}, #{level}, #{defectLength})"
    )
    fun save(defectInfo: DefectInfo?)

    /**
     * The UPDATE text is produced at call time by DefectInfoSqlProvider.update.
     */
    @UpdateProvider(method = "update", type = DefectInfoSqlProvider::class)
    fun update(defectInfo: DefectInfo?)

    @Update(
        "update defect_info set status = #{status}, update_time = datetime('now') " +
                "where id = #{id}"
    )
    /**
     * Sets only status and update_time, leaving all other defect fields as stored.
     */
    fun changeStatus(@Param("id") id: String?, @Param("status") status: Int?)

    @Update(
        "update defect_info set deleted = 1, update_time = datetime('now') " +
                "where id = #{id}"
    )
    fun deleteById(@Param("id") id: String?)

    @Update(
        "update defect_info set deleted = 1, update_time = datetime('now') " +
                "where defect_image_id = #{defectImageId}"
    )
    /**
     * Soft-deletes every defect record attached to the given image in one statement.
     */
    fun deleteByImageId(@Param("defectImageId") defectImageId: String?)

    /**
     * Nullable result: an unknown or deleted id yields null.
     */
    @Select("select * from defect_info where id = #{id} and deleted =  0")
    fun selectById(@Param("id") id: String?): DefectInfo?

    @Select("select * from defect_info where video_id = #{videoId} and deleted =  0 order by create_time asc, rowid asc")
    fun selectByVideoId(@Param("videoId") videoId: String?): MutableList<DefectInfo>

    @Select("select * from defect_info where defect_image_id = #{defectImageId} and deleted =  0")
    fun selectByImageId(@Param("defectImageId") defectImageId: String?): MutableList<DefectInfo>

    /**
     * Collects the rows of one video that share a continuous_defect_code, oldest first; unlike
     * selectByVideoId, rows with the same create_time are not further ordered by rowid.
     */
    @Select("select * from defect_info where video_id = #{videoId} and continuous_defect_code = #{continuousDefectCode}  and deleted =  0 order by create_time asc")
    fun selectContinuousDefect(
        @Param("videoId") videoId: String?,
        @Param("continuousDefectCode") continuousDefectCode: String?
    ): MutableList<DefectInfo>
}
