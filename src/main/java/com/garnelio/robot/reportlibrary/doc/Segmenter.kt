/*
 * Splits text into tokens for a chosen or detected language, using a word dictionary built once
 * when the object is first used. Initialisation reads one word per line from a resource; if that
 * stream is null or reading throws, a built-in word list is added instead. segment either keeps
 * the given language or detects one, then sends the text to one of two tokenisers. Both tokenisers
 * keep every character, including whitespace, so joining the returned tokens gives back the input
 * text. The dictionary and maximum word length are written only during initialisation and read
 * during Chinese segmentation.
 */
package com.garnelio.robot.reportlibrary.doc

import com.garnelio.robot.reportlibrary.util.JarResourceReader
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.LinkedList

object Segmenter {
    /**
     * Holds every known word; matching is exact and case-sensitive, and repeated entries collapse
     * because it is a set.
     */
    private val dictionary = mutableSetOf<String>()
    /**
     * Length in chars of the longest dictionary word; it caps how far the Chinese matcher looks
     * ahead from each position.
     */
    private var maxWordLength = 0
    /**
     * Used when callers omit the language argument, so plain segment(text) takes the European
     * path.
     */
    private val defaultLanguage: Language = Language.ENGLISH

    enum class Language {
        CHINESE, ENGLISH, GERMAN, AUTO // AUTO indicates automatic detection
    }

    init {
        loadDefaultDictionary()
    }


