/*
 * Holds an image's width, height and raw bytes. toString prints the byte contents through
 * contentToString rather than the array reference.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

class DrawPipeImageBO {
    var width: Int? = null

    var height: Int? = null

    var imageBits: ByteArray? = null

    override fun toString(): String {
        return "DrawPipeImageBO{" +
                "width=" + width +
                ", height=" + height +
                ", imageBits=" + imageBits?.contentToString() +
                '}'.toString()
    }
}
