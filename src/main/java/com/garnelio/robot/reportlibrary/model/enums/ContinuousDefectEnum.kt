/*
 * Three constants whose value property and code() both return the constant's own name.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class ContinuousDefectEnum : CodeEnum {
    A, B, C;

    val value: String
        get() = this.name

    override fun code(): String {
        return this.name
    }
}
