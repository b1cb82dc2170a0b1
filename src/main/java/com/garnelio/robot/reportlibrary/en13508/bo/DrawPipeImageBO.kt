/*
 * Holds a width, a height and a byte array, all nullable and mutable; toString prints the bytes
 * element by element.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

class DrawPipeImageBO {
    var width: Int? = null
    var height: Int? = null
    var imageBits: ByteArray? = null

    override fun toString(): String {
        return "DrawPipeImageBO{" +
                "width=$width, " +
                "height=$height, " +
                "imageBits=${imageBits?.contentToString()}" +
                "}"
    }
}
