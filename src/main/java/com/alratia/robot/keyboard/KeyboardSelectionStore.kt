/*
 * Persists a keyboard layout selection in a private SharedPreferences file. It stores a set of
 * enabled locales, a set of locales that have per-locale keys, and, for each such locale, a JSON
 * array of selected layout IDs and one preferred ID. loadRememberedSelection reads the two sets
 * first and then the per-locale keys they name. saveRememberedSelection rewrites everything in one
 * editor batch and deletes keys for locales dropped since the previous save. It also holds an
 * initialized flag and the last synchronized locale, and a save can set the flag but never clear
 * it.
 */
package com.alratia.robot.keyboard

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

internal class KeyboardSelectionStore(
    context: Context
) : KeyboardSelectionPersistence {

    /**
     * Going through applicationContext means the store never holds on to the Context it was given,
     * such as an Activity.
     */
    private val preferences: SharedPreferences = context
        .applicationContext
        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun isInitialized(): Boolean {
        // Stays false until some save passes initialized = true.
        return preferences.getBoolean(KEY_INITIALIZED, false)
    }

    override fun loadLastSynchronizedLocale(): String {
        return preferences
            .getString(KEY_LAST_SYNCHRONIZED_LOCALE, null)
            .normalizeKeyboardLocale()
    }

    override fun loadRememberedSelection(): KeyboardSelection {
        // A missing key yields an empty set. Because entries are normalized into a set, two raw
        // entries that normalize alike merge into one.
        val enabledLocales = preferences
            .getStringSet(KEY_ENABLED_LOCALES, emptySet())
            .orEmpty()
            .map(String?::normalizeKeyboardLocale)
            .toSet()

        // Without the stored-locales key, the catalog locales plus the enabled locales are used to
        // decide which per-locale keys to read.
        val storedLocales = preferences
            .getStringSet(KEY_STORED_LOCALES, null)
            ?.map(String?::normalizeKeyboardLocale)
            ?.toSet()
            ?: KeyboardLanguageCatalog.entries.map { it.locale.normalizeKeyboardLocale() }.toSet() +
            enabledLocales

        val layoutSelections = mutableMapOf<String, List<String>>()
        val preferredLayouts = mutableMapOf<String, String>()
        // An empty locale is skipped because save removes "" from the set it writes, so no key
        // with a bare prefix is ever written.
        storedLocales
            .filter { it.isNotEmpty() }
            .forEach { locale ->
                val encodedIds = preferences.getString(KEY_SELECTED_PREFIX + locale, null)
                // Empty or undecodable lists are left out, so the map only holds locales with at
                // least one ID.
                decodeIds(encodedIds).takeIf { it.isNotEmpty() }?.let {
                    layoutSelections[locale] = it
                }

                // A blank preferred ID counts as absent, just as save removes blank IDs instead of
                // writing them.
                val preferredId = preferences
                    .getString(KEY_PREFERRED_PREFIX + locale, null)
                    ?.takeIf { it.isNotBlank() }
                if (preferredId != null) {
                    preferredLayouts[locale] = preferredId
                }
            }

        return KeyboardSelection(
            enabledLocales = enabledLocales,
            selectedLayoutIdsByLocale = layoutSelections,
            preferredLayoutIdsByLocale = preferredLayouts
        )
    }

    override fun saveRememberedSelection(
        selection: KeyboardSelection,
        initialized: Boolean,
        lastSynchronizedLocale: String?
    ) {
        val editor = preferences.edit()
        // These are the locales written by the last save, used below to find per-locale keys that
        // must be deleted.
        val previousLocales = preferences
            .getStringSet(KEY_STORED_LOCALES, emptySet())
            .orEmpty()
            .map(String?::normalizeKeyboardLocale)
            .toSet()
        // Every catalog locale is always kept, together with every locale the selection mentions,
        // all normalized.
        val locales = KeyboardLanguageCatalog.entries
            .map { it.locale.normalizeKeyboardLocale() }
            .toMutableSet()
            .apply {
                addAll(selection.enabledLocales.map { it.normalizeKeyboardLocale() })
                addAll(selection.selectedLayoutIdsByLocale.keys.map { it.normalizeKeyboardLocale() })
                addAll(selection.preferredLayoutIdsByLocale.keys.map { it.normalizeKeyboardLocale() })
                remove("")
            }

        editor.putStringSet(
            KEY_ENABLED_LOCALES,
            selection.enabledLocales.mapTo(LinkedHashSet()) { it.normalizeKeyboardLocale() }
        )
        editor.putStringSet(KEY_STORED_LOCALES, locales)

        // Drop the layout keys of locales that are no longer stored.
        (previousLocales - locales).forEach { locale ->
            editor.remove(KEY_SELECTED_PREFIX + locale)
            editor.remove(KEY_PREFERRED_PREFIX + locale)
        }

        // An exact key match is tried first, then any key that normalizes to this locale. If
        // several keys match, the first in map iteration order wins.
        locales.forEach { locale ->
            val selectedIds = (selection.selectedLayoutIdsByLocale[locale]
                ?: selection.selectedLayoutIdsByLocale.entries
                    .firstOrNull { it.key.normalizeKeyboardLocale() == locale }?.value).orEmpty()
            // An empty list removes the key rather than storing "[]", so load sees the same
            // absence either way.
            if (selectedIds.isEmpty()) {
                editor.remove(KEY_SELECTED_PREFIX + locale)
            } else {
                editor.putString(KEY_SELECTED_PREFIX + locale, JSONArray(selectedIds).toString())
            }

            val preferredId = selection.preferredLayoutIdsByLocale[locale]
                ?: selection.preferredLayoutIdsByLocale.entries
                    .firstOrNull { it.key.normalizeKeyboardLocale() == locale }?.value
            if (preferredId.isNullOrBlank()) {
                editor.remove(KEY_PREFERRED_PREFIX + locale)
            } else {
                editor.putString(KEY_PREFERRED_PREFIX + locale, preferredId)
            }
        }

        // A null argument leaves the stored value untouched, while a value that normalizes to
        // empty deletes it.
        lastSynchronizedLocale?.let { locale ->
            val normalized = locale.normalizeKeyboardLocale()
            if (normalized.isEmpty()) {
                editor.remove(KEY_LAST_SYNCHRONIZED_LOCALE)
            } else {
                editor.putString(KEY_LAST_SYNCHRONIZED_LOCALE, normalized)
            }
        }
        // Passing false never resets a flag that is already set.
        if (initialized) editor.putBoolean(KEY_INITIALIZED, true)

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * Null, blank or malformed JSON gives an empty list. Blank entries are skipped and duplicates
     * are dropped, keeping the first. For example, ["a","","a","b"] becomes [a, b].
     */
    private fun decodeIds(encoded: String?): List<String> {
        if (encoded.isNullOrBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(encoded)
            buildList {
                for (index in 0 until array.length()) {
                    array.optString(index).takeIf { it.isNotBlank() }?.let(::add)
                }
            }.distinct()
        }.getOrDefault(emptyList())
    }

    private companion object {
        const val PREFERENCES_NAME = "velnenor_control"
        const val KEY_INITIALIZED = "initialized"
        const val KEY_ENABLED_LOCALES = "enabled_locales"
        const val KEY_STORED_LOCALES = "stored_locales"
        /**
         * Per-locale keys are this prefix followed by the normalized locale.
         */
        const val KEY_SELECTED_PREFIX = "selected_layouts_"
        const val KEY_PREFERRED_PREFIX = "preferred_layout_"
        const val KEY_LAST_SYNCHRONIZED_LOCALE = "last_synchronized_locale"
    }
}
