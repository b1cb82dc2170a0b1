/*
 * Inspection target kinds whose code() returns the lowercase value, such as pipeline.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class InspectionTypeEnum(val value: String) : CodeEnum {

    PIPELINE("pipeline"),
    MANHOLE("manhole");

    override fun code(): String {
        return this.value
    }
}
