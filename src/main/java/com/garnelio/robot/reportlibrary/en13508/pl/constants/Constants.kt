/*
 * Groups string keys as compile-time constants, so callers get the values inlined and must be
 * rebuilt when one changes. The first seven values use mixed-case words joined by underscores, and
 * each BOOKMARK_ constant's value leaves out the BOOKMARK_ prefix of its name.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.constants

object Constants {
    const val PROJECT_INFORMATION: String = "Project_Information"
    const val ESSENTIAL_OVERVIEW: String = "Essential_Overview"
    const val CODING_INFORMATION: String = "Coding_Information"
    const val HEADER_INFORMATION: String = "Header_Information"
    const val SECTION_INFORMATION: String = "Section_Information"
    const val PHOTOGRAPHS_PAGE: String = "Photographs_Page"
    const val PHOTOGRAPHS_ILLUSTRATION: String = "Photographs_Illustration"

    const val CUT_SLOPE_IMAGE_TABLE: String = "CUT_SLOPE_IMAGE_TABLE" //照片缩略图表格
    const val CONTENT_LIST: String = "CONTENT_LIST" //内容列表

    /**
     * Code that compares text sees TABLE_PARTIAL_ABSTRACT, the value, not the constant's name.
     */
    const val BOOKMARK_TABLE_PARTIAL_ABSTRACT: String = "TABLE_PARTIAL_ABSTRACT" //节后摘要table
    const val BOOKMARK_TABLE_PARTIAL_ABSTRACT_ROW: String = "TABLE_PARTIAL_ABSTRACT_ROW" //节后摘要table行


    const val BOOKMARK_TABLE_INSPECTION_DETAIL: String = "TABLE_INSPECTION_DETAIL" //检测明细图片table开始
    const val BOOKMARK_TABLE_INSPECTION_DETAIL_TREE: String = "TABLE_INSPECTION_DETAIL_TREE" //树图局部放大
    const val BOOKMARK_TABLE_INSPECTION_DETAIL_PHOTO: String = "TABLE_INSPECTION_DETAIL_PHOTO" //检测明细图片table
    const val BOOKMARK_TABLE_INSPECTION_DETAIL_PHOTO_ROW: String =
        "TABLE_INSPECTION_DETAIL_PHOTO_ROW" //检测明细图片table行
    const val BOOKMARK_TABLE_INSPECTION_DETAIL_VIEW: String = "TABLE_INSPECTION_DETAIL_VIEW" //检测明细图片结尾

}
