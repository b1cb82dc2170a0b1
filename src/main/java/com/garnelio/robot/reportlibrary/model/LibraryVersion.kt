/*
 * Mutable model that does not extend Base; it declares its own nullable createTime and updateTime
 * and has no deleted field.
 */
package com.garnelio.robot.reportlibrary.model

import java.time.LocalDateTime

class LibraryVersion {
    var id: Int? = null
    var version: String? = null
    var note: String? = null
    var jarFile: String? = null
    var zipFile: String? = null
    var status: Int? = null
    var createTime: LocalDateTime? = null
    var updateTime: LocalDateTime? = null
}