    private fun loadDefaultDictionary() {
        val dictFile = "/static/dictionary.txt"

        val inputStream = JarResourceReader.getResourceAsStream(dictFile)

        if (inputStream != null) {
            try {
                BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8)).use { reader ->
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        // Strips leading and trailing chars with code up to space, including tabs
                        // and carriage returns; blank lines and lines starting with # are skipped.
                        val word = line!!.trim { it <= ' ' }
                        if (word.isNotEmpty() && !word.startsWith("#")) {
                            dictionary.add(word)
                            maxWordLength = maxOf(maxWordLength, word.length)
                        }
                    }
                }
            } catch (e: Exception) {
                // Words added before the failure stay in the dictionary, and the built-in words
                // are added on top of them.
                loadBuiltInDictionary()
            }
        } else {
            loadBuiltInDictionary()
        }
    }


    private fun loadBuiltInDictionary() {
        val commonWords = arrayOf(
            // 中文常用词
            "我", "你", "他", "她", "它", "我们", "你们", "他们", "中国", "北京", "上海", "广州", "深圳",
            "计算机", "编程", "软件", "开发", "技术", "学习", "工作", "生活", "今天", "明天", "昨天",
            "上午", "下午", "晚上", "小时", "分钟", "秒", "天", "周", "月", "年", "公司", "学校",
            "学生", "老师", "朋友", "家人", "爱情", "友情", "亲情", "时间", "空间", "数学", "物理",
            "化学", "生物", "历史", "地理", "语文", "英语", "日语", "韩语", "法语", "德语", "俄语",
            "中文", "文字", "语言", "句子", "词语", "单词", "字母", "数字", "符号", "标点",
            "键盘", "鼠标", "屏幕", "显示器", "主机", "硬盘", "内存", "CPU", "GPU", "操作系统",
            "Windows", "Linux", "Mac", "Android", "iOS", "手机", "电脑", "平板", "相机", "照片",
            "视频", "音乐", "歌曲", "电影", "电视", "节目", "游戏", "运动", "足球", "篮球", "排球",
            "网球", "乒乓球", "羽毛球", "游泳", "跑步", "健身", "美食", "食物", "水果", "蔬菜",
            "肉类", "鱼类", "米饭", "面条", "面包", "牛奶", "鸡蛋", "水", "茶", "咖啡", "饮料", "酒",
            "衣服", "裤子", "鞋子", "帽子", "袜子", "手套", "围巾", "眼镜", "手表", "项链", "戒指",
            "耳环", "手镯", "包包", "汽车", "火车", "飞机", "轮船", "地铁", "公交", "出租车", "自行车",
            "电动车", "摩托车", "道路", "桥梁", "隧道", "建筑", "房屋", "公寓", "别墅", "学校", "医院",
            "银行", "超市", "商店", "餐厅", "酒店", "旅馆", "公园", "动物园", "植物园", "博物馆",
            "美术馆", "图书馆", "电影院", "剧院", "体育场", "体育馆",
            // 英文常用词
            "I", "you", "he", "she", "it", "we", "they", "love", "like", "hate", "enjoy",
            "study", "work", "play", "learn", "computer", "programming", "software", "development",
            "technology", "java", "python", "c", "c++", "javascript", "html", "css", "web", "app",
            "application", "database", "server", "client", "internet", "network", "system", "algorithm",
            "data", "structure", "function", "variable", "class", "object", "method", "interface",
            "today", "tomorrow", "yesterday", "morning", "afternoon", "evening", "hour", "minute",
            "second", "day", "week", "month", "year", "school", "student", "teacher", "friend",
            "family", "company", "city", "country", "world", "universe", "earth", "moon", "sun",
            "star", "planet", "animal", "plant", "human", "people", "person", "man", "woman", "child",
            "children", "boy", "girl", "father", "mother", "brother", "sister", "son", "daughter",
            "husband", "wife",
            // 德语常用词
            "ich", "du", "er", "sie", "es", "wir", "ihr", "sie", "liebe", "mag", "hasse", "genieße",
            "lerne", "arbeite", "spiele", "lernen", "computer", "programmierung", "software", "entwicklung",
            "technologie", "java", "python", "c", "c++", "javascript", "html", "css", "web", "app",
            "anwendung", "datenbank", "server", "client", "internet", "netzwerk", "system", "algorithmus",
            "daten", "struktur", "funktion", "variable", "klasse", "objekt", "methode", "schnittstelle",
            "heute", "morgen", "gestern", "morgen", "nachmittag", "abend", "stunde", "minute",
            "sekunde", "tag", "woche", "monat", "jahr", "schule", "schüler", "lehrer", "freund",
            "familie", "unternehmen", "stadt", "land", "welt", "universum", "erde", "mond", "sonne",
            "stern", "planet", "tier", "pflanze", "mensch", "menschen", "person", "mann", "frau",
            "kind", "kinder", "junge", "mädchen", "vater", "mutter", "bruder", "schwester", "sohn",
            "tochter", "ehemann", "frau"
        )

        // maxWordLength is updated here as well, so the lookahead covers the longest built-in
        // word.
        commonWords.forEach { word ->
            dictionary.add(word)
            maxWordLength = maxOf(maxWordLength, word.length)
        }
    }

    /**
     * 智能分词方法 - 支持指定语言
     * @param text 要分词的文本
     * @param language 语言类型
     * @return 分词结果列表
     */
    @JvmOverloads
    fun segment(text: String?, language: Language = defaultLanguage): List<String> {
        // Null and empty input both give an empty list without language detection.
        if (text == null || text.isEmpty()) {
            return LinkedList()
        }

        val actualLanguage = if (language == Language.AUTO) {
            detectLanguage(text)
        } else {
            language
        }

        // detectLanguage returns only CHINESE, GERMAN or ENGLISH, so the else branch serves only
        // to make the when exhaustive.
        return when (actualLanguage) {
            Language.ENGLISH, Language.GERMAN -> segmentEuropeanLanguage(text)
            Language.CHINESE -> segmentChinese(text)
            // 默认按中文处理
            else -> segmentChinese(text)
        }
    }

    /**
     * 自动检测文本语言
     * @param text 待检测的文本
     * @return 检测到的语言类型
     */
    private fun detectLanguage(text: String): Language {
        // Counts CJK ideographs (U+4E00–U+9FA5), ASCII letters and German umlauts or ß; all other
        // chars are ignored.
        var chineseChars = 0
        var englishChars = 0
        var germanChars = 0

        for (c in text.toCharArray()) {
            if (c.code >= 0x4E00 && c.code <= 0x9FA5) {
                // 中文字符范围
                chineseChars++
            } else if (c.code >= 0x61 && c.code <= 0x7A || c.code >= 0x41 && c.code <= 0x5A) {
                // 英文字母范围
                englishChars++
            } else if (c == 'ä' || c == 'ö' || c == 'ü' || c == 'ß' ||
                c == 'Ä' || c == 'Ö' || c == 'Ü'
            ) {
                // 德语特有字符
                germanChars++
            }
        }

        // 简单的语言检测逻辑
        return when {
            // Chinese must strictly outnumber both other counts. For example, "你好ab" has 2 Chinese
            // and 2 English chars, so it falls through to ENGLISH.
            chineseChars > englishChars && chineseChars > germanChars -> Language.CHINESE
            // A single umlaut is enough for GERMAN, even when ASCII letters far outnumber it.
            // GERMAN and ENGLISH share the same tokeniser.
            germanChars > 0 -> Language.GERMAN  // 包含德语特殊字符
            else -> Language.ENGLISH  // 默认英文
        }
    }

    /**
     * 中文分词逻辑
     */
    private fun segmentChinese(text: String): List<String> {
        // Each pass of the loop consumes at least one char, so i always advances and the tokens
        // cover the text contiguously.
        val result = LinkedList<String>()
        var i = 0
        while (i < text.length) {
            val currentChar = text[i]

            // 空格处理：如果是空格，单独作为一个"词"保留
            if (currentChar.isWhitespace()) {
                result.add(currentChar.toString())
                i++
                continue
            }

            // 符号/标点处理：如果是符号，直接截取为一个词
            if (isSymbol(currentChar)) {
                result.add(currentChar.toString())
                i++
                continue
            }

            // 中文处理：优先匹配字典
            if (isChineseChar(currentChar)) {
                var bestMatchEnd = i
                var found = false

                // 尝试从最大词长开始匹配（最大正向匹配算法）
                for (end in minOf(i + maxWordLength, text.length) downTo i + 1) {
                    val word = text.substring(i, end)
                    if (dictionary.contains(word)) {
                        bestMatchEnd = end
                        found = true
                        break
                    }
                }

                if (found) {
                    result.add(text.substring(i, bestMatchEnd))
                    i = bestMatchEnd
                } else {
                    // 未匹配到字典词，按单字处理
                    result.add(text.substring(i, i + 1))
                    i++
                }
                continue
            }

            // 非中文 + 非符号 + 非空格（如英文、数字）：截取连续的同类字符
            var j = i
            while (j < text.length &&
                !text[j].isWhitespace() &&
                !isSymbol(text[j]) &&
                !isChineseChar(text[j])
            ) {
                j++
            }

            result.add(text.substring(i, j))
            i = j
        }

        return result
    }

    /**
     * 判断字符是否为符号/标点
     */
    fun isSymbol(c: Char): Boolean {
        // 符号列表
        val chineseSymbols = ",。！？；：‘’\".!?;:''\"()[]{}<>|\\/~`!@#$%^&*_-+=—…·、《》「」『』【】〃〝〞～￥；：‘’“”（），。！？·…„\"\"‚‘'·:;,.!?()[]{}<>|\\/~`!@#$%^&*_-+="

        // A char is a symbol if it occurs in the list above or falls in one of these code ranges:
        // 1–31, 127–159, U+2000–U+206F, U+3000–U+303F or U+FE30–U+FE4F. Code 0 matches none of
        // them.
        return chineseSymbols.contains(c.toString())
                || c.code > 0 && c.code < 32 // 控制符
                || c.code >= 127 && c.code <= 159 // 扩展控制符
                || c.code >= 8192 && c.code <= 8303 // 通用标点
                || c.code >= 12288 && c.code <= 12351 // 中文标点
                || c.code >= 65072 && c.code <= 65103 // 中文全角标点
    }

    /**
     * 判断字符是否为中文
     */
    fun isChineseChar(c: Char): Boolean {
        // 中文汉字范围，排除中文标点
        return (c.code >= 0x4E00 && c.code <= 0x9FA5) &&
                !"，。！？；：‘’\"".contains(c.toString())
    }

    /**
     * 欧洲语言分词逻辑
     */
    private fun segmentEuropeanLanguage(text: String): List<String> {
        val result = LinkedList<String>()
        // Collects letters, digits and hyphens until whitespace or another char ends the word.
        var currentWord = StringBuilder()

        for (c in text.toCharArray()) {
            if (c.isWhitespace()) {
                // 遇到空格，将当前单词添加到结果中
                if (currentWord.isNotEmpty()) {
                    result.add(currentWord.toString())
                    currentWord = StringBuilder()
                }
                // 空格也作为一个分词
                result.add(c.toString())
            } else if (c.isLetterOrDigit() || c == 'ä' || c == 'ö' || c == 'ü' || c == 'ß' ||
                c == 'Ä' || c == 'Ö' || c == 'Ü' || c == '-'
            ) {
                // 字母、数字、德语特殊字符或连字符，属于当前单词
                currentWord.append(c)
            } else {
                // 遇到其他字符（如标点符号），将当前单词添加到结果中
                if (currentWord.isNotEmpty()) {
                    result.add(currentWord.toString())
                    currentWord = StringBuilder()
                }
                // 标点符号等作为一个分词
                result.add(c.toString())
            }
        }

        // 添加最后一个单词（如果存在）
        if (currentWord.isNotEmpty()) {
            result.add(currentWord.toString())
        }

        return result
    }

}
