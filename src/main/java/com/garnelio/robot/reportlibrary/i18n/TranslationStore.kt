/*
 * Turns translation spreadsheets into per-language lookup maps for report text. The first call for
 * a language reads the built-in workbook, or a base-language or English fallback, and merges an
 * external override workbook from the configured directory over it. From those rows it builds two
 * maps: a merged one that falls back to English, and a target-only one that holds real
 * translations. Both maps are cached under the language code as passed, and configure empties the
 * caches. Every public lookup goes through load, so later calls are plain map reads.
 */
package com.garnelio.robot.reportlibrary.i18n

import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * 报告多国语言数据层 —— 翻译表(xlsx)的读取、解析、合并。
 *
 * 按目标语言懒加载、有锁缓存。查找方法都先 [load] 一次(从 xlsx 构建两张 Map,之后零 IO、纯 map[key]):
 *  - [dictName] / [defectName] / [formLabel]:目标语言表查找
 *  - [targetMessage]:key → 目标语言真翻译
 *  - [message]:i18n key → 合并后文案,找不到返回 null
 *  - [labelReplacements]:`${label.<字段名>}` 报告标签占位替换表
 *  - [sectionTitle]:章节标题
 *
 * xlsx 列:**第 1 列(i18n key)用于匹配查找,第 2 列(英文)作兜底,第 3 列(目标语言)是真正翻译内容**;
 * 目标值为空时回退第 2 列(英文)。解析只取第 1~3 列,多余列忽略;首列为空、以 `#` 开头或为表头的行跳过。
 *
 * 行来源:
 *  1. 内置 `i18n/report_<lang>.xlsx`;没有则取基底语言的内置表,再没有且非 en 时取内置英文表
 *  2. 外置目录里的 `report_<lang>.xlsx`:同名 key 的非空字段覆盖内置,空字段保留内置值
 */
object TranslationStore {

    /**
     * Key prefix for form field names; the form lookup and replacement methods read keys such as
     * "form.district".
     */
    private const val FORM_PREFIX = "form."      // 表单字段名键前缀,键"form.<field>",与 label. 不同
    /**
     * Template for built-in resource paths: builtinRows swaps its "en" for the requested code, so
     * "de" becomes "i18n/report_de.xlsx".
     */
    private const val BUILTIN_EN = "i18n/report_en.xlsx" // 内置英文表的 classpath 资源路径

    // 内置语言清单
    private val BUILTIN_LANGS = listOf("en", "de", "fr", "pl", "it", "ro")

    // 外置目录中的翻译文件名:report_<lang>.xlsx
    private val EXTERNAL_FILE = Regex("report_([A-Za-z0-9-]+)\\.xlsx", RegexOption.IGNORE_CASE)

    // 外置覆盖目录;null = 纯内置兜底
    @Volatile private var dir: File? = null

    // ======= 表相关 =======
    private const val LABEL_PREFIX = "label."    // 报告标签占位符 key 前缀,与 form. 区分
    /**
     * Compared ignoring case against the trimmed first cell, so a header row in any letter case is
     * dropped.
     */
    private const val HEADER_KEY = "translation key"  // 表头首列文字(跳过)

    // xlsx 一行:key / 英文 / 目标语言
    private data class RowData(val key: String, val english: String?, val target: String?)
    /**
     * Timing log for cache waits, map builds and workbook parses.
     */
    private val performanceLog: Logger = LoggerFactory.getLogger("ReportPerf")
    // 合并好的最终 map(按语言);configure 时清空
    private val mergedCache = ConcurrentHashMap<String, Map<String, String>>()
    // 只放目标语言真翻译(en 时为英文值)。
    private val targetCache = ConcurrentHashMap<String, Map<String, String>>()

    /**
     * Swapping the directory clears both caches, so the next lookup for each language re-reads and
     * re-merges its rows.
     */
    @JvmStatic
    fun configure(directory: File?) {
        /**
         * A path that is not an existing directory counts as null, which leaves only the built-in
         * tables in use.
         */
        dir = directory?.takeIf { it.isDirectory }
        mergedCache.clear()
        targetCache.clear()
    }

    /**
     * Warms the cache so the first real lookup for this language does not pay the workbook parse.
     */
    @JvmStatic
    fun preload(lang: String) {
        load(lang)
    }

