/*
 * Dictionary entry status: 1 enabled, 0 disabled, each with a description label.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class DictStatusEnum(val value: Int, val desc: String) {
    ENABLE(1, "正常"),
    DISABLE(0, "停用");
}
