/*
 * Creates, soft deletes and reads t_standard rows, storing pid and level as given and returning
 * generated ids through create.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.Standard
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface StandardMapper {

    @Insert("insert into t_standard (msg_key, name, pid, level, create_time, deleted) values (#{msgKey}, #{name}, #{pid}, #{level}, #{createTime}, #{deleted})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun create(standard: Standard)

    /**
     * Sets only the deleted flag; update_time is left as it was.
     */
    @Update("update t_standard set deleted = 1 where id = #{id}")
    fun delete(@Param("id") id: Int?)

    /**
     * A null sort counts as 0. For example, sorts null, 2 and 0 on ids 5, 1 and 3 give the order
     * 3, 5, 1.
     */
    @Select("select * from t_standard where deleted = 0 order by coalesce(sort, 0) asc, id asc")
    fun selectAll(): List<Standard>

        /**
         * There is no order by, so which row returns when live names repeat is not defined.
         */
        @Select("select * from t_standard where deleted = 0 and name = #{name} limit 1")
        fun selectByName(@Param("name") name: String?): Standard?}
