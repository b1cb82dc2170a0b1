/*
 * Contract for enums that expose a string code through code().
 */
package com.garnelio.robot.reportlibrary.model.enums

interface CodeEnum {
    fun code(): String
}
