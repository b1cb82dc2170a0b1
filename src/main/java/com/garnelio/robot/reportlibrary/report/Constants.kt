/*
 * Names the bookmarks and bookmark tables of the report template. Several of these strings also
 * appear as literals in AndroidTemplateFactory rather than through these constants, so renaming a
 * bookmark in the template means changing both places.
 */
package com.garnelio.robot.reportlibrary.report

object Constants {
    /**
     * Marks the contents table, whose row 1 receives the generated entries with their page fields.
     */
    const val CONTENT_LIST = "CONTENT_LIST"
    const val ESSENTIAL_OVERVIEW: String = "Essential_Overview"
    const val PHOTOGRAPHS_ILLUSTRATION: String = "Photographs_Illustration"
    const val PROJECT_INFORMATION: String = "Project_Information"
    const val CODING_INFORMATION: String = "Coding_Information"
    const val SECTION_INFORMATION: String = "Section_Information"
    const val HEADER_INFORMATION: String = "Header_Information"
    const val PHOTOGRAPHS_PAGE: String = "Photographs_Page"
    const val BOOKMARK_TABLE_INSPECTION_DETAIL_VIEW: String = "TABLE_INSPECTION_DETAIL_VIEW"
    const val BOOKMARK_TABLE_INSPECTION_DETAIL_TREE: String = "TABLE_INSPECTION_DETAIL_TREE"
    const val BOOKMARK_TABLE_INSPECTION_DETAIL_PHOTO: String = "TABLE_INSPECTION_DETAIL_PHOTO"
    const val BOOKMARK_TABLE_INSPECTION_DETAIL_PHOTO_ROW: String = "TABLE_INSPECTION_DETAIL_PHOTO_ROW"
    const val BOOKMARK_TABLE_INSPECTION_DETAIL: String = "TABLE_INSPECTION_DETAIL"
    const val BOOKMARK_TABLE_PARTIAL_ABSTRACT_ROW: String = "TABLE_PARTIAL_ABSTRACT_ROW"
    const val BOOKMARK_TABLE_PARTIAL_ABSTRACT: String = "TABLE_PARTIAL_ABSTRACT"
    const val CUT_SLOPE_IMAGE_TABLE: String = "CUT_SLOPE_IMAGE_TABLE"
}
