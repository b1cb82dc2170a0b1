/*
 * Pairs a standard id with a language id and a creation time, all nullable; toString prints each
 * value unquoted, with null for unset ones.
 */
package com.garnelio.robot.reportlibrary.model

import java.time.LocalDateTime

class StandardMapLanguage {
    var id: Int? = null
    var standardId: Int? = null
    var languageId: Int? = null
    var createTime: LocalDateTime? = null

    override fun toString(): String {
        return "StandardMapLanguage{" +
                "id=" + id +
                ", standardId=" + standardId +
                ", languageId=" + languageId +
                ", createTime=" + createTime +
                '}'
    }
}
