/*
 * Defect review state, pairing a stored integer (1 reviewed, 0 not) with a label.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class DefectStatusEnum(val value: Int, val desc: String) {
    REVIEWED(1, "已复审"),
    NOT_REVIEW(0, "未复审");
}
