/*
 * Video processing stages numbered 0 uploaded through 3 report generated, each with a label.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class VideoStatusEnum(val value: Int, val desc: String) {
    UPLOADED(0, "已上传"),
    INTERPRETED(1, "已判读"),
    REVIEWED(2, "已复审"),
    GENERATED(3, "已生成报告");
}