    /** [报告标签占位]替换表:`${label.district}` → 选用语言文案,键是`${label.<字段名>}`。 */
    @JvmStatic
    fun labelReplacements(lang: String): Map<String, String> {
        // The merged map is used here, so a label whose target cell is empty still gets its
        // English text.
        val map = load(lang).first
        val out = LinkedHashMap<String, String>(map.size)
        for ((k, v) in map) {
            // For example, key "label.district" becomes the placeholder "${label.district}" with
            // that key's merged text.
            if (k.startsWith(LABEL_PREFIX)) out["\${$k}"] = v
        }
        return out
    }

    /** [表单字段名替换表]:`${form.<fieldName>}` → 选用语言文案。 */
    @JvmStatic
    fun formReplacements(lang: String): Map<String, String> {
        // Like labelReplacements, but it picks "form." keys and also reads the merged map, which
        // falls back to English.
        val map = load(lang).first
        val out = LinkedHashMap<String, String>()
        for ((k, v) in map) {
            // key 保留表中原大小写
            if (k.startsWith(FORM_PREFIX)) out["\${$k}"] = v
        }
        return out
    }

    /** 第 no 章标题;key `docx.section<no>`,缺失返回 ""。 */
    @JvmStatic
    fun sectionTitle(lang: String, no: Int): String =
        load(lang).first["docx.section$no"].orEmpty()

    /**
     * 字典值 → [选用语言]译名:key = `dict.<typeCode>.<value>`,只取目标语言翻译;
     * 缺失返回 null。
     */
    @JvmStatic
    fun dictName(lang: String, typeCode: String?, value: String?): String? {
        if (typeCode.isNullOrBlank() || value.isNullOrBlank()) return null
        // The target map is used, so a row with only English text yields null here for non-English
        // languages. The key "dict.color.1" comes from typeCode "color" and value "1".
        return load(lang).second["dict.$typeCode.$value"]
    }

    /** 缺陷名按 [选用语言] 译名:key = `defect.<uniqueCode>` → 第 3 列译名;缺失返回 null。 */
    @JvmStatic
    fun defectName(lang: String, uniqueCode: String?): String? {
        if (uniqueCode.isNullOrBlank()) return null
        return load(lang).second["defect.$uniqueCode"]
    }

    /**
     * 表单字段按 [选用语言] 译名:key = `form.<字段名>`(与 [formReplacements] 同 key)→ 第 3 列(目标语言翻译)。
     * 缺失返回 null。
     */
    @JvmStatic
    fun formLabel(lang: String, field: String?): String? {
        if (field.isNullOrBlank()) return null
        return load(lang).second["form.$field"]
    }

    /**
     * 取 i18n key 在目标语言下的文案(无译文时为英文);key 或 lang 缺失、结果为空时返回 null。
     */
    @JvmStatic
    fun message(lang: String?, key: String?): String? {
        if (key.isNullOrBlank() || lang == null) return null
        // The merged map can hold "" when both text cells were empty, and such values are returned
        // as null.
        return load(lang).first[key]?.takeIf { it.isNotBlank() }
    }

    /** 取 key 的目标语言真翻译;无翻译返回 null。 */
    @JvmStatic
    fun targetMessage(lang: String, key: String?): String? {
        if (key.isNullOrBlank()) return null
        // For "en" the target map holds the English column, so this returns English text rather
        // than null.
        return load(lang).second[key]?.takeIf { it.isNotBlank() }
    }

    /**
     * 可用语言:内置语言 + 外置目录里 `report_<lang>.xlsx` 对应的语言(小写)。
     */
    @JvmStatic
    fun availableLanguages(): List<String> {
        // Built-in codes come first and duplicates collapse, so "report_DE.xlsx" adds nothing
        // because "de" is already listed.
        val out = LinkedHashSet<String>(BUILTIN_LANGS)
        dir?.listFiles()?.forEach { f ->
            EXTERNAL_FILE.matchEntire(f.name)?.let { out += it.groupValues[1].lowercase() }
        }
        return out.toList()
    }

    /**"这个语言在内置语言清单里吗"(大小写/下划线不敏感)。 */
    @JvmStatic
    fun isBuiltInLanguage(lang: String): Boolean {
        // For example, " De " normalizes to "de", which is built in.
        return lang.trim().replace('_', '-').lowercase() in BUILTIN_LANGS
    }

