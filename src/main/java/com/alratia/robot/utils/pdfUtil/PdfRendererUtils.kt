/*
 * Opens PDF files read-only through ParcelFileDescriptor and Android's PdfRenderer, either to read
 * page metadata or to render pages into ARGB_8888 bitmaps on a white background. Each call opens
 * and closes its own descriptor, renderer and page, so nothing is kept between calls, and
 * renderPages reopens the file for every page. Failures become empty results: PdfInfo(0, 0, 0), a
 * null bitmap, or a page left out of the list.
 */
package com.alratia.robot.utils.pdfUtil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * @description: 用于PDF转图片
 */
object PdfRendererUtils {


    /**
    * @description:  获取PDF信息
    */
    fun getPdfInfo(pdfPath: String): PdfInfo {
        try {
            val fileDescriptor = ParcelFileDescriptor.open(File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY)
            // If the renderer constructor throws, the descriptor is closed here before the
            // exception reaches the outer catch.
            val renderer = try { PdfRenderer(fileDescriptor) } catch (e: Exception) { fileDescriptor.close(); throw e }
            val pageCount = renderer.pageCount

            // 获取第一页的尺寸
            val width: Int
            val height: Int
            if (pageCount > 0) {
                // The reported size comes from page 0 only, and a PDF with no pages reports 0 x 0.
                val page = renderer.openPage(0)
                width = page.width
                height = page.height
                page.close()
            } else {
                width = 0
                height = 0
            }

            renderer.close()
            fileDescriptor.close()

            return PdfInfo(pageCount, width, height)
        } catch (e: Exception) {
            // Any exception, such as a missing file or an unreadable PDF, is reported as a PDF
            // with no pages and zero size.
            return PdfInfo(0, 0, 0)
        }
    }

    /**
     * @description:    渲染指定PDF页为Bitmap
     * @param pdfPath PDF文件路径
     * @param pageIndex 页码（从0开始）
     * @param targetWidth 目标宽度（0表示使用原始尺寸）
     * @param targetHeight 目标高度（仅在同时指定目标宽度时生效）
     * @return 生成的Bitmap，失败返回null
     */
    fun renderPage(pdfPath: String, pageIndex: Int, targetWidth: Int = 0, targetHeight: Int = 0): Bitmap? {
        var fileDescriptor: ParcelFileDescriptor? = null
        var renderer: PdfRenderer? = null
        var page: PdfRenderer.Page? = null
        return try {
            fileDescriptor = ParcelFileDescriptor.open(File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(fileDescriptor)

            // 检查页码是否有效
            if (pageIndex < 0 || pageIndex >= renderer.pageCount) {
                renderer.close()
                fileDescriptor.close()
                return null
            }

            page = renderer.openPage(pageIndex)

            // 计算目标尺寸
            var width = page.width
            var height = page.height

            // 如果同时指定了目标宽高，直接使用目标尺寸
            if (targetWidth > 0 && targetHeight > 0) {
                width = targetWidth
                height = targetHeight
            } else if (targetWidth > 0) {
                // 只指定宽度，等比例计算高度
                width = targetWidth
                height = (page.height.toFloat() / page.width * targetWidth).toInt()
            }

            // 创建Bitmap并渲染
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // 设置白色背景
            val paint = Paint().apply { color = Color.WHITE }
            // The white fill makes any area the page does not paint come out white instead of
            // transparent.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

            // 渲染页面
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

            page.close()
            renderer.close()
            fileDescriptor.close()

            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            // Each close is wrapped on its own, so a failing close does not stop the others from
            // running.
            runCatching { page?.close() }
            runCatching { renderer?.close() }
            runCatching { fileDescriptor?.close() }
            null
        }
    }

    /**
     * 批量渲染多页
     * @param pdfPath PDF文件路径
     * @param startPage 起始页码（从0开始）
     * @param count 渲染页数
     * @param targetWidth 目标宽度
     * @return Bitmap列表
     */
    fun renderPages(pdfPath: String, startPage: Int, count: Int, targetWidth: Int = 0): List<Bitmap> {
        val bitmaps = mutableListOf<Bitmap>()
        // Indexes past the last page render as null and are skipped, so the list can be shorter
        // than count; a count of zero or less gives an empty list.
        for (i in startPage until startPage + count) {
            val bitmap = renderPage(pdfPath, i, targetWidth)
            bitmap?.let { bitmaps.add(it) }
        }
        return bitmaps
    }
}
