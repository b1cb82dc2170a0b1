/*
 * Standards whose code() returns the value string, not the name: SIMPLE_REPORT gives Simple
 * Project.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class StandardEnum(val value: String) : CodeEnum {


    EN13508_2("EN13508-2"),
    EN13508_2_pl("EN13508-2-pl"),
    SIMPLE_REPORT("Simple Project"),
    CJJ181_2012("CJJ181-2012");


    override fun code(): String {
        return this.value
    }
}
