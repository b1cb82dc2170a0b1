/*
 * Builds a multi-page PDF report for one stored project and writes it to a file. createReport
 * loads the project and its sections that have video paths, then passes them to
 * writeSectionDocument. That method first walks the sections to reserve page numbers for the
 * contents entries and the total. Only then does it draw pages in order: title, project info, one
 * contents page per six sections, a further page, and for each section a section page, a detail
 * page, one page per two defects and an optional slope chart. Each page's view is built on the
 * main thread, gets the shared logo in its header, and is drawn onto a PdfDocument page that is
 * finished before the next one is obtained.
 */
package com.alratia.robot.utils.pdfUtil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import androidx.lifecycle.LifecycleOwner
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ProjectDatabase
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.ProjectRepository
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.ContentsData
import com.alratia.robot.ui.fragments.measure.readSlopePoints
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.TimeUtil
import com.alratia.robot.utils.removeUnwant
import com.licheedev.myutils.LogPlus
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ReportTaskHelper {
    /**
     * Repository over the project DAO, set once in init from the application-wide database
     * instance.
     */
    private var dbHelper: ProjectRepository

    init {
        val applicationContext = BaseApplication.context()
        val projectDb = ProjectDatabase.getInstance(applicationContext)
        dbHelper = ProjectRepository(projectDb.projectDao())
    }

    /**
     * 生成项目的PDF报告，返回生成的文件路径列表
     */
    suspend fun createReport(
        pid: Long, path: String, context: Context, viewLifecycleOwner: LifecycleOwner
    ): MutableList<String>? {


        // Returns null when the store has no project for pid. Only sections with a non-empty
        // videoPath are kept, so sections without video get no pages and no contents entries.
        val project = ReportLibraryProjectStore.getProject(pid) ?: return null
        val list = ReportLibraryProjectStore.getSections(project).filter {
            it.videoPath.isNotEmpty()
        }.toMutableList()
        val totalPageList = mutableListOf<String>()
        val sectionPath = writeSectionDocument(path, project, list, context, viewLifecycleOwner)
        totalPageList.add(sectionPath)

        // The list holds exactly one path, that of the single PDF written below; drawing or write
        // errors propagate to the caller instead.
        return totalPageList


    }


    /**
     * Draws every page into one PdfDocument and writes it to a file. The page numbers it prints
     * rely on the reservation loop and the drawing loop stepping through pages in the same way,
     * and the two try blocks below make sure the document is closed on every exit.
     */
    private suspend fun writeSectionDocument(
        path: String,
        project: Project,
        list: MutableList<Section>,
        context: Context,
        owner: LifecycleOwner
    ): String {
        val document = PdfDocument()
        val pageSize = 6
        // Six sections per contents page: 13 sections give chunks of 6, 6 and 1, so there are
        // three contents pages.
        val sectionCommons = list.chunked(pageSize)
        val totalSectionPageCount = sectionCommons.size
        lateinit var pdfFile: File
        // Pages 1 and 2, the contents pages and the page after them come first, so i starts at 3 +
        // contents count. With three contents pages i is 6 and the first section page is 7.
        var i = 3 + totalSectionPageCount
        //给传入的特定数据集提前分配好目录页的页码数据
        val contentsList = mutableListOf<ContentsData>()
        // This loop reserves two pages per section, a third when a slope page will be drawn, plus
        // one per pair of defects, before any page is drawn. A section with 3 defects and a slope
        // page on the first pass gets section page 6, defect page 7
        // and speed page 8 + 2 = 10, and i moves to 10.
        list.forEachIndexed { index, section ->
            val sectionPageNo = i + 1
            val defectPageNo = i + 2
            val speedPageNo = i + 3
            val totalDefectPageCount = section.defectList.chunked(2).size
            // This test must give the same answer as the one in the drawing loop, or the printed
            // total and the contents page numbers drift from the real pages.
            val hasSlopePage = HmiSharePreferenceUtils.getSlopeIncludeInReport() &&
                section.videoPath.firstOrNull()?.let {
                    HmiUipAppConstants.dbHelper.readSlopePoints(it)
                } != null
            contentsList.add(
                ContentsData(
                    index + 3,
                    section.sectionName.get() ?: "",
                    sectionPageNo,
                    sectionPageNo,
                    defectPageNo,
                    speedPageNo + totalDefectPageCount
                )
            )
            i += 2 + (if (hasSlopePage) 1 else 0) + totalDefectPageCount

        }

        val logePath = HmiSharePreferenceUtils.getLogePath()
        // The logo is decoded once and shared by every page. It is recycled after the last
        // page is drawn, or when drawing fails, so the recycle must stay after the section loop.
        val mHmiLogo: Bitmap? = if (File(logePath).exists()) {
            // decodeFile can still return null for a file it cannot read; every header image then
            // stays cleared.
            BitmapFactory.decodeFile(logePath)
        } else {
            null
        }

        // The total is stored on the project before drawing so the page utilities can print it. It
        // counts a slope page only for sections that will draw one.
        val reportPageNumer = i
        project.pageCount = reportPageNumer
        LogPlus.e("总页数=${reportPageNumer},,当前数据==>${project},,,,${list.size}")

        // Any failure while drawing recycles the logo and closes the document before rethrowing,
        // so no PDF file is written.
        try {
        // 1. 构建第一页
        val pageWidth = 2 * ReportUtil.a4PageWidth
        // Pages are twice A4 in ReportUtil's units, which is why the slope page takes
        // (a4PageWidth, a4PageHeight) as the page centre.
        val pageHeight = 2 * ReportUtil.a4PageHeight
        val page = obtainPage(document, 1, pageWidth, pageHeight)
        // Views are inflated and filled on the main thread; only the draw onto the PDF canvas runs
        // back on the caller's dispatcher.
        val binding1 = withContext(Dispatchers.Main) {
            val binding1 = ReportPage1Util.drawReportPage1Title(project, context, owner)
            // Clearing the image first means a missing logo leaves the header empty rather than
            // showing the layout's own drawable.
            binding1.ivLogo.setImageResource(0)
            if (mHmiLogo != null) {
                binding1.ivLogo.setImageBitmap(mHmiLogo)

            }
            binding1

        }
        binding1.root.draw(page.canvas)
        //5. 页面结束
        document.finishPage(page)

        // 1. 构建第二页
        val page2 = obtainPage(document, 2, pageWidth, pageHeight)
        val binding2 = withContext(Dispatchers.Main) {
            val binding2 = ReportPage2Util.drawReportPage2ProjectInfo(project, context, owner)
            binding2.ivHeaderLogo.setImageResource(0)

            if (mHmiLogo != null) {
                binding2.ivHeaderLogo.setImageBitmap(mHmiLogo)

            }
            binding2

        }
        binding2.root.draw(page2.canvas)
        //5. 页面结束
        document.finishPage(page2)

        // 1. 构建第三页（目录）
        val contentPageSize = 6 * 1
        // contentsList has one entry per reported section, so chunking it by six gives as many
        // chunks as sectionCommons, and childContents[index] is always in range.
        val childContents = contentsList.chunked(contentPageSize)

        // Every contents page is obtained with the number 3; the chunk index and chunk count
        // passed to the drawing utility are what tell the pages apart.
        sectionCommons.forEachIndexed { index, _ ->
            val page3 = obtainPage(document, 3, pageWidth, pageHeight)

            val binding3 = withContext(Dispatchers.Main) {
                val binding3 = ReportPage3Util.drawReportPage3ProjectInfo(
                    project,
                    context,
                    owner,
                    childContents[index],
                    index,
                    sectionCommons.size
                )
                binding3.ivHeaderLogo.setImageResource(0)
                if (mHmiLogo != null) {
                    binding3.ivHeaderLogo.setImageBitmap(mHmiLogo)

                }
                binding3

            }
            binding3.root.draw(page3.canvas)
            //5. 页面结束
            document.finishPage(page3)
        }


        // 1. 构建第四页
        val page4 = obtainPage(document, 5, pageWidth, pageHeight)
        val binding4 = withContext(Dispatchers.Main) {
            // The utility is given sectionCommons.size + 3, the number after the last contents
            // page; with two contents pages that is 5.
            val binding4 = ReportPage4Util.drawReportPage4ProjectInfo(
                project, context, sectionCommons.size + 3, owner
            )
            binding4.ivHeaderLogo.setImageResource(0)
            if (mHmiLogo != null) {
                binding4.ivHeaderLogo.setImageBitmap(mHmiLogo)

            }
            binding4

        }
        binding4.root.draw(page4.canvas)
        //5. 页面结束
        document.finishPage(page4)

        // 管道页从目录页之后依次编号
        var pageIndex = sectionCommons.size + 3
        // pageIndex is advanced before each obtainPage. With two contents pages the first section
        // page is 6, its detail page 7, and its defect pages start at 8.
        list.forEachIndexed { index, section ->
            pageIndex++
            val page5 = obtainPage(document, pageIndex, pageWidth, pageHeight)
            val binding5 = withContext(Dispatchers.Main) {
                val binding5 = ReportPage5Util.drawReportPage5ProjectInfo(
                    project, section, context, owner, index + 3, pageIndex
                )
                binding5.ivHeaderLogo.setImageResource(0)

                if (mHmiLogo != null) {
                    binding5.ivHeaderLogo.setImageBitmap(mHmiLogo)

                }
                binding5

            }
            binding5.root.draw(page5.canvas)
            //5. 页面结束
            document.finishPage(page5)

            // 1. 构建每个管道的详情
            pageIndex++
            val page6 = obtainPage(document, pageIndex, pageWidth, pageHeight)
            val binding6 = withContext(Dispatchers.Main) {
                val binding6 = ReportPage6Util.drawReportPage6ProjectInfo(
                    project, section, context, pageIndex, owner
                )
                binding6.ivHeaderLogo.setImageResource(0)

                if (mHmiLogo != null) {
                    binding6.ivHeaderLogo.setImageBitmap(mHmiLogo)

                }
                binding6

            }
            binding6.root.draw(page6.canvas)
            //5. 页面结束
            document.finishPage(page6)

            // 1. 构建每个管道的缺陷详情，每页两个缺陷
            section.defectList.chunked(2)
                .forEachIndexed { childIndex, list ->
                    pageIndex++
                    val page7 = obtainPage(document, pageIndex, pageWidth, pageHeight)

                    // The first section passes -1 here for all its defect pages; later sections
                    // pass childIndex + 3, so 3, 4 and so on.
                    val binding7 = withContext(Dispatchers.Main) {
                        val binding7 = ReportPage7Util.drawReportPage7ProjectInfo(
                            project,
                            section,
                            context, owner,
                            if (index == 0) {
                                -1
                            } else childIndex + 3, pageIndex, list.toMutableList()
                        )
                        binding7.ivHeaderLogo.setImageResource(0)

                        if (mHmiLogo != null) {
                            binding7.ivHeaderLogo.setImageBitmap(mHmiLogo)

                        }
                        binding7
                    }
                    // Suspends for 20 ms after the view is built and before it is drawn; a
                    // cancelled coroutine also stops at this point.
                    delay(20)

                    binding7.root.draw(page7.canvas)
                    //5. 页面结束
                    document.finishPage(page7)

                }

            // 1. 构建笛卡尔坐标绘图
            val slopeDbHelper = HmiUipAppConstants.dbHelper
            val slopeVideoPath = if (HmiSharePreferenceUtils.getSlopeIncludeInReport()) {
                section.videoPath.firstOrNull()
            } else {
                null
            }
            val chartPageInfo = if (slopeVideoPath != null) {
                slopeDbHelper.readSlopePoints(slopeVideoPath)
            } else {
                null
            }
            LogPlus.e("读到了Slope=$chartPageInfo")
            // pageIndex advances only when slope points were read, matching the reservation made
            // before drawing.
            chartPageInfo?.let { resultPoints ->
                pageIndex++

                val chartPageBinding = withContext(Dispatchers.Main) {
                    val viewBinding = ReportPageSlopeUtil.drawReportPageSlopeInfo(
                        project, resultPoints, context, pageIndex, owner
                    )
                    val slope = viewBinding.pipelineView
                    // Chart options are copied from preferences onto the view before layout. A
                    // tolerance offset that does not parse as a float leaves the view's own
                    // toleranceMm.
                    slope.showAngleLine = HmiSharePreferenceUtils.getSlopeShowCurve()
                    slope.showTolerance = HmiSharePreferenceUtils.getSlopeShowTolerance()
                    slope.showGrid = HmiSharePreferenceUtils.getSlopeShowGrid()
                    slope.showSlopePercent = HmiSharePreferenceUtils.getSlopeShowPercent()
                    slope.showSectionHeight = HmiSharePreferenceUtils.getSlopeShowHeight()
                    slope.section = section
                    (HmiSharePreferenceUtils.getSlopeToleranceOffset().toFloatOrNull())?.let { it1 ->
                        slope.toleranceMm = it1
                    }

                    // The width and height read below are the ones the view has after this call.
                    ReportPageSlopeUtil.layoutSlopeReportImage(slope)
                    viewBinding
                }
                val page8 = obtainPage(document, pageIndex, pageWidth, pageHeight)
                val page8Canvas = page8.canvas
                val pipelineView = chartPageBinding.pipelineView
                // After the 90° turn the view's height spans the page width. A 1000×500 view on a
                // 1200×1700 page gives min((1200 − 100)/500, (1700 − 100)/1000) = min(2.2, 1.6) =
                // 1.6.
                val viewWidth = pipelineView.width.toFloat()
                val viewHeight = pipelineView.height.toFloat()
                // Margin in page units taken off each page dimension, so 50 is left on each side.
                val contentLit = 100
                // 视图旋转90度后铺满页面，宽高互换后计算缩放
                val scale = Math.min(
                    (ReportUtil.a4PageWidth * 2f - contentLit) / viewHeight,
                    (ReportUtil.a4PageHeight * 2f - contentLit) / viewWidth
                )
                val centerX = ReportUtil.a4PageWidth.toFloat()
                val centerY = ReportUtil.a4PageHeight.toFloat()

                withContext(Dispatchers.Main) {
                    // 1. 移动坐标系原点到 PDF 页面中间
                    // 2. 对 View 进行旋转
                    // 3. 平移坐标系，使 View 的中心落在页面中间
                    val saveCount = page8Canvas.save()
                    page8Canvas.translate(centerX, centerY)
                    try {
                        page8Canvas.rotate(90F)
                        page8Canvas.scale(scale, scale)
                        page8Canvas.translate(
                            -viewWidth / 2f,
                            -viewHeight / 2f
                        )

                        pipelineView.draw(page8Canvas)
                    } finally {
                        // Restoring in finally returns the canvas to its saved state even if the
                        // view's draw throws.
                        page8Canvas.restoreToCount(saveCount)
                    }
                }

                //5. 页面结束
                document.finishPage(page8)
            }
        }
        } catch (e: Throwable) {
            mHmiLogo?.recycle()
            document.close()
            // Rethrowing hands the original error, including coroutine cancellation, back to the
            // caller.
            throw e
        }
        //写入文件操作
        mHmiLogo?.recycle()
        // The logo is recycled only here, after every page is drawn. The project name with
        // unwanted characters removed, or "Report" when it is null or blank, appears twice in the
        // file name, followed by TimeUtil.getTimeNum().
        val name = (project.projectName.get() ?: "").removeUnwant().ifBlank {
            "Report"
        }
        val pdfPath = File(
            path, "${name}_${name}_${TimeUtil.getTimeNum()}.pdf"
        )
        pdfFile = pdfPath
        // The mkdirs result is ignored; a directory that still does not exist shows up as the
        // FileOutputStream failure handled below.
        pdfFile.parentFile?.mkdirs()

        // A write failure is printed, the partial file removed and the error passed on. The
        // document is closed in every case.
        try {
            FileOutputStream(pdfFile).use { fos -> document.writeTo(fos) }
        } catch (e: Exception) {
            e.printStackTrace()
            pdfFile.delete()
            throw e
        } finally {
            // close the document
            document.close()
        }
        // Reached only after the write succeeded and the document was closed.
        return pdfFile.absolutePath
    }


}
