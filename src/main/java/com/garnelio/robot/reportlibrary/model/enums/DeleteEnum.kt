/*
 * Deletion flag values: 1 marks a record deleted, 0 marks it normal.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class DeleteEnum(val value: Int) {
    DELETED(1),
    NORMAL(0);
}
