/*
 * Reduces a locale to its lowercase primary subtag, so " en_US " becomes "en", and "iw" maps to
 * "he".
 */
package com.alratia.robot.keyboard

import java.util.Locale

fun normalizeKeyboardLocale(locale: String?): String {
    val primary = locale?.trim()?.replace('_', '-')?.substringBefore('-')?.lowercase(Locale.ROOT)
        .orEmpty()
    return if (primary == "iw") "he" else primary
}

/**
 * JvmName avoids a JVM signature clash with the top-level function, which has the same String
 * parameter.
 */
@JvmName("normalizeKeyboardLocaleOf")
fun String?.normalizeKeyboardLocale(): String = normalizeKeyboardLocale(this)
