/*
 * Maps numeric hmxLanguage codes to keyboard locales and standard layout ids, and builds the list
 * of locales to show from this table plus the current locale.
 */
package com.alratia.robot.keyboard

object KeyboardLanguageCatalog {
    /**
     * visibleLocales returns locales in this order, and because the codes are not sequential,
     * lookups match on the value rather than the index.
     */
    val entries: List<KeyboardLanguageSpec> = listOf(
        KeyboardLanguageSpec(1, "en", listOf("c7535083-4fe6-49dc-81aa-c5438a1a343a")),
        KeyboardLanguageSpec(8, "de", listOf("5a1b25da-c17d-4be1-ad8e-3e24333341ec")),
        KeyboardLanguageSpec(5, "es", listOf("72e14a07-6ab1-4d33-b226-288a16fe3308")),
        KeyboardLanguageSpec(4, "fr", listOf("7143d61e-8037-4cc4-b87a-26e02bbff258")),
        KeyboardLanguageSpec(9, "it", listOf("e9d5ece2-48b4-48e0-8e14-41dcdfac093d")),
        KeyboardLanguageSpec(14, "pl", listOf("b716ca61-3216-dd63-0e4b-f45a0fa002d6")),
        KeyboardLanguageSpec(10, "hu", listOf("2f3eeb53-a10f-3364-cafc-85f85c9b94b1")),
        KeyboardLanguageSpec(13, "sv", listOf("8dd7b7fa-91c7-4be1-9b9c-cdfee1b34a47")),
        KeyboardLanguageSpec(12, "da", listOf("c099971f-a603-4358-b888-0928ec918b87")),
        KeyboardLanguageSpec(11, "el", listOf("a731582b-9ad9-4e12-865c-8cb2655030d1")),
        KeyboardLanguageSpec(15, "nl", listOf("aa6646ec-5eaf-9c0c-4ecd-4b1d8e6b27fe")),
        KeyboardLanguageSpec(16, "fi", listOf("bbc4e54e-1c2a-44d4-9df4-98309c9116de")),
        KeyboardLanguageSpec(17, "ro", listOf("d9b53ba5-e694-4cac-b9ad-7080d88ca750")),
        KeyboardLanguageSpec(18, "he", listOf("7263630a-3284-4f46-8137-eef38adb5649")),
    )

    /**
     * An unknown code falls back to the normalized system locale, so code 2 with "pt_BR" yields
     * "pt", while a known code returns its stored locale unchanged.
     */
    fun localeForHmxLanguage(hmxLanguage: Int, systemLocale: String): String {
        return entries.firstOrNull { it.hmxLanguage == hmxLanguage }?.locale
            ?: normalizeKeyboardLocale(systemLocale)
    }

    fun visibleLocales(currentLocale: String): List<String> =
        entries.map { normalizeKeyboardLocale(it.locale) }
            .let { locales ->
                val current = normalizeKeyboardLocale(currentLocale)
                // An empty or already listed current locale adds nothing, so "he-IL" adds nothing,
                // but "pt" is appended last.
                if (current.isNotEmpty() && current !in locales) locales + current else locales
            }
}
