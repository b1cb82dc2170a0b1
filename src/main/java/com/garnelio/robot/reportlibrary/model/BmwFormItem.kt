/*
 * Mutable model of one form item; every property is nullable and null by default. formCode and
 * formId are plain values rather than object references, and the timestamps come from Base.
 */
package com.garnelio.robot.reportlibrary.model

class BmwFormItem : Base() {
    var id: Int? = null
    var field: String? = null
    var label: String? = null
    var value: String? = null
    var prefix: String? = null
    var suffix: String? = null
    var type: String? = null
    var dataType: String? = null
    var dictTypeCode: String? = null
    var sort: Int? = null
    var required: Int? = null
    var format: String? = null
    var hide: Int? = null
    var associated: String? = null
    var associatedId: String? = null
    var associatedCondition: String? = null
    var lang: String? = null
    var formCode: String? = null
    var formId: Int? = null
}
