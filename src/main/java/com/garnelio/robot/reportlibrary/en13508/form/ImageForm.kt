/*
 * Plain holder for an image's name and path, its video and project ids, and its videoTime as a
 * BigDecimal. It does not extend Form. toString quotes the string fields and prints videoTime
 * without quotes.
 */
package com.garnelio.robot.reportlibrary.en13508.form

import java.math.BigDecimal

class ImageForm {
    @JvmField
    var imageName: String? = null
    @JvmField
    var imagePath: String? = null
    @JvmField
    var videoId: String? = null
    @JvmField
    var videoTime: BigDecimal? = null
    @JvmField
    var projectId: String? = null

    override fun toString(): String {
        return "ImageForm{" +
                "imageName='" + imageName + '\''.toString() +
                ", imagePath='" + imagePath + '\''.toString() +
                ", videoId='" + videoId + '\''.toString() +
                ", videoTime=" + videoTime +
                ", projectId='" + projectId + '\''.toString() +
                '}'.toString()
    }
}
