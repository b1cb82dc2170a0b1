/*
 * Carries one image tile with its horizontal and vertical index, raw bytes and a scale factor;
 * scale starts at 0f, not null.
 */
package com.garnelio.robot.reportlibrary.model.bo

import java.util.Arrays

/**
 * 下半部分图片
 */
class DrawPipeImageBO {
    /**
     * 横向序号
     */
    @JvmField
    var width: Int? = null

    /**
     * 竖向序号
     */
    @JvmField
    var height: Int? = null

    /**
     * 图片
     */
    @JvmField
    var imageBits: ByteArray? = null

    /**
     * 倍率
     */
    @JvmField
    var scale = 0f
    /**
     * Arrays.toString writes out every byte of imageBits, so the text grows with image size; a
     * null array prints as null.
     */
    override fun toString(): String {
        return "DrawPipeImageBO{" +
                "width=" + width +
                ", height=" + height +
                ", imageBits=" + Arrays.toString(imageBits) +
                ", scale=" + scale +
                '}'
    }
}
