/*
 * Plain record for one dictionary entry: its value, label and names in three languages, the type
 * it belongs to by id and by code, two spare attributes, a status and a sort order.
 */
package com.garnelio.robot.reportlibrary.model

/**
 * typeCode, dictName, dictValue and the three name fields are bare public fields to Java, while
 * id, typeId, the attach fields, status and sort use accessors.
 */
class DictData : Base() {

    /**
     * 字典编码
     */
    var id: String? = null

    /**
     * 字典标签
     */
    @JvmField
    var dictName: String? = null

    /**
     * 字典键值
     */
    @JvmField
    var dictValue: String? = null

    /**
     * 英文名称
     */
    @JvmField
    var enName: String? = null

    /**
     * 德文名称
     */
    @JvmField
    var deName: String? = null

    /**
     * 中文名称
     */
    @JvmField
    var zhName: String? = null

    /**
     * 字典类型ID  编码
     */
    var typeId: String? = null

    /**
     * 字典类型编码  编码
     */
    @JvmField
    var typeCode: String? = null

    /**
     * 属性1
     */
    var attachOne: String? = null

    /**
     * 属性2
     */
    var attachTwo: String? = null

    /**
     * 状态
     */
    var status: Int? = null

    /**
     * 排序
     */
    var sort: Int? = null

    /**
     * Prints fields in declaration order; null Int values such as status or sort print as null
     * without quotes.
     */
    override fun toString(): String {
        return "DictData{" +
                "id='" + id + '\'' +
                ", dictName='" + dictName + '\'' +
                ", dictValue='" + dictValue + '\'' +
                ", enName='" + enName + '\'' +
                ", deName='" + deName + '\'' +
                ", zhName='" + zhName + '\'' +
                ", typeId='" + typeId + '\'' +
                ", typeCode='" + typeCode + '\'' +
                ", attachOne='" + attachOne + '\'' +
                ", attachTwo='" + attachTwo + '\'' +
                ", status=" + status +
                ", sort=" + sort +
                '}'
    }
}
