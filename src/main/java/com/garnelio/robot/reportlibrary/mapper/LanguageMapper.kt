/*
 * Manages t_language rows and reads the languages linked to standards through the
 * t_standard_language join table, whose rows StandardMapLanguageMapper adds and removes. Both
 * standard lookups select the same column aliases and skip languages flagged as deleted.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.Language
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface LanguageMapper {

    /**
     * id is left to the database, and useGeneratedKeys copies the new key back into language.id
     * after the insert.
     */
    @Insert("insert into t_language (msg_key, name, label, create_time, deleted) values (#{msgKey}, #{name}, #{label}, #{createTime}, #{deleted})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun addLanguage(language: Language)

    @Update("update t_language set msg_key = #{msgKey}, name = #{name}, label = #{label}, update_time = #{updateTime} where id = #{id}")
    fun update(language: Language)

    @Select("select * from t_language where deleted = 0")
    fun selectAll(): List<Language>

    /**
     * The join is not made distinct, so a language linked twice to one standard is returned twice.
     */
    @Select(value = ["SELECT c.id as 'id', c.msg_key as 'msg_key', c.name as 'name', c.label as 'label' FROM t_language c " +
            "JOIN t_standard_language sc ON c.id = sc.language_id WHERE sc.standard_id = #{sid} AND c.deleted = 0"])
    fun selectLanguagesByStandardId(@Param("sid") sid: Int?): List<Language>

    // The <foreach> element is only evaluated inside a <script> block
    @Select(
        value = ["<script>SELECT c.id as 'id', c.msg_key as 'msg_key', c.name as 'name' , c.label as 'label'" +
                "FROM t_language c JOIN t_standard_language sc ON c.id = sc.language_id " +
                "WHERE sc.standard_id IN <foreach collection='list' item='sid' open='(' " +
                "separator=',' close=')'>#{sid}</foreach> AND c.deleted = 0</script>"]
    )
    /**
     * Each id becomes its own bind marker, so [3, 7] renders IN (?,?) with 3 and 7 bound. A
     * language linked to several of the listed standards comes back once per link.
     */
    fun selectLanguagesByStandardIds(@Param("list") standardIds: List<Int>): List<Language>
}
