/*
 * Starts a PdfDocument page of caller-chosen size; the caller must finish it.
 */
@file:JvmName("ReportUtilKt")

package com.alratia.robot.utils.pdfUtil

import android.graphics.pdf.PdfDocument

 fun obtainPage(document: PdfDocument, pageNum: Int, width: Int, height: Int)=  document.startPage( PdfDocument.PageInfo.Builder(width,height, pageNum).create())
