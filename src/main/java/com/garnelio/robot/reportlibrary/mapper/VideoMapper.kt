/*
 * Maps the video table through MyBatis: most SQL sits in the annotations, while update, count and
 * queryList get theirs from VideoSqlProvider. Deletes are soft, setting deleted to 1, and reads
 * filtered on deleted = 0 also skip rows whose deleted is null.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.db.sql.VideoSqlProvider
import com.garnelio.robot.reportlibrary.model.Video
import com.garnelio.robot.reportlibrary.model.query.QueryVideo
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.SelectProvider
import org.apache.ibatis.annotations.Update
import org.apache.ibatis.annotations.UpdateProvider

interface VideoMapper {
    /**
     * Returns the affected row count: 0 when SQLite ignores the row because it breaks a constraint
     * such as a duplicate id, and 1 when the row is inserted.
     */
    @Insert("insert or ignore into video (id, video_name, company_id, project_id, file_id, video_duration, inspection_type, standard, status, is_submit, create_time, deleted, xml, file_url) values (#{id}, #{videoName}, #{companyId}, #{projectId}, #{fileId}, #{videoDuration}, #{inspectionType}, #{standard}, #{status}, #{isSubmit}, #{createTime}, #{deleted}, #{xml}, #{fileUrl})")
    fun saveIfAbsent(entity: Video): Int

    /**
     * Uses the same columns as saveIfAbsent, but a conflicting row makes the insert fail instead
     * of being skipped.
     */
    @Insert("insert into video (id, video_name, company_id, project_id, file_id, video_duration, inspection_type, standard, status, is_submit, create_time, deleted, xml, file_url) values (#{id}, #{videoName}, #{companyId}, #{projectId}, #{fileId}, #{videoDuration}, #{inspectionType}, #{standard}, #{status}, #{isSubmit}, #{createTime}, #{deleted}, #{xml}, #{fileUrl})")
    fun save(entity: Video)

    @UpdateProvider(type = VideoSqlProvider::class, method = "update")
    fun update(entity: Video)

    /**
     * Unlike selectByIdIncludingDeleted, returns null for a soft-deleted id as well as for an
     * unknown one.
     */
    @Select("select * from video where id = #{id} and deleted = 0")
    fun selectById(@Param("id") id: String?): Video?

    @Select("select * from video where id = #{id}")
    fun selectByIdIncludingDeleted(@Param("id") id: String?): Video?

    @Select("select * from video where deleted = 0")
    fun selectAll(): List<Video>

    @SelectProvider(type = VideoSqlProvider::class, method = "count")
    fun count(query: QueryVideo): Int

    @SelectProvider(type = VideoSqlProvider::class, method = "queryList")
    fun queryList(query: QueryVideo): List<Video>

    /**
     * Sets update_time, which neither insert writes; calling it on an already deleted row only
     * refreshes that time.
     */
    @Update("update video set deleted = 1, update_time = datetime('now') where id = #{id}")
    fun deleteById(@Param("id") id: String?)

    @Update("update video set deleted = 1, update_time = datetime('now') where project_id = #{projectId}")
    fun deleteByProjectId(@Param("projectId") projectId: String?)

    /**
     * The where clause leaves live rows untouched, so their update_time keeps its value; a null
     * deleted counts as not live and is reset to 0.
     */
    @Update("update video set deleted = 0, update_time = datetime('now') where id = #{id} and (deleted is null or deleted != 0)")
    fun restoreById(@Param("id") id: String?)

    @Select("select * from video where project_id = #{projectId} and deleted = 0 order by create_time desc")
    fun selectByProjectId(@Param("projectId") projectId: String?): List<Video>

    /**
     * Has no order by, so the list comes back in whatever order SQLite returns it.
     */
    @Select("select * from video where project_id = #{projectId} and  inspection_type = #{inspectionType} and deleted = 0")
    fun selectByProjectIdAndType(@Param("projectId") projectId: String?,@Param("inspectionType") inspectionType: String?): List<Video>

    /**
     * When names repeat, limit 1 without order by picks one row by no set rule.
     */
    @Select("select * from video where video_name = #{videoName} and deleted = 0 limit 1")
    fun selectByVideoName(@Param("videoName") videoName: String?): Video?
}
