/*
 * Contract for converting a .docx path into a PDF, returning the output path or null.
 */
package com.garnelio.robot.reportlibrary.pdf

import java.util.function.IntConsumer

interface PdfConverter {
    @Throws(Exception::class)
    fun convert(docxFile: String?, pdfFile: String?): String?

    /**
     * 带进度回调的转换。默认实现忽略 [progress] 并委托不带进度的 [convert],
     * 故不重写本方法的转换器行为不变。
     */
    @Throws(Exception::class)
    fun convert(docxFile: String?, pdfFile: String?, progress: IntConsumer?): String? =
        convert(docxFile, pdfFile)
}
