/*
 * Holds shared report constants and drawing helpers. Page size is A4 in PDF points, and all text
 * goes through one shared Paint. The page-2 helper draws a title at the left margin and wraps its
 * content between the margins.
 */
package com.alratia.robot.utils.pdfUtil

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import com.alratia.robot.base.BaseApplication
import unnamed.DrawTextUtils
import unnamed.TextAlign
import unnamed.VerticalAlign

class ReportUtil {
     companion object{
         // 报告需要用到的常量
         val a4PageWidth  = 595
         /**
          * Together with a4PageWidth 595, this is A4 in points of 1/72 inch, the unit PdfDocument
          * page sizes use.
          */
         val a4PageHeight = 842
         val TitleTextSize = 26.0f
         val ContentTextSize =  16.0f
         val TableLRPadding  =  50.0f
         val TableTBPadding  =  80.0f
         val FontChangeSpace = 10.0f
        // 单例流成员，不要手动初始化
         val paint = Paint().apply {
             // One instance serves every caller, so any change to it carries over; the title and
             // the content below both draw with it.
             color = Color.BLACK
             textSize = ReportUtil.TitleTextSize
             textAlign = Paint.Align.LEFT
         }

        // 1.获取一个A4页面
        fun getDocumentPageWithA4Size(document: PdfDocument,pageNum:Int):PdfDocument.Page{
            // startPage opens the page; the caller must end it with finishPage before starting
            // another.
            val a4PageInfo = PdfDocument.PageInfo.Builder(a4PageWidth, a4PageHeight, pageNum).create()

            return document.startPage(a4PageInfo)
        }

         fun utilForPage2WriteProjectContent(title:String,content:String?,canvas:Canvas?,contentStartX:Float,yStart:Float) : Float {
             // 写标题
             val yStartingPoint =  yStart
             // The title starts at x 50+10 = 60. The content starts at 60 + contentStartX and
             // wraps before 595 - 60 = 535, so contentStartX 100 gives a 375-point column. Null
             // content is drawn as an empty string.
             DrawTextUtils.drawText(
                 canvas,
                 title,
                 xPos = TableLRPadding + FontChangeSpace,
                 yPos = yStartingPoint,
                 align = TextAlign.LEFT,
                 valign = VerticalAlign.TOP,
                 paint
             )

             // 写内容
             var yEndingPoint = DrawTextUtils.drawTextWrappedWithVerticalAlignment(
                 canvas,
                 content ?: "",
                 startX = TableLRPadding + FontChangeSpace + contentStartX,
                 endX = (a4PageWidth - TableLRPadding - FontChangeSpace),
                 yStartingPoint,
                 align = TextAlign.LEFT,
                 valign = VerticalAlign.TOP,
                 fontSpace = FontChangeSpace,
                 paint
             )

             return yEndingPoint
         }

         fun getString(id: Int): String {
             return BaseApplication.context().getString(id)
         }
    }
}
