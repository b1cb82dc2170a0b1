/*
 * Holds a file list's sort order, extension filter and date range, and stores them in shared
 * preferences under keys scoped by a name. applyTo filters folder items by search text, extension
 * and an inclusive day range, and drops duplicate paths. It then sorts them and, for the two date
 * orders, inserts a date header item before each day's group. load clamps the stored order to 0..3
 * and reads back the keys save writes.
 */
package com.alratia.robot.utils

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.FolderItem
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class FileListOptions(
    val order: Int = 0,
    val extension: String = "",
    val from: String = "",
    val until: String = ""
) {
    fun save(scope: String) {
        // The extension is stored under the "type" key, which load reads back.
        BaseApplication.getSharedPreferences().edit()
            .putInt("file_list.$scope.order", order)
            .putString("file_list.$scope.type", extension)
            .putString("file_list.$scope.from", from)
            .putString("file_list.$scope.until", until)
            .apply()
    }

    fun applyTo(files: List<FolderItem>, search: String): MutableList<FolderItem> {
        val start = parseDate(from)
        // The end date is inclusive, so the bound is the start of the following day.
        val end = parseDate(until)?.let {
            Calendar.getInstance().apply {
                timeInMillis = it
                add(Calendar.DATE, 1)
            }.timeInMillis
        }
        val filtered = files.filter {
            // Items with a non-null date are headers and are dropped, so headers from an earlier
            // pass are not repeated.
            it.date == null &&
                    it.name.contains(search.trim(), ignoreCase = true) &&
                    (extension.isEmpty() || it.name.endsWith(extension, true)) &&
                    (start == null || it.lastModified >= start) &&
                    (end == null || it.lastModified < end)
        }.distinctBy { it.path }
        // Ties in lowercase name fall back to path, which keeps the order stable.
        val nameOrder = compareBy<FolderItem>({ it.name.lowercase() }, { it.path })
        val ordered = filtered.sortedWith(
            when (order) {
                1 -> compareBy<FolderItem>({ it.lastModified }).then(nameOrder)
                2 -> nameOrder
                3 -> nameOrder.reversed()
                else -> compareByDescending<FolderItem> { it.lastModified }.then(nameOrder)
            }
        )
        if (order >= 2) {
            return ordered.toMutableList()
        }

        // Date-ordered lists get a header item before each day's files.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val result = mutableListOf<FolderItem>()
        var previousDate: String? = null
        ordered.forEach {
            // Headers use the default time zone, so files from the same local day share one
            // header.
            val date = dateFormat.format(Date(it.lastModified))
            if (date != previousDate) {
                result += FolderItem(date = date)
            }
            result += it
            previousDate = date
        }
        return result
    }

    companion object {
        fun load(scope: String): FileListOptions {
            val preferences = BaseApplication.getSharedPreferences()
            val order = preferences.getInt("file_list.$scope.order", 0).coerceIn(0, 3)
            val extension = preferences.getString("file_list.$scope.type", "").orEmpty()
                .let { if (scope == "reports" && it.equals(".doc", true)) "" else it }
            return FileListOptions(
                order,
                extension,
                preferences.getString("file_list.$scope.from", "").orEmpty(),
                preferences.getString("file_list.$scope.until", "").orEmpty()
            )
        }

        fun parseDate(value: String): Long? {
            // The pattern check, non-lenient parsing and the full-consumption index check together
            // reject malformed text and impossible values such as month 13.
            if (!value.matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}"))) {
                return null
            }
            val position = ParsePosition(0)
            return SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                .apply { isLenient = false }
                .parse(value, position)
                ?.time
                ?.takeIf { position.index == value.length }
        }
    }
}
