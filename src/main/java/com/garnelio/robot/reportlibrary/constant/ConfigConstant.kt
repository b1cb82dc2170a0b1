/*
 * Property key names for the library version, its note and the version history.
 */
package com.garnelio.robot.reportlibrary.constant

/**
 * @Description: 配置常量
 */
object ConfigConstant {
    const val VERSION_KEY = "library.version"
    const val VERSION_NOTE_KEY = "library.note"
    const val VERSION_HISTORY_KEY = "library.version.history"
}
