/*
 * Holds one entry of a PipeImageBO list: a BigDecimal position plus four nullable strings, all
 * mutable and unvalidated. toString quotes the strings, so a null string prints as 'null'.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import java.math.BigDecimal

class PipeImageDetailBO {
    var position: BigDecimal? = null
    var code: String? = null
    var videoRef: String? = null
    var photoNo: String? = null
    var description: String? = null

    override fun toString(): String {
        return "PipeImageDetailBO{" +
                "position=$position, " +
                "code='$code', " +
                "videoRef='$videoRef', " +
                "photoNo='$photoNo', " +
                "description='$description'" +
                "}"
    }
}
