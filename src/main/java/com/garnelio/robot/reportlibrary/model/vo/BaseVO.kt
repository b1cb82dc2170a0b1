package com.garnelio.robot.reportlibrary.model.vo

import java.time.LocalDateTime

/**
 * The type Base vo.
 */
open class BaseVO {
    /**
     * Create time.
     */
    var createTime: LocalDateTime? = null
}
