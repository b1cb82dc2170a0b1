/*
 * Describes one field of a Form: its key, label and stored value, how it is shown and checked,
 * optional dictionary entries and a linked item. FormUtil finds an item by exact, case-sensitive
 * match on field. When writing, it stores value after turning a CodeEnum into its code and any
 * other enum into its name.
 */
package com.garnelio.robot.reportlibrary.form

import com.garnelio.robot.reportlibrary.model.DictData

/**
 * Defaults: label is empty rather than null, sort is 9999, and required and hide are false. All
 * other fields start null.
 */
class FormItem {
    /**
     * 字段名称
     */
    @JvmField
    var label: String? = ""

    /**
     * Item code.
     */
    var code: String? = null

    /**
     * 字段名
     */
    @JvmField
    var field: String? = null

    /**
     * 取值
     */
    @JvmField
    var value: Any? = null

    /**
     * 展示符
     */
    var prefix: String? = null

    /**
     * 展示符
     */
    @JvmField
    var suffix: String? = null

    /**
     * 控件类型
     */
    @JvmField
    var type: String? = null

    /**
     * 数据类型
     */
    var dataType: String? = null

    /**
     * 字典字段的分类
     */
    var dictTypeCode: String? = null

    /**
     * 排序号
     */
    var sort: Int? = 9999

    /**
     * 关联属性
     */
    var associatedFormItem: FormItem? = null

    /**
     * 是否必填
     */
    @JvmField
    var required: Boolean? = false

    /**
     * 日期格式
     */
    @JvmField
    var format: String? = null

    /**
     * 是否隐藏
     */
    var hide: Boolean = false

    /**
     * 字典值列表
     */
    @JvmField
    var dictDataList: List<DictData>? = null

    /**
     * 验证正则
     */
    var pattern: String? = null

    /**
     * Prints code last and value unquoted. associatedFormItem is expanded through its own
     * toString, so each linked item is nested inside the output.
     */
    override fun toString(): String {
        return "FormItem{" +
                "label='" + label + '\'' +
                ", field='" + field + '\'' +
                ", value=" + value +
                ", prefix='" + prefix + '\'' +
                ", suffix='" + suffix + '\'' +
                ", type='" + type + '\'' +
                ", dataType='" + dataType + '\'' +
                ", dictTypeCode='" + dictTypeCode + '\'' +
                ", sort=" + sort +
                ", associatedFormItem=" + associatedFormItem +
                ", required=" + required +
                ", format='" + format + '\'' +
                ", hide=" + hide +
                ", dictDataList=" + dictDataList +
                ", pattern='" + pattern + '\'' +
                ", code='" + code + '\'' +
                '}'
    }
}
