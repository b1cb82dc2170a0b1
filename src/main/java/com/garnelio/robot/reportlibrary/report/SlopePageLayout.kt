/*
 * Deletes slope tables from a POI Word document, together with the paragraph just before each one
 * when that paragraph holds only a page break. One path scans the raw body for tables whose XML
 * still contains the marker text. The other removes one given table from the body element list.
 * Each path has its own page-break test for the neighbouring paragraph.
 */
package com.garnelio.robot.reportlibrary.report

import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType
import org.w3c.dom.Node

private const val UNRESOLVED_SLOPE_MARKER = "SLOPE_MEASURMENT"

internal fun removeUnresolvedSlopePages(document: XWPFDocument) {
    val body = document.document.body

    (body.tblList.size - 1 downTo 0).forEach { index ->
        val table = body.tblList[index]

        if (!table.xmlText().contains(UNRESOLVED_SLOPE_MARKER)) {
            return@forEach
        }

        // Taken before removal, while the table node is still linked to its siblings.
        val previousBodyNode = table.domNode.previousElementSibling()
        body.removeTbl(index)

        val previousParagraphIndex = if (previousBodyNode?.localName == "p") {
            // Matched by node identity, giving -1 if no paragraph in pList wraps that node.
            body.pList.indexOfFirst { paragraph ->
                paragraph.domNode.isSameNode(previousBodyNode)
            }
        } else {
            -1
        }

        if (previousParagraphIndex >= 0) {
            val previousParagraph = body.pList[previousParagraphIndex]

            if (previousParagraph.isStandalonePageBreak()) {
                body.removeP(previousParagraphIndex)
            }
        }
    }
}

private fun Node.previousElementSibling(): Node? {
    var sibling = previousSibling
    while (sibling != null && sibling.nodeType != Node.ELEMENT_NODE) {
        sibling = sibling.previousSibling
    }
    return sibling
}

private fun CTP.isStandalonePageBreak(): Boolean {
    val runs = rList
    // True only when some run has a page break and every text element in every run is blank.
    if (runs.any { run -> run.brList.any { br -> br.type == STBrType.PAGE } }) {
        return runs.all { run ->
            run.tList.all { text -> text.stringValue.isBlank() }
        }
    }

    return false
}

internal fun removeSlopePage(
    document: XWPFDocument,
    slopeTable: XWPFTable,
) {
    val index = document.bodyElements.indexOf(slopeTable)
    if (index < 0) {
        return
    }

    document.removeBodyElement(index)

    // After removal, the element that stood before the table is at index - 1; when the table was
    // first, getOrNull gives null.
    val previousElement = document.bodyElements.getOrNull(index - 1)
    if (
        previousElement is XWPFParagraph &&
        previousElement.isStandalonePageBreak()
    ) {
        document.removeBodyElement(index - 1)
    }
}

private fun XWPFParagraph.isStandalonePageBreak(): Boolean {
    if (text.isNotBlank()) {
        return false
    }

    // Any exception while reading the runs counts as not a page break.
    return runCatching {
        runs.any { run ->
            run.ctr.brList.any { br -> br.type == STBrType.PAGE }
        }
    }.getOrDefault(false)
}
