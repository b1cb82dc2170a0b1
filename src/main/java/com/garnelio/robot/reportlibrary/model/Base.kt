/*
 * Open base giving subclasses nullable create and update times and an Int deleted field.
 */
package com.garnelio.robot.reportlibrary.model

import java.time.LocalDateTime

open class Base {
    var createTime: LocalDateTime? = null
    var updateTime: LocalDateTime? = null
    var deleted: Int? = null
}
