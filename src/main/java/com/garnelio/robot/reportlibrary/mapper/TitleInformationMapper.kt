/*
 * Stores title information records tied to videos and projects. Insert and update statements come
 * from TitleInformationSqlProvider, while deletes and reads are inline. The deletes only flag rows
 * and stamp update_time, by id, by video or by project, and every read skips flagged rows.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.db.sql.TitleInformationSqlProvider
import com.garnelio.robot.reportlibrary.model.TitleInformation
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update
import org.apache.ibatis.annotations.UpdateProvider

interface TitleInformationMapper {

    /**
     * Builds its insert statement through the provider's insert method.
     */
    @UpdateProvider(type = TitleInformationSqlProvider::class, method = "insert")
    fun save(titleInformation: TitleInformation)

    @UpdateProvider(type = TitleInformationSqlProvider::class, method = "update")
    fun update(titleInformation: TitleInformation)

    @Update("update title_information set deleted = 1 , update_time = datetime('now') where id = #{id}")
    fun deleteById(@Param("id") id: String?)

    @Update("update title_information set deleted = 1 , update_time = datetime('now') where video_id = #{videoId}")
    fun deleteByVideoId(@Param("videoId") videoId: String?)

    /**
     * Matches the project_id column of title_information itself, whereas selectByProjectId finds
     * rows through video.project_id.
     */
    @Update("update title_information set deleted = 1 , update_time = datetime('now') where project_id = #{projectId}")
    fun deleteByProjectId(@Param("projectId") projectId: String?)

    @Select("select * from title_information where id = #{id} and deleted = 0")
    fun selectById(@Param("id") id: String?): TitleInformation?

    @Select("select * from title_information where video_id = #{videoId} and deleted = 0 limit 1")
    fun selectByVideoId(@Param("videoId") videoId: String?): TitleInformation?

    @Select(
        """
        select title_information.*
        from title_information
        inner join video
            on video.id = title_information.video_id
        where video.project_id = #{projectId}
            and title_information.deleted = 0
            and video.deleted = 0
        """
    )
    /**
     * Reaches the project through each row's video. A title whose video is flagged as deleted, or
     * whose video belongs to another project, is therefore left out even when its own project_id
     * matches.
     */
    fun selectByProjectId(@Param("projectId") projectId: String?): MutableList<TitleInformation>
}
