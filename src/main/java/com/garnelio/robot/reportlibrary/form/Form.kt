/*
 * Named, coded group of FormItem entries that FormUtil searches by field; toString renders the
 * items as JSON through JsonUtil.
 */
package com.garnelio.robot.reportlibrary.form

import com.garnelio.robot.reportlibrary.json.JsonUtil

open class Form {
    var formName: String? = null
    var formCode: String? = null
    @JvmField
    var itemList: MutableList<FormItem> = mutableListOf()

    override fun toString(): String {
        return "Form{" +
                "formName='" + formName + '\'' +
                ", formCode='" + formCode + '\'' +
                ", itemList=" + JsonUtil.toJsonString(itemList) +
                '}'
    }
}
