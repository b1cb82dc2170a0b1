/*
 * Converts values between entity fields and SQLite columns in two directions. toBindValue turns
 * times, booleans, decimals, enums and collections into strings, longs or JSON text. coerce turns
 * a raw column value back into a target class by going through its string form and the private
 * parse helpers. Both directions share the DATE_TIME, DATE and TIME formatters, so text written by
 * one side parses on the other. Bad input gives null or a zero value instead of an exception, and
 * defaultOf supplies the zero values for primitive targets.
 */
package com.garnelio.robot.reportlibrary.db.mybatis

import com.garnelio.robot.reportlibrary.json.JsonUtil
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date

/**
 * 元数据 Bean 的类型转换工具.
 *
 * 方向一: [toBindValue] — 实体字段值 → SQLite 绑定值.
 * 方向二: [coerce] — 查询结果值 → 实体字段类型 (异构类型规整).
 */
object TypeConverters {

    // SQLite 里约定的时间格式.
    val DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val TIME = DateTimeFormatter.ofPattern("HH:mm:ss")

    // ================== 方向一: 实体 → 绑定值 ==================
    /** 将实体字段值转换为 SQLite 可直接绑定的值. */
    fun toBindValue(value: Any?): Any? {
        // Null stays null, so the column is bound as SQL NULL.
        if (value == null) {
            return null
        }
        if (value is LocalDateTime) {
            return DATE_TIME.format(value)
        }
        if (value is LocalDate) {
            return DATE.format(value)
        }
        if (value is LocalTime) {
            return TIME.format(value)
        }
        // Stored as 1L/0L; coerce reads this back as true only for "1", "true" or "t".
        if (value is Boolean) {
            return if (value) 1L else 0L     // SQLite 布尔用 0/1 存储
        }
        // toPlainString avoids exponent notation, e.g. 1E+3 is stored as "1000".
        if (value is BigDecimal) {
            return value.toPlainString()     // 统一为字符串
        }
        // Uses the system default zone, so the stored text depends on the device zone setting.
        if (value is Date) {
            return DATE_TIME.format(
                LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault()))
        }
        // Stored by name; coerce matches it back by exact, case-sensitive name.
        if (value is Enum<*>) {
            return value.name
        }
        // Arrays are not Collections, so isArray catches them; this check must stay before the
        // Number/String branch.
        if (value is Collection<*> || value.javaClass.isArray) {  // 集合/数组 → JSON 字符串
            return JsonUtil.toJsonString(value)
        }
        if (value is Number || value is String) {
            return value                     // Number/String 原样绑定
        }
        // Covers Map and any other object, which all become JSON text.
        return JsonUtil.toJsonString(value)  // 兜底: Map/POJO → JSON 字符串
    }

    // ================== 方向二: 查询结果 → 字段类型 ==================
    /**
     * 把查询返回的原始列值规整为 [target] 类型:
     *  - null 输入: 基本类型返回默认值, 引用类型返回 null.
     *  - 目标为 String: 统一转为 String.
     *  - 数字/布尔/时间/枚举/列表等: 从 String 安全解析.
     */
    fun coerce(value: Any?, target: Class<*>, genericType: Type?): Any? {
        // A primitive target like int gets 0; a boxed Integer or any reference type gets null.
        if (value == null) {
            return defaultOf(target)
        }
        // Values already of the target type pass through unchanged; Any skips this and is returned
        // as-is further down.
        if (target != Any::class.java && target.isInstance(value)) {
            return value
        }
        // Every branch below parses this string form, e.g. a Long 5 bound to an Int goes "5" → 5.0
        // → 5.
        val s = if (value is String) value else value.toString()
        if (target == String::class.java) {
            return s
        }
        if (target == Int::class.javaObjectType || target == Int::class.java) {
            if (isBlank(s)) {
                return defaultOf(target)
            }
            // Parsing via double lets "3.7" become 3 (truncated); unparsable text becomes 0
            // through parseDouble.
            return parseDouble(s).toInt()
        }
        if (target == Long::class.javaObjectType || target == Long::class.java) {
            if (isBlank(s)) {
                return defaultOf(target)
            }
            // Exact long parsing comes first so large values keep every digit; "12.9" falls back
            // to the double path and gives 12.
            return s.trim().toLongOrNull() ?: parseDouble(s).toLong()
        }
        if (target == Double::class.javaObjectType || target == Double::class.java) {
            if (isBlank(s)) {
                return defaultOf(target)
            }
            return parseDouble(s)
        }
        if (target == Float::class.javaObjectType || target == Float::class.java) {
            if (isBlank(s)) {
                return defaultOf(target)
            }
            return parseDouble(s).toFloat()
        }
        if (target == Boolean::class.javaObjectType || target == Boolean::class.java) {
            if (isBlank(s)) {
                return defaultOf(target)
            }
            // Anything else, including "0", "yes" or "false", gives false.
            return "1" == s || "true".equals(s, ignoreCase = true)
                || "t".equals(s, ignoreCase = true)
        }
        // Blank or malformed text gives null, never a default zero.
        if (target == BigDecimal::class.java) {
            if (isBlank(s)) {
                return null                  // BigDecimal 空值返回 null
            }
            try {
                return BigDecimal(s.trim())
            } catch (e: NumberFormatException) {
                return null
            }
        }
        if (target == LocalDateTime::class.java) {
            return parseDateTime(s)
        }
        if (target == LocalDate::class.java) {
            return parseDate(s)
        }
        if (target == LocalTime::class.java) {
            return parseTime(s)
        }
        // The name is trimmed, then matched case-sensitively against each constant; no match gives
        // null.
        if (target.isEnum) {               // 枚举按 name() 匹配(异构 String/枚举名 → enum)
            val name = s.trim()
            val constants = target.enumConstants
            if (constants != null) {
                for (c in constants) {
                    if ((c as Enum<*>).name == name) {
                        return c
                    }
                }
            }
            return null
        }
        // Any List-assignable target is read as a JSON array.
        if (List::class.java.isAssignableFrom(target)) {
            return parseJsonList(s, genericType)   // List<X> 从 JSON 数组反序列化, 元素按 generic 类型
        }
        if (target == Any::class.java) {
            return value
        }
        // Blank text for any remaining type gives null before JSON parsing is attempted.
        if (isBlank(s)) {
            return null
        }
        try {
            // Any failure while reading the JSON returns null.
            return JsonUtil.objectMapper.readValue(s, target)  // 兜底: 尝试 JSON 反序列化 POJO
        } catch (e: Exception) {
            return null
        }
    }

    /** JSON 数组字符串 → List<X>. 元素类型取自 generic type; 无 generic 则按 List<String> 兜底. */
    private fun parseJsonList(s: String, generic: Type?): Any? {
        if (isBlank(s)) {
            return null
        }
        // Only a single type argument that is a plain Class is used; nested generics or wildcards
        // fall back to String elements.
        var elementType: Class<*> = String::class.java
        if (generic is ParameterizedType) {
            val args = generic.actualTypeArguments
            if (args.size == 1 && args[0] is Class<*>) {
                elementType = args[0] as Class<*>
            }
        }
        return JsonUtil.toComplexType(s,
            JsonUtil.objectMapper.getTypeFactory().constructParametricType(List::class.java, elementType))
    }

    // ================== 辅助 ==================
    /** 按 "yyyy-MM-dd HH:mm:ss" 解析, 兼容 'T' 分隔与小数秒; 纯日期按 0 点补全. */
    private fun parseDateTime(input: String): LocalDateTime? {
        val s = input.trim()
        if (s.isEmpty()) {
            return null
        }
        // Replaces every 'T', so ISO text with 'T' matches the space-separated pattern.
        var t = s.replace('T', ' ')          // ISO 形式 "yyyy-MM-ddTHH:mm:ss" → 空格, 兼容 LocalDateTime 默认 toString
        // Everything from the first '.' onward is dropped, so fractional seconds are lost.
        val dot = t.indexOf('.')             // 去掉小数秒后缀
        if (dot > 0) {
            t = t.substring(0, dot)
        }
        try {
            return LocalDateTime.parse(t, DATE_TIME)
        } catch (e: DateTimeParseException) { // 纯日期格式按 0 点补全
            // parseDate keeps only the first 10 characters, so text whose time part is malformed
            // still yields that date at midnight.
            return parseDate(t)?.atStartOfDay()
        }
    }

    private fun parseDate(input: String): LocalDate? {
        val s = input.trim()
        if (s.isEmpty()) {
            return null
        }
        // Cutting to 10 characters keeps the date part of a full datetime string.
        val date = if (s.length > 10) s.substring(0, 10) else s
        try {
            return LocalDate.parse(date, DATE)
        } catch (e: DateTimeParseException) {
            return null
        }
    }

    /** 接受 "HH:mm:ss" 或带日期前缀的 datetime(取时分秒). */
    private fun parseTime(input: String): LocalTime? {
        val s = input.trim()
        if (s.isEmpty()) {
            return null
        }
        var t = s
        // Text after the first space is used, so a datetime string yields its time part.
        val sp = s.indexOf(' ')
        if (sp > 0) {
            t = s.substring(sp + 1)
        }
        // Cuts "HH:mm:ss.SSS" down to "HH:mm:ss".
        if (t.length > 8) {
            t = t.substring(0, 8)
        }
        try {
            return LocalTime.parse(t, TIME) // 不补秒, "HH:mm" 解析失败
        } catch (e: DateTimeParseException) {
            return null
        }
    }

    /**
     * Returns 0.0 on bad text, so a malformed number becomes 0 instead of null for Int, Long,
     * Double and Float targets.
     */
    private fun parseDouble(s: String): Double {
        try {
            return s.trim().toDouble()
        } catch (e: NumberFormatException) {
            return 0.0                       // 坏数字给 0, 不抛异常
        }
    }

    private fun isBlank(s: String?): Boolean {
        return s == null || s.trim().isEmpty()
    }

    /** 基本类型 null 给默认值(0/false/'\u0000'); 引用类型 null 给 null. */
    fun defaultOf(target: Class<*>): Any? {
        // Boxed types such as Integer are not primitive, so they get null.
        if (!target.isPrimitive) {
            return null
        }
        if (target == Boolean::class.java) {
            return false
        }
        if (target == Char::class.java) {
            return '\u0000'
        }
        if (target == Int::class.java) {
            return 0
        }
        if (target == Long::class.java) {
            return 0L
        }
        if (target == Double::class.java) {
            return 0.0
        }
        if (target == Float::class.java) {
            return 0.0f
        }
        if (target == Short::class.java) {
            return 0.toShort()
        }
        // Any primitive not matched above, byte included, gets a zero byte.
        return 0.toByte()
    }
}
