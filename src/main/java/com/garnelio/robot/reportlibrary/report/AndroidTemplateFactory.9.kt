package com.garnelio.robot.reportlibrary.report

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.util.Locale
import kotlin.math.min
import org.apache.poi.common.usermodel.PictureType
import org.apache.poi.util.Units
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.apache.poi.xwpf.usermodel.XWPFTableRow

object AndroidTemplateFactory {
    private val log = LoggerFactory.getLogger(AndroidTemplateFactory::class.java)

    // Helper that fills Word tables, rows and cells with text and images,
    // and rotates slope images for the document.
    private object DocHelper {
        fun preciseReplaceInTable(table: XWPFTable, replacements: Map<String, String>) {
            table.rows.forEach { row ->
                row.tableCells.forEach { cell ->
                    cell.paragraphs.forEach { paragraph ->
                        preciseReplaceInParagraph(paragraph, replacements)
                    }
                }
            }
        }

        fun preventMidWordBreak(cell: XWPFTableCell?) {
            // A null cell is ignored.
            cell?.paragraphs?.forEach { paragraph ->
                paragraph.isWordWrapped = false
            }
        }

        fun preciseReplaceInRow(row: XWPFTableRow, replacements: Map<String, String>) {
            row.tableCells.forEach { cell ->
                cell.paragraphs.forEach { paragraph ->
                    preciseReplaceInParagraph(paragraph, replacements)
                }
            }
        }

        // Returns the fourth character of the code, or the whole code when it is shorter.
        fun analyseCharacter(code: String): String {
            var result: String = code
            if (code.length >= 4) {
                result = code[3].toString()
            }
            return result
        }

        /**
         * Insert multiple images into a table cell, split the width equally
         */
        fun insertImageToCell(
            cell: XWPFTableCell?,
            imagePaths: List<String>?,
            width: Int,
            height: Int,
            preserveAspectRatio: Boolean = false
        ): Boolean {
            if (cell == null || CollectionUtils.isEmpty(imagePaths)) {
                return false
            }

            try {
                // The first paragraph is removed before the loop checks for emptiness, so the cell
                // is expected to hold at least one paragraph.
                cell.removeParagraph(0)
                while (cell.paragraphs.isNotEmpty()) {
                    cell.removeParagraph(0)
                }

                // Integer division gives each image an equal share of the width, and any remainder
                // is dropped: width 301 with 3 images gives 100 each.
                val lengthPerImage = width / imagePaths!!.size
                val paragraph = cell.addParagraph()
                paragraph.alignment = ParagraphAlignment.CENTER
                val run = paragraph.createRun()

                // All images go into one run, so they sit side by side in a single centred
                // paragraph.
                for (picturePath in imagePaths) {
                    var drawWidth = lengthPerImage.toDouble()
                    var drawHeight = height.toDouble()
                    if (preserveAspectRatio) {
                        // With inJustDecodeBounds set, only the image size is read and no pixels
                        // are decoded.
                        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(picturePath, bounds)
                        // An unreadable or non-image file reports a size of zero or less, so a 16
                        // by 9 shape is assumed to keep the ratio finite.
                        val sourceWidth = if (bounds.outWidth > 0) bounds.outWidth else 16
                        val sourceHeight = if (bounds.outHeight > 0) bounds.outHeight else 9
                        // The image is scaled to fit inside its share without distortion: a
                        // 400x200 image in a 100x80 share gives min(0.25, 0.4) = 0.25 and draws at
                        // 100x50.
                        val ratio = min(
                            lengthPerImage.toDouble() / sourceWidth.toDouble(),
                            height.toDouble() / sourceHeight.toDouble()
                        )
                        drawWidth = sourceWidth.toDouble() * ratio
                        drawHeight = sourceHeight.toDouble() * ratio
                    }
                    FileInputStream(picturePath).use { inputStream ->
                        val imageExt = getImageExtension(picturePath)
                        run.addPicture(
                            inputStream,
                            getPictureType(imageExt),
                            picturePath,
                            Units.toEMU(drawWidth),
                            Units.toEMU(drawHeight)
                        )
                    }
                }
                return true
            } catch (e: Exception) {
                log.error("insert image exception:{}", e.message)
                return false
            }
        }

        /**
         * Insert an image into a table cell without top spacing
         */
        fun insertImageToCell(
            cell: XWPFTableCell?,
            imageBits: ByteArray?,
            fileName: String,
            width: Int,
            height: Int
        ) {
            insertImageToCell(cell, imageBits, fileName, width, height, 0)
        }

