/*
 * Mutable model with nullable id, msgKey, name and label, on top of Base.
 */
package com.garnelio.robot.reportlibrary.model

class Country : Base() {
    var id: Int? = null
    var msgKey: String? = null
    var name: String? = null
    var label: String? = null
}
