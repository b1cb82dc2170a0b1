/*
 * Null-tolerant string helpers for report code: blank and length checks, slf4j-style {} template
 * filling, seconds to HH:mm:ss, appending a unit to a value, picking a name by language code, and
 * comparing character sequences by content. isNotBlank and formatQuantification build on isBlank,
 * which builds on length, so null counts as empty throughout.
 */
package com.garnelio.robot.reportlibrary.util

import java.math.BigDecimal
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.regex.Matcher
import java.util.regex.Pattern

object BStringUtils {

    /**
     * Matches the literal two-character placeholder {}; compiled once and shared by every format
     * call.
     */
    private val PLACEHOLDER_PATTERN = Pattern.compile("\\{\\}")

    @JvmStatic
    fun isNotBlank(cs: CharSequence?): Boolean {
        return !isBlank(cs)
    }

    /**
     * True for null, empty, or text made only of Character.isWhitespace characters, so a run of
     * spaces and tabs is blank.
     */
    fun isBlank(cs: CharSequence?): Boolean {
        val strLen = length(cs)
        if (strLen == 0) {
            return true
        }
        for (i in 0 until strLen) {
            if (!Character.isWhitespace(cs!![i])) {
                return false
            }
        }
        return true
    }

    fun length(cs: CharSequence?): Int {
        return cs?.length ?: 0
    }

    /**
     * 模拟 slf4j 的 string format，依次用参数替换模板中的 {}
     *
     * @param template 模板
     * @param args 参数
     * @return 替换后的字符串
     */
    fun format(template: String?, vararg args: Any?): String? {
        if (template == null) {
            return null
        }
        if (args.isEmpty()) {
            return template
        }
        val matcher: Matcher = PLACEHOLDER_PATTERN.matcher(template)
        val buffer = StringBuffer()
        var i = 0
        // Fills placeholders left to right until either side runs out: format("a{}b{}", 1) gives
        // "a1b{}", and surplus arguments are ignored.
        while (matcher.find() && i < args.size) {
            // A null argument becomes empty text rather than the word null.
            val value = args[i]?.toString() ?: ""
            // Quoting keeps a dollar sign or backslash in a value from being read as a group
            // reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value))
            i++
        }
        matcher.appendTail(buffer)
        return buffer.toString()
    }

    /**
     * 将视频信息转换为HH:mm:ss格式的时间
     * @param videoTime 视频时间
     * @return HH:mm:ss格式的时间
     */
    fun formatVideoTime(videoTime: BigDecimal?): String {
        val time = videoTime ?: BigDecimal.ZERO
        if (time < BigDecimal.ZERO) {
            return "00:00:00"
        }
        // toInt drops the fraction: 3725.9 becomes 3725, split into 1 h, 2 min and 5 s, giving
        // 01:02:05. A total of 24 hours or more makes LocalTime.of throw a DateTimeException.
        val seconds = time.toInt()
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return LocalTime.of(hours, minutes, secs).format(DateTimeFormatter.ofPattern("HH:mm:ss"))
    }

    /**
     * 格式化定量分析数据
     * @param value 定量分析数据
     * @param unit 单位
     * @return 格式化后的定量分析数据
     */
    fun formatQuantification(value: String, unit: String): String {
        return if (isBlank(value)) {
            ""
        } else {
            if (isNotBlank(unit)) {
                value + unit
            } else {
                value
            }
        }
    }

    /**
     * 根据语言获取名称
     * @param enName 英文名称
     * @param deName 德文名称
     * @param name 默认名称
     * @param lang 语言
     * @return 对应语言的名称
     */
    fun getName(enName: String?, deName: String?, name: String?, lang: String?): String? {
        // Matching is exact and case-sensitive, so "EN" or a null lang falls back to name.
        return when (lang) {
            "en" -> enName
            "de" -> deName
            else -> name
        }
    }

    /**
     * 比较两个字符串是否相等
     * @param cs1 第一个字符串
     * @param cs2 第二个字符串
     * @return 两个字符串是否相等
     */
    fun equals(cs1: CharSequence?, cs2: CharSequence?): Boolean {
        // The same reference, including both null, counts as equal.
        if (cs1 === cs2) {
            return true
        }
        if (cs1 == null || cs2 == null) {
            return false
        }
        if (cs1.length != cs2.length) {
            return false
        }
        if (cs1 is String && cs2 is String) {
            return cs1 == cs2
        }
        for (i in 0 until cs1.length) {
            if (cs1[i] != cs2[i]) {
                return false
            }
        }
        return true
    }
}
