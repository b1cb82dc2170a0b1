/*
 * One text entry placed on a pipe diagram, with position, code, video reference, photo number and
 * description, plus a wrap flag and wrapText lines.
 */
package com.garnelio.robot.reportlibrary.model.bo

import java.math.BigDecimal

class PipeImageDetailBO {


    /**
     * 文字内容处理后的点位信息
     */
    @JvmField
    var position: BigDecimal? = null

    /**
     * 代码
     */
    @JvmField
    var code: String? = null

    /**
     * 关联视频
     */
    @JvmField
    var videoRef: String? = null

    /**
     * 照片号
     */
    @JvmField
    var photoNo: String? = null

    /**
     * 描述
     */
    @JvmField
    var description: String? = null
    var wrap: Boolean? = null
    var wrapText: List<String>? = null



    /**
     * wrap and wrapText are not printed, so two entries that differ only in those fields give
     * identical text.
     */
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
