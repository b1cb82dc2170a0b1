package com.garnelio.robot.reportlibrary.pdf

/**
 * PAGEREF 域: 生成指向书签的 instruction (形如 " PAGEREF <bookmark> \h "),
 * 并从 instruction 中解析书签名。
 */
internal object PageRefFields {
    /** PAGEREF 域的 instruction 体 */
    fun instruction(bookmark: String): String = " PAGEREF $bookmark \\h "

    /** 从 PAGEREF instruction 还原书签名; 输入为 null 或非 PAGEREF 时返回 null */
    fun bookmark(instruction: String?): String? =
        instruction?.let { pageRefPattern.find(it)?.groupValues?.get(1) }

    /**
     * \b avoids matches inside longer words. (\S+) stops at whitespace, so the trailing \h is not
     * captured.
     */
    private val pageRefPattern = Regex("""\bPAGEREF\s+(\S+)""")
}
