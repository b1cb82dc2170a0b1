/*
 * Persists defect_code_params rows with MyBatis, keyed by a string id that the caller supplies on
 * insert. Reads by id come in two forms: selectById returns a row whatever its deleted value,
 * getParamsById only when deleted is 0.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.DefectCodeParams
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface DefectCodeParamsMapper {
    @Insert(
        "insert into defect_code_params (id, name, en_name, de_name, zh_name, type, format, " +
                "value_range, standard, deleted, create_time) values (#{id}, #{name}, #{enName}, " +
                "#{deName}, #{zhName}, #{type}, #{format}, #{valueRange}, #{standard}, #{deleted}, " +
                "#{createTime}) "
    )
    fun add(params: DefectCodeParams)

    /**
     * standard, deleted and create_time are not part of the update.
     */
    @Update(
        "update defect_code_params set name = #{name}, en_name = #{enName}, " +
                "de_name = #{deName}, zh_name = #{zhName}, type = #{type}, " +
                "format = #{format}, value_range = #{valueRange}, update_time = #{updateTime} " +
                "where id = #{id}"
    )
    fun update(params: DefectCodeParams)

    /**
     * "limit a, b" skips a rows and returns up to b, so pageNo acts as a row offset: 20 and 10
     * give rows 21 to 30. Deleted rows are included, as they are in count.
     */
    @Select("select * from defect_code_params limit #{pageNo}, #{pageSize}")
    fun pageList(@Param("pageNo") pageNo: Int?, @Param("pageSize") pageSize: Int?): List<DefectCodeParams>

    @Select("select count(id) from defect_code_params")
    fun count(): Int

    @Select("select * from defect_code_params where deleted = 0")
    fun selectAll(): List<DefectCodeParams>

    @Select("select * from defect_code_params where id = #{id}")
    fun selectById(@Param("id") id: String?): DefectCodeParams

    @Select("select * from defect_code_params where id = #{id} and deleted = 0")
    fun getParamsById(@Param("id") id: String?): DefectCodeParams
}
