/*
 * Open model adding a nullable id and standard to Base's fields.
 */
package com.garnelio.robot.reportlibrary.model

open class Code : Base() {
    var id: Int? = null
    var standard: String? = null
}
