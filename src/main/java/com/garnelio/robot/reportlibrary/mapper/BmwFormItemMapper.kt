/*
 * Maps bmw_form_item rows with MyBatis: items are inserted and updated from a BmwFormItem and read
 * back by the owning form's id or code. Rows are soft-deleted through the deleted column, and both
 * reads return only rows where it is 0.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.BmwFormItem
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface BmwFormItemMapper {
    /**
     * 新增表单项
     */
    @Insert("insert into bmw_form_item (field, label,value,prefix,suffix,type,data_type,dict_type_code, sort,required,format,hide,associated,associated_id,associated_condition,lang,form_code,form_id,create_time,deleted) " +
            "values (#{field}, #{label},#{value},#{prefix},#{suffix},#{type},#{dataType},#{dictTypeCode}, " +
            "#{sort},#{required},#{format},#{hide},#{associated},#{associatedId},#{associatedCondition},#{lang}," +
            "#{formCode},#{formId},#{createTime},#{deleted})")
    /**
     * MyBatis writes the generated key back into formItem.id after the insert.
     */
    @Options(useGeneratedKeys = true, keyProperty = "id")
    fun addFormItem(formItem: BmwFormItem)

    /**
     * 更新表单项
     */
    @Update("update bmw_form_item set label = #{label}, prefix = #{prefix}, suffix = #{suffix}, " +
            "type = #{type}, data_type = #{dataType},dict_type_code = #{dictTypeCode}, sort = #{sort}, " +
            "required = #{required},format = #{format}, hide = #{hide}, associated = #{associated}, " +
            "associated_id = #{associatedId},associated_condition = #{associatedCondition}, " +
            "update_time = #{updateTime} where id = #{id}")
    /**
     * Rewrites every listed column from the object, nulls included, but leaves field, value, lang,
     * form_code, form_id, deleted and create_time unchanged.
     */
    fun updateFormItem(formItem: BmwFormItem)

    /**
     * 根据 表单id 获取表单项
     */
    @Select("select * from bmw_form_item where form_id = #{formId} and deleted = 0")
    fun getFormItemByFormId(formId: Int?): List<BmwFormItem>

    /**
     * 根据 表单code 获取表单项
     */
    @Select("select * from bmw_form_item where form_code = #{formCode} and deleted = 0")
    fun getFormItemByFormCode(@Param("formCode") formCode: String?): List<BmwFormItem>
}
