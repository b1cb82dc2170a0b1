/*
 * Mutable version entry: version, note, status, sqlText, and creation and update times as
 * LocalDateTime, all null until set.
 */
package com.garnelio.robot.reportlibrary.model

import java.time.LocalDateTime

class VersionLog {
    var id: Int? = null
    var version: String? = null
    var note: String? = null
    var status: Int? = null
    var sqlText: String? = null
    var createTime: LocalDateTime? = null
    var updateTime: LocalDateTime? = null
}
