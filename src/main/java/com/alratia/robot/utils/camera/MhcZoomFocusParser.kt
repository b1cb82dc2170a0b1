/*
 * Turns a plain-text CGI reply of whitespace-separated key=value pairs into MhcZoomFocusInfo, and
 * maps focus mode numbers to names.
 */
package com.alratia.robot.utils.camera

/**
 * MHC 变焦/对焦返回解析器。
 * 说明：将原始文本转换为 MhcZoomFocusInfo 数据模型，并提供对焦模式数值到名称的映射。
 */
object MhcZoomFocusParser {

    const val FOCUS_MODE_AUTO = "auto"
    const val FOCUS_MODE_MANUAL = "manual"
    const val FOCUS_MODE_SEMI_AUTO = "semi_auto"
    const val FOCUS_MODE_UNKNOWN = "unknown"

    /**
     * 0, 1 and 2 map to auto, manual and semi_auto. Null or any other number gives unknown.
     */
    fun focusModeName(focusMode: Int?): String {
        return when (focusMode) {
            0 -> FOCUS_MODE_AUTO
            1 -> FOCUS_MODE_MANUAL
            2 -> FOCUS_MODE_SEMI_AUTO
            else -> FOCUS_MODE_UNKNOWN
        }
    }

    fun parse(response: String?): MhcZoomFocusInfo? {
        val text = response?.trim().orEmpty()
        // A null or blank reply, or one starting with "error" in any case, gives null.
        if (text.isEmpty() || text.startsWith("error", ignoreCase = true)) {
            return null
        }

        // 以空白分隔的 key=value 对，跳过无键或无值的项
        val kv = text.split(Regex("\\s+"))
            .mapNotNull {
                // The split happens at the first '=', so any later '=' stays in the value. A token
                // with no '=', an empty key or an empty value is dropped.
                val idx = it.indexOf('=')
                if (idx <= 0 || idx == it.length - 1) {
                    null
                } else {
                    it.substring(0, idx) to it.substring(idx + 1)
                }
            }
            .toMap()

        if (kv.isEmpty()) {
            return null
        }

        // Missing or non-integer values become null, and a repeated key keeps its last value. For
        // example, "digitalZoom=2 focusMode=x" gives digitalZoom 2 and focusMode null. A reply
        // with only unknown keys still returns an all-null object.
        return MhcZoomFocusInfo(
            digitalZoom = kv["digitalZoom"]?.toIntOrNull(),
            focusMode = kv["focusMode"]?.toIntOrNull(),
            focusSensitivity = kv["focusSensitivity"]?.toIntOrNull(),
            leastFocusDistance = kv["leastFocusDistance"]?.toIntOrNull(),
            focusSwitch = kv["focusSwitch"]?.toIntOrNull()
        )
    }
}