    /** 取语言展示名:目标语言表中的 `lang.name`,缺失返回 null。 */
    @JvmStatic
    fun languageDisplayName(lang: String): String? = load(lang).second["lang.name"]

    /** 语言展示名:先查默认名表,再用 Locale 自身语言的名称(首字母大写),都不行返回原值。 */
    @JvmStatic
    fun languageDisplayNameOrDefault(lang: String): String {
        val clean = lang.trim().replace('_', '-')
        // Keys of DEFAULT_NAMES are lowercase with hyphens, so "ZH_TW" is cleaned to "zh-tw" and
        // matches.
        return DEFAULT_NAMES[clean.lowercase()] ?: run {
            val loc = Locale.forLanguageTag(clean)
            val name = loc.getDisplayName(loc).takeIf {
                // A display name that only echoes the code, or a locale with no language part, is
                // rejected, and the raw input is returned.
                it.isNotBlank() && !it.equals(clean, ignoreCase = true) && loc.language.isNotBlank()
            } ?: return lang
            // Java names some languages in lowercase, for example "español" for "es", so the first
            // letter is capitalized.
            name.replaceFirstChar { c -> c.uppercase(Locale.ROOT) }
        }
    }
    /**
     * Fixed native names checked before Locale; they also cover codes such as "zh-tw" that are not
     * in BUILTIN_LANGS.
     */
    private val DEFAULT_NAMES = mapOf(
        "en" to "English",
        "de" to "Deutsch",
        "pl" to "Polski",
        "it" to "Italiano",
        "ro" to "Română",
        "zh" to "简体中文",
        "zh-tw" to "繁體中文",
        "fr" to "Français",
    )

    /** 读取 [lang] 的 (合并 map, 目标语言 map),带缓存。 */
    private fun load(lang: String): Pair<Map<String, String>, Map<String, String>> {
        // Taken before the lock so the log can report how long this thread waited for another
        // build.
        val waitStart = System.nanoTime()
        // Lock-free fast path. targetCache is written before mergedCache, so a reader that sees
        // the merged map also sees the target map.
        mergedCache[lang]?.let {
            return it to (targetCache[lang] ?: emptyMap())
        }
        // Builds run under one lock on the object, so one language is built at a time. The second
        // cache check lets threads that waited reuse what the lock holder built.
        synchronized(this) {
            val lockedAt = System.nanoTime()
            mergedCache[lang]?.let {
                performanceLog.info(
                    "translation cache after wait lang={} waitMs={} thread={}",
                    lang,
                    nanosToMillis(lockedAt - waitStart),
                    Thread.currentThread().name
                )
                return it to (targetCache[lang] ?: emptyMap())
            }
            val buildStart = System.nanoTime()
            val label = LinkedHashMap<String, String>()
            val target = LinkedHashMap<String, String>()
            // Later rows with the same key overwrite earlier ones, so readRows' order settles
            // duplicates.
            for (row in readRows(lang)) {
                val en = row.english.orEmpty()
                val tg = row.target
                // Target text wins when it is not blank. Otherwise English is used, which is ""
                // when the English cell is missing too.
                label[row.key] = if (tg.isNullOrBlank()) en else tg
                // Only the exact code "en" fills the target map from the English column; "EN" or
                // "en-US" use the third column.
                if (lang == "en") {
                    if (en.isNotBlank()) target[row.key] = en
                } else {
                    if (!tg.isNullOrBlank()) target[row.key] = tg
                }
            }
            targetCache[lang] = target
            mergedCache[lang] = label
            performanceLog.info(
                "translation load end lang={} waitMs={} buildMs={} rows={} thread={}",
                lang,
                nanosToMillis(lockedAt - waitStart),
                nanosToMillis(System.nanoTime() - buildStart),
                label.size,
                Thread.currentThread().name
            )
            return label to target
        }
    }

    /**
     * Returns null when the resource is missing. The stream is closed after parsing.
     */
    private fun builtinRows(lang: String): List<RowData>? {
        val loader = javaClass.classLoader ?: return null
        return loader.getResourceAsStream(BUILTIN_EN.replace("en", lang))?.use { parse(it) }
    }