        /**
         * Insert an image into a table cell
         */
        fun insertImageToCell(
            cell: XWPFTableCell?,
            imageBits: ByteArray?,
            fileName: String,
            width: Int,
            height: Int,
            topSpacingTwips: Int
        ) {
            if (cell == null || imageBits == null || imageBits.isEmpty()) {
                return
            }

            try {
                // Remove the cell's existing paragraphs
                cell.removeParagraph(0)
                while (cell.paragraphs.isNotEmpty()) {
                    cell.removeParagraph(0)
                }

                val paragraph = cell.addParagraph()
                configureReportImageParagraph(paragraph, topSpacingTwips)
                val run = paragraph.createRun()
                ByteArrayInputStream(imageBits).use { inputStream ->
                    val imageExt = getImageExtension(fileName)
                    run.addPicture(
                        inputStream, getPictureType(imageExt), fileName,
                        Units.pixelToEMU(width), Units.pixelToEMU(height)
                    )
                }
            } catch (e: Exception) {
                log.error("insert image exception:", e)
            }
        }

        /**
         * Insert an image rotated 90° clockwise into a table cell and mark it for PDF output.
         */
        fun insertRotatedImage(
            cell: XWPFTableCell,
            path: String,
            widthEmu: Int,
            heightEmu: Int
        ) {
            val paragraph = if (cell.paragraphs.isNotEmpty()) {
                cell.paragraphs[0]
            } else {
                cell.addParagraph()
            }
            val run = paragraph.createRun()
            val suffix = getImageExtension(path)

            // Physically rotate the image 90° and embed the rotated bytes directly
            val image = rotateImageCw90(path, suffix)
            if (image != null) {
                try {
                    ByteArrayInputStream(image.bytes).use { inputStream ->
                        val pictureType = if ("png" == suffix) PictureType.PNG else PictureType.JPEG
                        // The rotated bitmap already has width and height swapped, so it is fitted
                        // to the box as is: 300x600 px in a 3,000,000 by 2,000,000 EMU box gives
                        // scale 3333.3 and 1,000,000 by 2,000,000 EMU.
                        val scale = min(
                            widthEmu.toDouble() / image.width.toDouble(),
                            heightEmu.toDouble() / image.height.toDouble()
                        )
                        paragraph.alignment = ParagraphAlignment.CENTER
                        run.addPicture(
                            inputStream, pictureType, path,
                            (image.width * scale).toInt(),
                            (image.height * scale).toInt()
                        )
                        val pictures = run.embeddedPictures
                        markSlopeImageForPdf(pictures.last())
                    }
                    // Returning here skips the rot-attribute fallback; it runs only when decoding,
                    // rotating or embedding the rotated bytes fails.
                    return
                } catch (e: Exception) {
                    log.error("insert pre-rotated image exception:", e)
                }
            }

            // Fallback: if the rotated image could not be inserted, set the rot attribute instead
            try {
                FileInputStream(path).use { inputStream ->
                    run.addPicture(inputStream, getPictureType(suffix), path, heightEmu, widthEmu)
                    val pictures = run.embeddedPictures
                    val xwpfPicture = pictures[pictures.size - 1]
                    val picture = xwpfPicture.ctPicture
                    // DrawingML rotation is in 60000ths of a degree, so 5400000 is 90°.
                    picture.spPr.getXfrm().setRot(5400000) // 90°
                    markSlopeImageForPdf(xwpfPicture)
                }
            } catch (e: Exception) {
                log.error("insertRotatedImage exception:", e)
            }
        }

        /**
         * Physically rotate the image 90° clockwise.
         *
         */
        fun rotateImageCw90(path: String, extension: String): RotatedImage? {
            var source: Bitmap? = null
            var rotated: Bitmap? = null
            try {
                source = BitmapFactory.decodeFile(path) ?: return null
                val matrix = Matrix().apply { postRotate(90f) }
                rotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                val output = ByteArrayOutputStream()
                val format = if ("png" == extension) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                // The quality value only affects JPEG; PNG compression ignores it.
                val quality = if ("png" == extension) 100 else 90
                rotated.compress(format, quality, output)
                return RotatedImage(output.toByteArray(), rotated.width, rotated.height)
            } catch (t: Throwable) {
                log.warn("rotate slope image failed, fall back to rot attribute: {}", t.message)
                return null
            } finally {
                // Bitmap.createBitmap can return the source itself, and this check keeps the same
                // bitmap from being recycled twice.
                if (rotated != null && rotated !== source) {
                    rotated.recycle()
                }
                source?.recycle()
            }
        }

        /**
         * Get image file extension (lowercase)
         */
        fun getImageExtension(filePath: String): String {
            val dot = filePath.lastIndexOf('.')
            // A dot at index 0 is not treated as an extension, so ".png" and names without a dot
            // return an empty string.
            return if (dot > 0) {
                filePath.substring(dot + 1).lowercase(Locale.getDefault())
            } else {
                ""
            }
        }

        /**
         * Automatically obtain image type based on file extension
         */
        fun getPictureType(extension: String): PictureType {
            return when (extension.lowercase(Locale.getDefault())) {
                "png" -> PictureType.PNG
                "jpg", "jpeg" -> PictureType.JPEG
                "bmp" -> PictureType.BMP
                "gif" -> PictureType.GIF
                "dib" -> PictureType.DIB
                "emf" -> PictureType.EMF
                "wmf" -> PictureType.WMF
                else -> PictureType.JPEG
            }
        }

        class RotatedImage(val bytes: ByteArray, val width: Int, val height: Int)
    }
}
