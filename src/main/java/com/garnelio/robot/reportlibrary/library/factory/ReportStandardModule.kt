/*
 * Describes one report standard: its code, a language-to-label function and optional handlers. It
 * counts as able to generate reports exactly when a service is present.
 */
package com.garnelio.robot.reportlibrary.library.factory

import com.garnelio.robot.reportlibrary.library.biz.FormBiz
import com.garnelio.robot.reportlibrary.library.biz.IService

data class ReportStandardModule(
    val code: String,
    val treeLabel: (String?) -> String,
    val formBiz: FormBiz<*>? = null,
    val service: IService<*>? = null,
    val supportsReportGeneration: Boolean = service != null
)
