/*
 * Converts between FormItem lists and other objects: parseFormItems builds a JSONObject mapping
 * each item's field to its value as a string, and fillForm copies an object's field values by
 * reflection into the items whose field matches the property name.
 */
package com.garnelio.robot.reportlibrary.util

import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.json.JSONObject

object FormUtil {

    /**
     * 解析FormItem列表并封装为JSONObject
     * @param itemList FormItem列表
     * @return JSONObject对象
     */
    fun parseFormItems(itemList: List<FormItem>?): JSONObject {
        val requestBodyJson = JSONObject()
        if (CollectionUtils.isNotEmpty(itemList)) {
            for (item in itemList!!) {
                // 处理当前FormItem
                putFormItemValue(requestBodyJson, item)
            }
        }
        return requestBodyJson
    }

    /**
     * 处理单个FormItem的value值并放入JSON对象
     * @param json JSON对象
     * @param item FormItem对象
     */
    private fun putFormItemValue(json: JSONObject, item: FormItem) {
        item.value?.run {
            // 将字段和值放入JSON对象
            json.put(item.field, this.toString())
            // Only the exact string "Z" also emits the associated item's value; an item with a
            // null value is skipped along with its associated item.
            if (this.toString() == "Z") {
                // 处理关联的FormItem
                item.associatedFormItem?.let { associated ->
                    associated.value?.run { json.put(associated.field, this.toString()) }
                }
            }
        }
    }

    fun <T : Any> fillForm(t: T?, formItems: List<FormItem>?) {

        // Throws IllegalArgumentException when the object is null or the list is null or empty.
        require(!(t == null || CollectionUtils.isEmpty(formItems))) { "源对象和表单集合不能为null" }
        // 获取T类中所有的属性
        val tFields = t.javaClass.declaredFields
        // 遍历T类的所有属性
        for (fieldName in tFields) {
            try {
                fieldName.run {
                    // 将遍历到的属性名称和formItems中field值进行匹配
                    val matchedFormItem = formItems?.asSequence()?.flatMap {
                        sequenceOf(it, it.associatedFormItem)
                    }?.filterNotNull()
                        // 找到formItems中field值等于属性名称的表单项
                        ?.find { it.field == fieldName.name }
                    matchedFormItem?.run {
                        // 打开访问私有变量权限
                        fieldName.isAccessible = true
                        // 将属性的值赋给匹配到的表单项
                        val value: Any? = fieldName[t]
                        // A null property leaves the item's value unchanged.
                        value?.let { this.value = it }
                    }
                }
            } catch (e: IllegalAccessException) {
                throw java.lang.IllegalArgumentException("copy field fail: ${fieldName.name}")
            }
        }
    }

}
