/*
 * Implements PdfConverter by running DocxPdfRenderer.renderTo, returning null without converting
 * when either path is null; each call uses a new renderer.
 */
package com.garnelio.robot.reportlibrary.pdf

import java.util.function.IntConsumer

/**
 * 本地原生转换器: 由 DocxPdfRenderer 将 .docx 渲染为 PDF。
 * 任一路径为 null 时返回 null。
 */
class NativePdfConverter : PdfConverter {

    @Throws(Exception::class)
    override fun convert(docxFile: String?, pdfFile: String?): String? {
        if (docxFile == null || pdfFile == null) return null
        return DocxPdfRenderer().renderTo(docxFile, pdfFile)
    }

    @Throws(Exception::class)
    override fun convert(docxFile: String?, pdfFile: String?, progress: IntConsumer?): String? {
        if (docxFile == null || pdfFile == null) return null
        // Progress is passed straight through, so callers see 0 to 100 from the renderer.
        return DocxPdfRenderer().renderTo(docxFile, pdfFile, progress)
    }
}
