/*
 * Defines the language codes as string constants so that callers share the same spelling for each
 * supported report language.
 */
package com.garnelio.robot.reportlibrary.i18n

/** 语言代码常量。 */
object Langs {
    const val EN = "en"
    const val DE = "de"
    const val PL = "pl"
    const val IT = "it"
    const val RO = "ro"
    const val ZH = "zh"
    const val ZH_TW = "zh-tw"
    const val FR = "fr"
}
