/*
 * Holds one nullable table name, which is null until set.
 */
package com.garnelio.robot.reportlibrary.model

class TableInfo {
    var name: String? = null
}
