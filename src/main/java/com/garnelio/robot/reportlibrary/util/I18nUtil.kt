/*
 * Looks up display text for message keys, drainage-standard dictionary options, dictionary data
 * and defect codes, drawing first on TranslationStore and then on name fields of the model
 * objects. Each lookup uses "en" when the language is null or blank. The dictionary-data and
 * defect-code lookups share one fallback chain: the store entry, then the field chosen by
 * baseLanguage, then the English name, then the default name, and finally the raw value or code.
 * getLocale maps a short language tag to a Locale on its own.
 */
package com.garnelio.robot.reportlibrary.util

import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DictData
import java.util.Locale

/**
 * 国际化工具类
 */
object I18nUtil {
    /**
     * 获取国际化文本
     */
    @JvmStatic
    fun getMessage(key: String?, lang: String?): String? {
        val displayLang = lang?.takeIf { BStringUtils.isNotBlank(it) } ?: "en"
        val text = TranslationStore.message(displayLang, key)
        // When the store yields null, the key itself is returned, so a given key always produces
        // some text.
        return text ?: key
    }

    /**
     * 根据排水标准字典键和选项值，从 report i18n 查询名称
     * 键格式：pipeline.{standardCode}.{dictValue}，未命中时查询 manhole.{standardCode}.{dictValue}
     *
     * @param standardCode 标准字典键
     * @param dictValue    字典项值
     * @param lang         语言
     * @return 名称
     */
    fun getDictOptionName(standardCode: String?, dictValue: String?, lang: String?): String? {
        if (BStringUtils.isBlank(standardCode) || BStringUtils.isBlank(dictValue)) {
            return null
        }

        val displayLang = if (BStringUtils.isNotBlank(lang)) lang!! else "en"
        // For standard S and value V the keys tried are "pipeline.S.V" and then "manhole.S.V";
        // null is returned when neither is found.
        val suffix = standardCode + "." + dictValue

        // 先查询 pipeline
        val pipelineKey = "pipeline.$suffix"
        val result = TranslationStore.message(displayLang, pipelineKey)
        if (result != null) {
            return result
        }

        // pipeline 不存在则查询 manhole
        val manholeKey = "manhole.$suffix"
        return TranslationStore.message(displayLang, manholeKey)
    }

    /**
     * 获取字典数据翻译
     */
    fun getDictDataName(data: DictData?, lang: String?): String {
        if (data == null) {
            return ""
        }

        val displayLang = if (BStringUtils.isNotBlank(lang)) lang!! else "en"
        // The raw display language goes to the store, while the field choice below uses only its
        // base part.
        val dictName = TranslationStore.dictName(displayLang, data.typeCode, data.dictValue)
        if (BStringUtils.isNotBlank(dictName)) {
            return dictName!!
        }

        // "de-DE" and "zh_CN" select deName and zhName; any other base language, such as "pl",
        // falls to dictName.
        val pureLang = baseLanguage(displayLang)
        var name = when (pureLang) {
            "de" -> data.deName
            "en" -> data.enName
            "zh" -> data.zhName
            else -> data.dictName
        }

        // 多语言字段未命中时，依次回退到英文名、默认名称和字典值
        if (BStringUtils.isBlank(name)) {
            name = data.enName // 优先取英文名兜底
        }
        if (BStringUtils.isBlank(name)) {
            name = data.dictName // 再兜底默认名称
        }
        if (BStringUtils.isBlank(name)) {
            name = data.dictValue // 最后迫不得已走 dictValue 兜底
        }
        return name ?: ""
    }

    private fun baseLanguage(lang: String?): String {
        if (lang == null) return "en"

        // 去除首尾空白及控制字符
        val trimmed = lang.trim { it <= ' ' }
        val normalized = trimmed.lowercase(Locale.ROOT)

        // A hyphen takes priority over an underscore as the separator; a separator at index 0 is
        // ignored and the whole lowercased string is returned.
        val pos = normalized.indexOf('-')
        val separatorPos = if (pos < 0) normalized.indexOf('_') else pos

        return if (separatorPos > 0) normalized.substring(0, separatorPos) else normalized
    }

    /**
     * 根据语言标识获取对应的 Locale
     */
    fun getLocale(lang: String?): Locale {
        val l = lang ?: "en"
        // Matching is exact and case-sensitive, so "de-DE" or "DE" map to Locale.ENGLISH like any
        // unknown tag.
        return when (l) {
            "zh" -> Locale.CHINESE
            "en" -> Locale.ENGLISH
            "de" -> Locale.GERMAN
            "pl" -> Locale("pl")
            else -> Locale.ENGLISH
        }
    }

    fun getNameByLocale(defectCode: DefectCode?, lang: String?): String {
        if (defectCode == null) {
            return ""
        }

        val displayLang = lang?.takeIf { BStringUtils.isNotBlank(it) } ?: "en"

        // The key joins standard and uniqueCode with a dot and is looked up through targetMessage
        // rather than message.
        val key = defectCode.standard + "." + defectCode.uniqueCode
        var name = TranslationStore.targetMessage(displayLang, key)

        if (BStringUtils.isNotBlank(name)) {
            return name!!
        }

        val pureLang = baseLanguage(displayLang)
        name = when (pureLang) {
            "de" -> defectCode.deName
            "en" -> defectCode.enName
            "zh" -> defectCode.zhName
            else -> defectCode.name
        }

        // 逐级兜底
        if (BStringUtils.isBlank(name)) {
            name = defectCode.enName // 优先取英文名兜底
        }
        if (BStringUtils.isBlank(name)) {
            name = defectCode.name // 再兜底默认名称
        }
        if (BStringUtils.isBlank(name)) {
            name = defectCode.uniqueCode // 最后迫不得已走 code 兜底
        }

        return name ?: ""
    }


}
