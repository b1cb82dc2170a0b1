/*
 * Maintains the t_standard_country links between standards and countries. add writes the new
 * link's id back into the object. Both remove methods delete rows outright, clearing every link of
 * one country or of one standard.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.StandardMapCountry
import org.apache.ibatis.annotations.Delete
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param

interface StandardMapCountryMapper {

    @Insert("insert into t_standard_country (standard_id, country_id, create_time) values (#{standardId}, #{countryId}, #{createTime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun add(standardMapCountry: StandardMapCountry)

    @Delete("delete from t_standard_country where country_id = #{countryId}")
    fun removeByCid(@Param("countryId") countryId: Int?)

    @Delete("delete from t_standard_country where standard_id = #{standardId}")
    fun removeBySid(@Param("standardId") standardId: Int?)
}
