/*
 * Records version log entries with their SQL text and status, changes their status by id, counts
 * them and pages through them newest first.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.VersionLog
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface VersionLogMapper {

    @Insert("insert into version_logs (version, note, status, sql_text, create_time) " +
            "values (#{version}, #{note}, #{status}, #{sqlText}, #{createTime})")
    /**
     * The generated key is written back into versionLog.id, which changeStatus then takes as its
     * id.
     */
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun addLog(versionLog: VersionLog)

    @Update("update version_logs set status = #{status}, update_time = datetime('now') where id = #{id}")
    fun changeStatus(@Param("id") id: Int?, @Param("status") status: Int?)

    @Select("select count(id) from version_logs")
    fun count(): Int

    /**
     * pageNo is a row offset, not a page number. For example, pageNo 10 with pageSize 5 returns
     * the 11th to 15th entries by descending create_time.
     */
    @Select("select * from version_logs order by create_time desc limit #{pageNo}, #{pageSize}")
    fun list(@Param("pageNo") pageNo: Int, @Param("pageSize") pageSize: Int): List<VersionLog>

}
