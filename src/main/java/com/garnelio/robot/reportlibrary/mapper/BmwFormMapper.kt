/*
 * Maps bmw_form rows with MyBatis, keyed by standard plus form_code and narrowed further by
 * group_key and lang. The list reads return every language variant, while the lang variants add
 * "limit 1" and return one nullable form. All reads except getFormById skip rows with deleted set;
 * getFormById returns a row whatever its deleted value.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.BmwForm
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface BmwFormMapper {
    /**
     * 新增表单
     */
    @Insert(
        "insert into bmw_form (form_name, form_code, standard, inspection_type, lang, status, sort, group_key, " +
                "create_time, deleted) values(#{formName}, #{formCode}, #{standard}, #{inspectionType}, #{lang}, " +
                "#{status}, #{sort}, #{groupKey}, #{createTime}, #{deleted})"
    )
    /**
     * The generated row id is copied back into form.id.
     */
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun addForm(form: BmwForm)

    /**
     * 更新表单
     */
    @Update(
        "update bmw_form set form_name = #{formName}, status = #{status}, " +
                "sort = #{sort}, update_time = #{updateTime} where id = #{id}"
    )
    /**
     * Only form_name, status, sort and update_time change; code, standard, lang and group_key keep
     * their stored values.
     */
    fun updateForm(form: BmwForm)

    /**
     * 根据 表单code 获取表单列表
     */
    @Select("select * from bmw_form where standard = #{standard} and form_code = #{code} and deleted = 0")
    fun getFormByCode(
        @Param("standard") standard: String?,
        @Param("code") code: String
    ): List<BmwForm>

    /**
     * 根据 表单code groupKey 获取表单列表
     */
    @Select("select * from bmw_form where standard = #{standard} and form_code = #{code} and group_key = #{groupKey} and deleted = 0")
    fun getFormByCodeAndGroupKey(
        @Param("standard") standard: String?,
        @Param("code") code: String?, @Param("groupKey") groupKey: String
    ): List<BmwForm>

    /**
     * 根据 表单code 获取表单
     */
    @Select("select * from bmw_form where standard = #{standard} and form_code = #{code} and deleted = 0 and lang = #{lang} limit 1")
    fun getFormByCodeAndLang(
        @Param("standard") standard: String?,
        @Param("code") code: String?,
        @Param("lang") lang: String
    ): BmwForm?

    /**
     * 根据 表单code groupKey 获取表单
     */
    @Select("select * from bmw_form where standard = #{standard} and form_code = #{code}" +
            " and group_key = #{groupKey} and deleted = 0 and lang = #{lang} limit 1")
    /**
     * A null standard, code or groupKey turns its "= #{...}" test into a comparison with NULL,
     * which SQL never treats as true, so the result is null. Example: two rows share standard and
     * code with lang "en" and "de"; passing "de" returns only the "de" row.
     */
    fun getFormByCodeAndGroupKeyAndLang(
        @Param("standard") standard: String?,
        @Param("code") code: String?,
        @Param("groupKey") groupKey: String?,
        @Param("lang") lang: String
    ): BmwForm?

    /**
     * 根据表单 id 获取表单
     */
    @Select("select * from bmw_form where id = #{id}")
    fun getFormById(@Param("id") id: Int?): BmwForm

    /**
     * 获取表单列表
     */
    @Select("select * from bmw_form where standard = #{standard}  and deleted = 0 and lang = #{lang}")
    fun getForms(
        @Param("standard") standard: String?,
        @Param("lang") lang: String
    ): List<BmwForm>
}
