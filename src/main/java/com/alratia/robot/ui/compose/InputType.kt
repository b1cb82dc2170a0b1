package com.alratia.robot.ui.compose

/**
 * The editor of a form item (FormItem.type). [getByName] matches the entry's name or one of its
 * [aliases], ignoring case; the report library's "DATE" and "TIME" items use the pickers.
 */
enum class InputType(vararg val aliases: String) {
    INPUT, TEXTAREA, LONGTEXT, NUMBERPICKER, RADIO, CHECKBOX, DATEPICKER("DATE"), TIMEPICKER("TIME"),
    CODING_TIME, SELECT, CASCADER, DEFECT_CONFIRMATION;

    companion object {
        fun getByName(name: String?): InputType? = name?.trim()?.let { n ->
            entries.firstOrNull { it.name.equals(n, true) || it.aliases.any { a -> a.equals(n, true) } }
        }
    }
}
