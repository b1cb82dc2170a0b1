/*
 * Report generation states: 1 generating, 2 succeeded, 3 failed, each with a description.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class ReportStatusEnum(val status: Int, val desc: String) {
    CREATING(1, "Generating"),
    SUCCESS(2, "Generated successfully"),
    FAILED(3, "Generation failed");
}
