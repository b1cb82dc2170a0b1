/*
 * Turns an optional set of page-group names into six flags. A null set selects every group. The
 * constructor rejects unknown names and rejects an empty set, because then no flag is true.
 */
package com.garnelio.robot.reportlibrary.report

internal class ReportPageSelection(
    includedPages: Set<String>?
) {
    /**
     * In selectReportPages this flag governs the content before the first recognised table.
     */
    val report = includedPages == null || "report" in includedPages
    val contents = includedPages == null || "contents" in includedPages
    val project = includedPages == null || "project" in includedPages
    val overview = includedPages == null || "overview" in includedPages
    val photos = includedPages == null || "photos" in includedPages
    val slope = includedPages == null || "slope" in includedPages

    init {
        if (includedPages != null) {
            val allowed = setOf("report", "contents", "project", "overview", "photos", "slope")
            require(includedPages.all { it in allowed }) { "Unknown PDF page selection" }
        }
        require(report || contents || project || overview || photos || slope) {
            "Select at least one PDF page"
        }
    }
}
