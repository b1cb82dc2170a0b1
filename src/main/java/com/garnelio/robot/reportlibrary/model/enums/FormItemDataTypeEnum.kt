/*
 * Data types a form item value can take, named by constant only.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class FormItemDataTypeEnum {

    INT, TEXT, NUMBER, ARRAY, TIME, BOOLEAN, DATE
}
