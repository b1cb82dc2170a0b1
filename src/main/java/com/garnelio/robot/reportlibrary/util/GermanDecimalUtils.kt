/*
 * Converts numbers between German notation and BigDecimal or plain English strings, where German
 * notation uses a dot to group thousands and a comma for decimals. parseGermanNumber first screens
 * input with isValidGermanNumber. Accepted strings go through the German-locale NumberFormat, with
 * manualParse as the fallback on ParseException. Rejected strings go straight to the BigDecimal
 * constructor. formatGerman builds a DecimalFormat with German symbols, and the two conversion
 * helpers chain parsing with toPlainString, or the BigDecimal constructor with formatGerman.
 */
package com.garnelio.robot.reportlibrary.util

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale
import java.util.regex.Pattern

/**
 * 德语小數點格式處理工具類
 * 提供：
 * - 德语数字格式解析 (1.234,56 → BigDecimal)
 * - 德语数字格式化 (BigDecimal → 1.234,56)
 * - 英语↔德语格式互转
 */
object GermanDecimalUtils {

    /**
     * 德语数字格式的正则表达式
     * 支持格式：
     * - 1234 (整数)
     * - 1.234,56 (千位分隔符+逗号小数点)
     * - -1.234,56 (負数)
     */
    private val GERMAN_NUMBER_PATTERN = Pattern.compile("^-?[0-9]{1,3}(\\.[0-9]{3})*(,[0-9]+)?$")

    /**
     * 将德语格式的数字字符串转换为BigDecimal
     * 支持格式：1.234,56 → 1234.56
     *
     * @param input 德语格式的数字字符串
     * @return BigDecimal对象
     * @throws NumberFormatException 当字符串格式不正确时抛出
     */
    fun parseGermanNumber(input: String?): BigDecimal? {
        // Null and whitespace-only input both yield null rather than an exception.
        if (input == null) {
            return null
        }
        if (input.trim { it <= ' ' }.isEmpty()) {
            return null
        }

        // Input that fails the German check is read in BigDecimal syntax, so "1234.56" becomes
        // 1234.56, while "1.500" matches the German pattern and becomes 1500; text BigDecimal
        // cannot read throws NumberFormatException.
        val cleanNumber = input.trim { it <= ' ' }

        // 检查格式是否符合德语数字规范
        if (!isValidGermanNumber(cleanNumber)) {
            // 尝试作为标准英语格式解析
            return BigDecimal(cleanNumber)
        }

        // The German-locale parser reads "1.234,56" as 1234.56; a result that is not already a
        // BigDecimal is rebuilt from its toString text.
        return try {
            // 使用德语地区设置解析
            val number = NumberFormat.getInstance(Locale.GERMANY)
                .parse(cleanNumber)

            if (number is BigDecimal) {
                number
            } else {
                // 经由字符串转换，避免 double 的二进制精度误差
                BigDecimal(number!!.toString())
            }

        } catch (e: ParseException) {
            // 手动解析
            manualParse(cleanNumber)
        }
    }

    /**
     * 手动解析德语数字格式
     */
    private fun manualParse(germanNumber: String): BigDecimal {
        // 移除空白，然後分離小數點
        var cleanNumber = germanNumber.replace(Regex("\\s"), "")
        // The last comma splits integer from fraction and the dots before it are dropped as
        // grouping, so "1.234,56" becomes "1234.56" and "1.234" becomes 1234.
        val lastCommaIndex = cleanNumber.lastIndexOf(',')

        if (lastCommaIndex >= 0) {
            // 有小数点部分
            val integerPart = cleanNumber.substring(0, lastCommaIndex)
                .replace(".", "")
            val decimalPart = cleanNumber.substring(lastCommaIndex + 1)

            cleanNumber = "$integerPart.$decimalPart"
            return BigDecimal(cleanNumber)
        } else {
            // 純整数，移除千位分隔符
            cleanNumber = cleanNumber.replace(".", "")
            return BigDecimal(cleanNumber)
        }
    }

    /**
     * 检查字符串是否是有效的德语数字格式
     */
    fun isValidGermanNumber(input: String): Boolean {
        if (BStringUtils.isBlank(input)) {
            return false
        }
        val cleanValue = input.trim { it <= ' ' }
        val matcher = GERMAN_NUMBER_PATTERN.matcher(cleanValue)

        // The second regex admits ungrouped digits with an optional comma fraction, such as
        // "12345" or "1234,5", which the grouped pattern rejects because its first block holds at
        // most three digits.
        if (matcher.matches()) {
            return true
        }

        // 也接受标准格式（无千位分隔符）
        return cleanValue.matches(Regex("^-?[0-9]+(,[0-9]+)?$"))
    }

    /**
     * 将BigDecimal格式化为德语格式字符串
     */
    @JvmOverloads
    fun formatGerman(number: BigDecimal?, decimalPlaces: Int = -1, useGrouping: Boolean = true): String {
        if (number == null) return ""

        val symbols = DecimalFormatSymbols(Locale.GERMANY)

        // A non-negative decimalPlaces fixes the fraction length: 2 builds "#,##0.00", which
        // prints 1234.5 as "1.234,50", and 0 prints no fraction; comma and dot in the pattern are
        // rendered with the German symbols.
        val df = if (decimalPlaces >= 0) {
            val pattern = buildString {
                if (useGrouping) append("#,##0")
                else append("0")
                if (decimalPlaces > 0) {
                    append(".")
                    repeat(decimalPlaces) { append("0") }
                }
            }
            DecimalFormat(pattern, symbols)
        } else {
            // With the default of -1, up to sixteen fraction digits are shown and trailing zeros
            // are dropped, so 1234.500 prints as "1.234,5".
            DecimalFormat("#,##0.################", symbols).apply {
                if (!useGrouping) isGroupingUsed = false
            }
        }
        return df.format(number)
    }

    /**
     * 将德语格式数字转换为标准英语格式字符串
     * 例：1.234,56 → 1234.56
     */
    fun normalizeToEnglishFormat(germanNumber: String?): String? {
        // Gives null for null or blank input; toPlainString keeps very large or small values out
        // of exponent notation.
        return parseGermanNumber(germanNumber)?.toPlainString()
    }

    /**
     * 将英语格式数字转换为德语格式
     * 例：1234.56 → 1.234,56
     */
    fun englishToGerman(englishNumber: String?): String {
        if (englishNumber == null) return ""
        // The input must be in BigDecimal syntax such as "1234.56", otherwise
        // NumberFormatException is thrown; the output uses grouping and the open-ended fraction
        // form.
        return formatGerman(BigDecimal(englishNumber))
    }
}
