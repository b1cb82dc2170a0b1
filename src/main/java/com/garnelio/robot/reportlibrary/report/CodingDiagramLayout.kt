/*
 * Fixes the top spacing for coding-diagram pictures at 120 twips (6 pt) and centres image
 * paragraphs with that space above and none below.
 */
package com.garnelio.robot.reportlibrary.report

import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFParagraph

const val CODING_DIAGRAM_TOP_SPACING_TWIPS: Int = 120

fun configureReportImageParagraph(paragraph: XWPFParagraph, topSpacingTwips: Int) {
    paragraph.alignment = ParagraphAlignment.CENTER
    paragraph.spacingBefore = topSpacingTwips
    paragraph.spacingAfter = 0
}
