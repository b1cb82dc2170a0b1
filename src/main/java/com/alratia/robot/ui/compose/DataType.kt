package com.alratia.robot.ui.compose

/**
 * The value type of a form item (FormItem.dataType). [getByName] matches the entry's name or one
 * of its [aliases], ignoring case; the report library's "NUMBER" is a FLOAT.
 */
enum class DataType(vararg val aliases: String) {
    TEXT, TEXTAREA, INT, FLOAT("NUMBER"), DATE, TIME, SELECT;

    companion object {
        fun getByName(name: String?): DataType? = name?.trim()?.let { n ->
            entries.firstOrNull { it.name.equals(n, true) || it.aliases.any { a -> a.equals(n, true) } }
        }
    }
}
