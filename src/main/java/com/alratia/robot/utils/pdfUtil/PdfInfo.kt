/*
 * Page count and first-page size of a PDF; aspectRatio is width over height, or 0 when height is
 * not positive.
 */
package com.alratia.robot.utils.pdfUtil

data class PdfInfo(val pageCount: Int, val width: Int, val height: Int) {
    val aspectRatio: Float
        get() = if (height > 0) width.toFloat() / height else 0f
}
