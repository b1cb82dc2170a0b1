/*
 * Mutable model with a String id and several nullable name and text properties, plus Base's
 * timestamps.
 */
package com.garnelio.robot.reportlibrary.model

class DefectCodeParams : Base() {
    var id: String? = null
    var name: String? = null
    var enName: String? = null
    var deName: String? = null
    var zhName: String? = null
    var type: String? = null
    var format: String? = null
    var valueRange: String? = null
    var standard: String? = null
}
