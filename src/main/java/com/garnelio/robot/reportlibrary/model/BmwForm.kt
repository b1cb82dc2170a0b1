/*
 * Plain mutable model whose properties are all nullable and start as null, with timestamps
 * inherited from Base.
 */
package com.garnelio.robot.reportlibrary.model

class BmwForm : Base() {
    var id: Int? = null
    var formName: String? = null
    var formCode: String? = null
    var standard: String? = null
    var inspectionType: String? = null
    var lang: String? = null
    var status: Int? = null
    var sort: Int? = null
    var groupKey: String? = null
}
