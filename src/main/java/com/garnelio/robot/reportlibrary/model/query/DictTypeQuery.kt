/*
 * Page subclass adding nullable typeCode, typeName and status filters.
 */
package com.garnelio.robot.reportlibrary.model.query

class DictTypeQuery : Page() {
    var typeCode: String? = null
    var typeName: String? = null
    var status: Int? = null
}
