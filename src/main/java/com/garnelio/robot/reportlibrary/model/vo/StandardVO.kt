/*
 * Tree node carrying id, name, label, msgKey, pid and level, with nested StandardVO children that
 * stay null until a list is assigned.
 */
package com.garnelio.robot.reportlibrary.model.vo

class StandardVO {
    var id: Int? = null
    var name: String? = null
    var label: String? = null
    var msgKey: String? = null
    var pid: Int? = null
    var level: Int? = null
    var children: MutableList<StandardVO>? = null
}
