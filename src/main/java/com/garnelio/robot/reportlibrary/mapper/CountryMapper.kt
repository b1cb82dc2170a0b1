/*
 * Reads and writes t_country with MyBatis and resolves which countries belong to a standard
 * through the t_standard_country link table. Reads skip rows whose deleted is not 0.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.Country
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface CountryMapper {
    @Select("select * from t_country where deleted = 0")
    fun selectAll(): List<Country>

    @Select(
        "SELECT c.id as 'id', c.msg_key as 'msg_key', c.name as 'name', c.label as 'label' " +
                "FROM t_country c JOIN t_standard_country sc ON c.id = sc.country_id " +
                "WHERE sc.standard_id = #{sid} AND c.deleted = 0"
    )
    fun selectCountriesStandardId(@Param("sid") sid: Int?): List<Country>

    // The foreach element is only parsed as dynamic SQL inside a script block
    @Select(
        "<script>" +
                "SELECT c.id as 'id', c.msg_key as 'msg_key', c.name as 'name', c.label as 'label' " +
                "FROM t_country c JOIN t_standard_country sc ON c.id = sc.country_id " +
                "WHERE sc.standard_id IN " +
                "<foreach collection='list' item='sid' open='(' separator=',' close=')'>#{sid}</foreach> " +
                "AND c.deleted = 0" +
                "</script>"
    )
    /**
     * A country linked to both standards 1 and 2 comes back twice when both ids are passed,
     * because the join has no DISTINCT.
     */
    fun selectCountriesByStandardIds(@Param("list") standardIds: List<Int>): List<Country>

    @Insert("insert into t_country (msg_key, name, label, create_time, deleted) " +
            "values (#{msgKey}, #{name}, #{label} , #{createTime}, #{deleted})"
    )
    /**
     * The generated id is written back into country.id.
     */
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun addCountry(country: Country)

    @Update("update t_country set msg_key = #{msgKey}, name = #{name}, label = #{label}, " +
            "update_time = #{updateTime} where id = #{id}")
    /**
     * Overwrites msg_key, name and label with the object's values, nulls included; deleted and
     * create_time are left as stored.
     */
    fun update(country: Country)
}
