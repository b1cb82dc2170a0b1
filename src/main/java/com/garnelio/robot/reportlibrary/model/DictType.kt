/*
 * Mutable model with a String id, extending Base; every property is nullable.
 */
package com.garnelio.robot.reportlibrary.model

class DictType : Base() {
    var id: String? = null
    var typeName: String? = null
    var typeCode: String? = null
    var status: Int? = null
    var sort: Int? = null
    var standardCode: String? = null
}
