/*
 * Pairs the report's project with the sections it is built from.
 */
package com.garnelio.robot.reportlibrary.simple

import com.garnelio.robot.reportlibrary.model.Project

data class SimpleReportDocumentData(
    val project: Project,
    val sections: List<SimpleReportDocumentSection>,
)
