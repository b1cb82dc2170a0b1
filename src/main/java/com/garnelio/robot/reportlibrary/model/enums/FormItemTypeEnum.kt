/*
 * Input control kinds for a form item, with no extra fields.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class FormItemTypeEnum {

    INPUT, CHECKBOX, SELECT, DATE, TIME, DATETIME
}
