/*
 * Mutable record with id, msgKey, name, pid, level and sort, extending Base.
 */
package com.garnelio.robot.reportlibrary.model

class Standard : Base() {
    var id: Int? = null
    var msgKey: String? = null
    var name: String? = null
    var pid: Int? = null
    var level: Int? = null
    var sort: Int? = null
}
