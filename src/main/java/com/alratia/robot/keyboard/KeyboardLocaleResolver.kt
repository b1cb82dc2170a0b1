/*
 * Resolves the keyboard locale for the current hmxLanguage code or a given one through
 * KeyboardLanguageCatalog, calling the providers on every call so no value is cached.
 */
package com.alratia.robot.keyboard

import com.alratia.robot.utils.LanguageUtil
import com.alratia.robot.utils.SharePreferenceUtils
import java.util.Locale

class KeyboardLocaleResolver(
    private val languageProvider: () -> Int,
    private val systemLocaleProvider: () -> String,
) {
    fun currentLocale(): String {
        return localeFor(languageProvider())
    }

    fun localeFor(hmxLanguage: Int): String =
        KeyboardLanguageCatalog.localeForHmxLanguage(hmxLanguage, systemLocaleProvider())

    companion object {
        // The system locale comes from LanguageUtil.getLanguageLocal(-1), and the JVM default
        // locale is used when that call returns null.
        fun fromHmxPreferences(): KeyboardLocaleResolver = KeyboardLocaleResolver(
            languageProvider = SharePreferenceUtils::getSysLanguage,
            systemLocaleProvider = {
                LanguageUtil.getLanguageLocal(-1)?.toLanguageTag()
                    ?: Locale.getDefault().toLanguageTag()
            },
        )
    }
}
