/*
 * Holds a fixed set of report-standard modules indexed by code, for lookup and for building
 * language-specific tree options. Because the constructor is private, builtIn is the only way to
 * obtain an instance. Labels are not stored but resolved on every treeOptions call: two standards
 * use I18nUtil keys with hardcoded fallbacks, and the simple report uses SimpleReportLabels.
 */
package com.garnelio.robot.reportlibrary.library.factory

import com.garnelio.robot.reportlibrary.library.biz.strategy.EN13508_2FormStrategy
import com.garnelio.robot.reportlibrary.library.biz.strategy.EN13508_2PLFormStrategy
import com.garnelio.robot.reportlibrary.library.biz.strategy.EN13508_2PLServiceStrategy
import com.garnelio.robot.reportlibrary.library.biz.strategy.EN13508_2ServiceStrategy
import com.garnelio.robot.reportlibrary.library.biz.strategy.SimpleReportFormStrategy
import com.garnelio.robot.reportlibrary.library.biz.strategy.SimpleReportServiceStrategy
import com.garnelio.robot.reportlibrary.model.enums.StandardEnum
import com.garnelio.robot.reportlibrary.simple.SimpleReportLabels
import com.garnelio.robot.reportlibrary.util.I18nUtil

/**
 * Centralized registry of report standards.
 */
class StandardReportRegistry private constructor(modules: List<ReportStandardModule>) {

    /**
     * associateBy keeps the last module when two modules share a code, and it keeps list order,
     * which codes and treeOptions then follow.
     */
    private val modulesByCode: Map<String, ReportStandardModule> =
        modules.associateBy { it.code }

    fun codes(): Set<String> = modulesByCode.keys

    /**
     * Each call invokes every module's label function with the given language, so results can
     * differ between languages.
     */
    fun treeOptions(lang: String?): List<ReportStandardTreeOption> =
        modulesByCode.values.map { ReportStandardTreeOption(it.code, it.treeLabel(lang)) }

    fun require(code: String?): ReportStandardModule {
        // Trimming means a code with surrounding spaces matches the registered code, and a null
        // code is looked up as an empty string. The error message shows the trimmed key.
        val key = code?.trim().orEmpty()
        return modulesByCode[key]
            ?: throw IllegalArgumentException("Unsupported report standard: $key")
    }

    companion object {
        // Falls back when no translation exists (lookup returns null or the key itself)
        private fun standardLabel(messageKey: String, fallback: String, lang: String?): String =
            I18nUtil.getMessage(messageKey, lang)
                ?.takeIf { it != messageKey }
                ?: fallback

        /**
         * Each call creates new strategy instances, so every LibraryFade holds its own form and
         * service objects.
         */
        fun builtIn(): StandardReportRegistry = StandardReportRegistry(
            listOf(
                ReportStandardModule(
                    code = StandardEnum.EN13508_2.value,
                    treeLabel = { lang ->
                        standardLabel("pipeline.ABA.EN13508-2", "EN 13508-2:2003+A1:2011", lang)
                    },
                    formBiz = EN13508_2FormStrategy(),
                    service = EN13508_2ServiceStrategy()
                ),
                ReportStandardModule(
                    code = StandardEnum.EN13508_2_pl.value,
                    treeLabel = { lang ->
                        standardLabel("pipeline.ABA.EN13508-2-pl", "PN-EN 13508-2:2003+A1:2011", lang)
                    },
                    formBiz = EN13508_2PLFormStrategy(),
                    service = EN13508_2PLServiceStrategy()
                ),
                ReportStandardModule(
                    code = StandardEnum.SIMPLE_REPORT.value,
                    treeLabel = { lang ->
                        SimpleReportLabels.resolve("simple.standard.name", lang)
                    },
                    formBiz = SimpleReportFormStrategy(),
                    service = SimpleReportServiceStrategy()
                )
            )
        )
    }
}
