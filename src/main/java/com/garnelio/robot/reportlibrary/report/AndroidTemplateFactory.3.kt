package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.doc.EnhancedBookmarkTableReader
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.model.bo.InspectedSectionBO
import com.garnelio.robot.reportlibrary.model.bo.ReportExtraDataBO
import com.garnelio.robot.reportlibrary.model.bo.ReportTemplateBO
import com.garnelio.robot.reportlibrary.pdf.NativePdfConverter
import com.garnelio.robot.reportlibrary.pdf.PdfConverter
import com.garnelio.robot.reportlibrary.util.BStringUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.TimeZone
import kotlin.math.max
import org.apache.poi.util.Units
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc

object AndroidTemplateFactory {
  private val log: Logger = LoggerFactory.getLogger(AndroidTemplateFactory::class.java)
  private val dateFormatter = DateTimeFormatter.ofPattern(ProjectConstants.REPORT_DATE_FORMAT)
  @kotlin.jvm.Volatile
  private var pdfConverter: PdfConverter = NativePdfConverter()

  @Throws(Exception::class)
  fun generatePipeReport(
    extraData: ReportExtraDataBO,
    reportData: ReportTemplateBO,
    sectionMaterialMap: Map<InspectedSectionBO, String>?,
  ): String? {
    translateDefectCodes(extraData)
    val selection = ReportPageSelection(extraData.includedPages)
    TimeZone.getDefault().toZoneId()

    val tocMap: MutableMap<String, String> = LinkedHashMap()
    val bookmarkMap: MutableMap<String, String> = LinkedHashMap()
    bookmarkMap["1"] = "Project_Information"
    bookmarkMap["2"] = "Section_Information"
    bookmarkMap["3"] = "Essential_Overview"

    val projectInfoMap = DocHelper.projectInfoConvertToMap(reportData.project!!, extraData.dictDataList, dateFormatter, extraData.lang)
    val resultFile: String?
    try {
      val templateIn = getPlaceholderTemplateInput(extraData)
      templateIn.use { input ->
        var document = XWPFDocument(input)
        applyLabelTranslations(document, extraData.lang ?: "en", extraData.lengthFormatter()!!)
        extraData.reportProgress(5, "prepare")

        // The cut-slope table is found, and then removed, only when the slope page is deselected
        // or there are no slope images.
        val reScfdTable = if (!selection.slope || extraData.cutSlopeImageMap == null || extraData.cutSlopeImageMap!!.isEmpty()) {
          EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "CUT_SLOPE_IMAGE_TABLE")
        } else {
          null
        }

        if (reScfdTable != null) {
          document.removeSlopePage(reScfdTable)
        }
        DocHelper.preciseReplace(document, projectInfoMap)
        replaceProjectInfoInTables(document, projectInfoMap)
        EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "Project_Information")
        // Chapters 1 to 3 are numbered in the same order as the fixed bookmarkMap keys.
        var chapterIndex = 1
        val projectTitle = getDocxTitle(chapterIndex, extraData.lang ?: "en")
        tocMap[chapterIndex.toString()] = projectTitle ?: ""
        chapterIndex++

        val photoNoMap = reportData.photoNoMap
        val sectionInfo = reportData.sectionInfo
        if (sectionInfo != null) {
          editSectionInfoBlock(document, extraData, sectionInfo, sectionMaterialMap)
        }
        val sectionTitle = getDocxTitle(chapterIndex, extraData.lang ?: "en")
        tocMap[chapterIndex.toString()] = sectionTitle ?: ""
        chapterIndex++

        extraData.reportProgress(12, "overview")
        val essentialBO = reportData.essential
        editEssentialOverview(document, extraData, essentialBO, photoNoMap!!)

        val overviewTitle = getDocxTitle(chapterIndex, extraData.lang ?: "en")
        tocMap[chapterIndex.toString()] = overviewTitle ?: ""
        chapterIndex++

        extraData.reportProgress(18, "overview")
        val classifiedVoList = reportData.sectionDetailList
        editDefectDetailBlock(document, classifiedVoList!!, extraData, photoNoMap, tocMap, bookmarkMap)

        if (extraData.includedPages != null) {
          // With a page selection, the document is replaced by a reload from the docx path, and
          // any table whose XML contains SLOPE_MEASURMENT is removed before the other pages are
          // selected.
          document = reloadForPageSelection(document, File(extraData.docxFile))
          for (table in document.tables.filter { it.ctTbl.xmlText().contains("SLOPE_MEASURMENT") }) {
            document.removeSlopePage(table)
          }
          selectReportPages(document, selection)
        } else {
          document.removeUnresolvedSlopePages()
        }

        // Top-level keys map to fixed chapters: "1" is project, "2" and "3" are overview. Nested
        // keys are filtered by the part after the first dot, so "4.2" follows the photos flag.
        // Keys with no dot get "" and are dropped only when overview, photos and slope are all
        // deselected.
        tocMap.keys.removeAll { key ->
          when {
            key == "1" -> !selection.project
            key == "2" || key == "3" -> !selection.overview
            else -> when (key.substringAfter('.', "")) {
              "1" -> !selection.overview
              "2" -> !selection.photos
              "3" -> !selection.slope
              else -> !selection.overview && !selection.photos && !selection.slope
            }
          }
        }

        if (selection.contents) {
          val tableOfContent = EnhancedBookmarkTableReader.readCompleteTableByBookmark(document, "CONTENT_LIST")
          if (tableOfContent != null) {
            // Row 1's first cell is replaced by a new cell holding one paragraph per remaining
            // entry, in insertion order.
            val tocRow = tableOfContent.getRow(1)
            tocRow.getCell(0)
            tocRow.removeCell(0)
            val cell = tocRow.createCell()
            var paragraph: XWPFParagraph
            for (entry in tocMap.entries) {
              paragraph = cell.addParagraph()
              val pPr = if (paragraph.ctp.isSetPPr) {
                paragraph.ctp.getPPr()
              } else {
                paragraph.ctp.addNewPPr()
              }
              val tabs = if (pPr.isSetTabs) {
                pPr.getTabs()
              } else {
                pPr.addNewTabs()
              }
              val tab = tabs.addNewTab()
              tab.setVal(STTabJc.RIGHT)
              tab.setLeader(STTabTlc.DOT)
              // A right tab at 9500 twips with a dot leader pushes the page reference to the right
              // edge.
              tab.setPos(BigInteger.valueOf(9500))
              val run = paragraph.createRun()
              run.setBold(false)
              run.setFontSize(15)
              run.setFontFamily("Roboto")
              paragraph.setIndentationLeftChars(40)
              val tocTitle = StringBuilder()
              tocTitle.append(entry.key).append(". ").append(entry.value)
              run.setText(tocTitle.toString(), 0)
              run.addTab()
              appendPageRefField(paragraph, bookmarkMap[entry.key])
            }
          }
        }
        extraData.reportProgress(78, "toc")
        // Ask Word to refresh the field values when the saved docx is opened.
        document.enforceUpdateFields()
        val targetFile = File(extraData.targetFile)
        mkdirsForFile(targetFile)

        val saveFile = File(extraData.docxFile)
        mkdirsForFile(saveFile)
        try {
          // The document is closed whether or not the write succeeds. The IOException is rethrown
          // after logging.
          FileOutputStream(saveFile).use { fileOut -> document.write(fileOut) }
        } catch (e: IOException) {
          log.error("save report failed:{}", e.message)
          throw e
        } finally {
          document.close()
        }
        // This works on the file on disk, so it must run after the write and close above.
        bakeFieldResults(extraData.docxFile!!)
        extraData.reportProgress(85, "save")
        if ("pdf".equals(extraData.format, ignoreCase = true)) {
          try {
            // Converter progress p in 0..100 is squeezed into 85..99 with integer division: p=50
            // gives 92 and p=100 gives 99. That leaves 100 for the final "done" step.
            extraData.targetFile = pdfConverter.convert(extraData.docxFile, extraData.targetFile) { p ->
              extraData.reportProgress(85 + p * 14 / 100, "pdf")
            }
          } catch (ex: Exception) {
            log.warn("PDF 转换失败,改为交付 docx: {}", ex.message)
            // A failed conversion does not fail the report. The caller receives the docx path in
            // targetFile instead.
            extraData.targetFile = extraData.docxFile
          }
        }
        extraData.reportProgress(100, "done")
        resultFile = extraData.targetFile
      }
    } catch (e: Exception) {
      log.error("generatePipeReport exception", e)
      throw e
    }
    return resultFile
  }

  private fun insertCutSlopeImage(slopeTable: XWPFTable, slopeImagePath: String): Boolean {
    if (BStringUtils.isBlank(slopeImagePath)) {
      return false
    }
    val imageFile = File(slopeImagePath)
    if (!imageFile.isFile || !imageFile.canRead()) {
      return false
    }
    val imageRow = slopeTable.getRow(1)
    val imageCell = imageRow.getCell(0)
    val beforeParagraphs = imageCell.paragraphs
    var beforePicCount = 0
    for (paragraph in beforeParagraphs) {
      beforePicCount += paragraph.runs.sumOf { run -> run.embeddedPictures.size }
    }
    val rowHeightTwip = imageRow.height
    val margin = 20.0
    // The column width is a fixed 9986 twips, which is 499.3 pt less a 20 pt margin, or 479.3 pt.
    // The row height works the same way: 6000 twips is 300 pt, less 20 gives 280 pt.
    val columnWidthEmu = Units.toEMU((9986 / 20.0) - margin)
    val rowHeightEmu = Units.toEMU((rowHeightTwip / 20.0) - margin)
    DocHelper.insertRotatedImage(imageCell, slopeImagePath, columnWidthEmu, rowHeightEmu)
    val afterParagraphs = imageCell.paragraphs
    var afterPicCount = 0
    for (paragraph in afterParagraphs) {
      afterPicCount += paragraph.runs.sumOf { run -> run.embeddedPictures.size }
    }
    // Success is judged by whether the cell gained embedded pictures, not by the insert call
    // itself.
    return afterPicCount > beforePicCount
  }

  /**
   * This returns the largest chapter number before the first dot, so "4.2" counts as 4. An empty
   * map gives 0. A null key or a non-numeric prefix throws.
   */
  private fun findMapMaxKey(tocMap: Map<String?, String>): Int {
    var index = 0
    for (entry in tocMap.entries) {
      val key = entry.key
      val dotPos = if (key!!.contains(".")) key.indexOf(".") else key.length
      val parsedKey = key.substring(0, dotPos).toInt()
      index = max(index, parsedKey)
    }
    return index
  }

}
