/*
 * One entry of PipeImageBO.defectList: a BigDecimal position plus code, video reference, photo
 * number and description strings, all nullable and unvalidated.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

import java.math.BigDecimal

class PipeImageDetailBO {

    var position: BigDecimal? = null

    var code: String? = null

    var videoRef: String? = null

    var photoNo: String? = null

    var description: String? = null

    override fun toString(): String {
        return "PipeImageDetailBO{" +
                "position=" + position +
                ", code='" + code + '\'' +
                ", videoRef='" + videoRef + '\'' +
                ", photoNo='" + photoNo + '\'' +
                ", description='" + description + '\'' +
                '}'
    }
}