    /** `"pt-BR"`/`"zh_CN"` → 基底码 `"pt"`/`"zh"`(小写)。 */
    private fun baseLanguage(lang: String): String =
        lang.substringBefore('-').substringBefore('_').lowercase()

    /**
     * 合并一种语言的全部行:
     *  1. 内置 `i18n/report_<lang>.xlsx`;无则取基底码的内置表(`pt-BR` → `report_pt.xlsx`),
     *     再无且非 en 时取 `report_en.xlsx`,都没有则为空。
     *  2. 外置目录有 `report_<lang>.xlsx` 时,同 key 的非空字段覆盖内置,新 key 追加。
     */
    private fun readRows(lang: String): List<RowData> {
        // Fallback chain: "pt-BR" tries report_pt-BR, then report_pt, then report_en. For "en"
        // itself there is no fallback, and an empty list results.
        val builtins: List<RowData> = builtinRows(lang)
            ?: run {
                val base = baseLanguage(lang)
                // 先精确码,再基底码,最后英文
                (if (base != lang) builtinRows(base) else null)
                    ?: (if (lang != "en") builtinRows("en") else null)
                    ?: emptyList()
            }
        // With no override directory the built-in rows are final.
        val directory = dir ?: return builtins
        // The override file is matched on the code as passed (ignoring case when no exact name
        // exists), never the base code. So "pt-BR" only picks up report_pt-BR.xlsx.
        val overrideFile = File(directory, "report_${lang}.xlsx").takeIf { it.isFile }
            ?: directory.listFiles()?.firstOrNull { f ->
                f.isFile && EXTERNAL_FILE.matchEntire(f.name)?.groupValues?.get(1).equals(lang, ignoreCase = true)
            }
            ?: return builtins

        // The matched override workbook is parsed the same way as the built-in one.
        val overrides = FileInputStream(overrideFile).use { parse(it) }
        // A LinkedHashMap keeps the built-in row order and appends keys that appear only in the
        // override file.
        val map = LinkedHashMap<String, RowData>(builtins.size + overrides.size)
        for (b in builtins) {
            map[b.key] = b
        }
        for (o in overrides) {
            // 同键:外置的非空字段覆盖,空字段保留内置值
            val existing = map[o.key]
            // For example, built-in ("k","Yes","Ja") merged with override ("k","","Jawohl") gives
            // ("k","Yes","Jawohl").
            map[o.key] = if (existing == null) o else {
                RowData(
                    o.key,
                    o.english?.takeIf { it.isNotBlank() } ?: existing.english,
                    o.target?.takeIf { it.isNotBlank() } ?: existing.target
                )
            }
        }
        return map.values.toList()
    }

    private fun parse(input: InputStream): List<RowData> {
        val start = System.nanoTime()
        val out = ArrayList<RowData>()
        // Only the first sheet is read. When there is none, the function returns an empty list
        // before the timing log.
        XSSFWorkbook(input).use { wb ->
            val sheet = wb.getSheetAt(0) ?: return emptyList()
            val fmt = DataFormatter()
            // Rows whose first cell is absent are skipped through the null from cell.
            for (row in sheet) {
                val key = cell(row, 0, fmt)?.trim() ?: continue
                if (key.isEmpty() || key.startsWith("#") || key.equals(HEADER_KEY, ignoreCase = true)) continue
                // Columns past the third are ignored, and empty text cells become null.
                out.add(RowData(key, cell(row, 1, fmt), cell(row, 2, fmt)))
            }
        }
        performanceLog.info(
            "translation xlsx parsed elapsedMs={} rows={} thread={}",
            nanosToMillis(System.nanoTime() - start),
            out.size,
            Thread.currentThread().name
        )
        return out
    }

    /**
     * Integer division truncates, so 1,999,999 ns logs as 1 ms.
     */
    private fun nanosToMillis(nanos: Long): Long = nanos / 1_000_000L

    /**
     * DataFormatter returns cell text as it is displayed, so numeric codes come back as strings.
     * An empty result becomes null so the merge treats the cell as missing.
     */
    private fun cell(row: Row, index: Int, fmt: DataFormatter): String? {
        val cell = row.getCell(index) ?: return null
        return fmt.formatCellValue(cell).ifEmpty { null }
    }
}
