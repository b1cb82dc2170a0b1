/*
 * Maintains the t_standard_language rows that LanguageMapper joins on to find a standard's
 * languages. Both remove methods hard delete every link of a standard or of a language. Afterwards
 * those pairs no longer appear in the LanguageMapper lookups.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.StandardMapLanguage
import org.apache.ibatis.annotations.Delete
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param

interface StandardMapLanguageMapper {

    @Insert("insert into t_standard_language (standard_id, language_id, create_time) values (#{standardId}, #{languageId}, #{createTime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun add(standardMapLanguage: StandardMapLanguage)

    @Delete("delete from t_standard_language where standard_id = #{standardId}")
    fun removeBySid(@Param("standardId") standardId: Int?)

    @Delete("delete from t_standard_language where language_id = #{languageId}")
    fun removeByLid(@Param("languageId") languageId: Int?)
}
