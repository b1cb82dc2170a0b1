/*
 * Holds the user's PDF page selection and slope chart overlay flags, saves them to shared
 * preferences and passes the pages into a report query. load rebuilds the options from stored keys
 * only when the remember flag is set; otherwise it returns defaults, with every page selected and
 * the overlays taken from the HMI slope settings. save writes or clears the same "pdf.export."
 * keys that load reads.
 */
package com.alratia.robot.utils

import android.content.SharedPreferences
import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery

data class PdfExportOptions(
    val pages: Set<String> = PAGE_KEYS.toSet(),
    val slopeCurve: Boolean = HmiSharePreferenceUtils.getSlopeShowCurve(),
    val toleranceLines: Boolean = HmiSharePreferenceUtils.getSlopeShowTolerance(),
    val gridLines: Boolean = HmiSharePreferenceUtils.getSlopeShowGrid()
) {
    fun applyTo(query: GenerateReportQuery) {
        // Throws IllegalArgumentException for an empty selection or any key outside PAGE_KEYS, so
        // {"photos", "map"} fails because "map" is unknown.
        require(pages.isNotEmpty() && PAGE_KEYS.containsAll(pages))
        // The setter is looked up reflectively because older report libraries do not provide it
        val method = query.javaClass.methods.firstOrNull {
            // Only a method taking exactly one java.util.Set parameter matches; without one, error
            // throws IllegalStateException with the localized message.
            it.name == "setIncludedPages" && it.parameterTypes.contentEquals(arrayOf(Set::class.java))
        } ?: error(BaseApplication.context().getString(R.string.pdf_export_library_required))
        method.invoke(query, pages.toMutableSet())
    }

    fun save(remember: Boolean) {
        val editor: SharedPreferences.Editor = BaseApplication.getSharedPreferences().edit().putBoolean("pdf.export.remember", remember)
        PAGE_KEYS.forEach { key ->
            if (remember) editor.putBoolean(PREFIX + key, pages.contains(key)) else editor.remove(PREFIX + key)
        }
        mapOf("curve" to slopeCurve, "tolerance" to toleranceLines, "grid" to gridLines).forEach { (key, value) ->
            if (remember) editor.putBoolean(PREFIX + key, value) else editor.remove(PREFIX + key)
        }
        editor.apply()
    }

    companion object {
        val PAGE_KEYS = listOf("report", "contents", "project", "overview", "photos", "slope")
        private const val PREFIX = "pdf.export."
        fun remembersSelection() = BaseApplication.getSharedPreferences().getBoolean("pdf.export.remember", false)
        fun load(): PdfExportOptions {
            val defaults = PdfExportOptions()
            if (!remembersSelection()) return defaults
            val prefs = BaseApplication.getSharedPreferences()
            return PdfExportOptions(
                pages = PAGE_KEYS.filter { prefs.getBoolean(PREFIX + it, true) }.toSet(),
                slopeCurve = prefs.getBoolean(PREFIX + "curve", defaults.slopeCurve),
                toleranceLines = prefs.getBoolean(PREFIX + "tolerance", defaults.toleranceLines),
                gridLines = prefs.getBoolean(PREFIX + "grid", defaults.gridLines)
            )
        }
    }
}
