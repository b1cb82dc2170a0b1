package com.garnelio.robot.reportlibrary.db.mybatis

import java.util.ArrayList

/** Resolves a statement's template into `'?'`-bound SQL plus the ordered list of `#{...}` parameter names. */
class SqlSource private constructor(private val sql: String, private val parameterNames: List<String>) {

    fun sql(): String = sql

    fun parameterNames(): List<String> = parameterNames

    companion object {
        @JvmStatic
        fun parse(template: String, params: ParamMap): SqlSource {
            // `${}` is resolved first, so any `#{...}` inside an inserted value is then turned
            // into a `?`.
            val text = substituteLiterals(template, params)
            val sql = StringBuilder(text.length)
            val names = ArrayList<String>()
            var p = 0
            while (p < text.length) {
                val open = text.indexOf("#{", p)
                if (open < 0) {
                    sql.append(text, p, text.length)
                    break
                }
                val close = text.indexOf('}', open)
                // An unclosed `#{` is copied through unchanged and produces no placeholder.
                if (close < 0) {
                    sql.append(text, p, text.length)
                    break
                }
                sql.append(text, p, open).append('?')
                // Names are kept in `?` order, e.g. "a=#{x} and b=#{y, jdbcType=INTEGER}" becomes
                // "a=? and b=?" with names [x, y]. A repeated name appears once per use.
                names.add(cleanName(text.substring(open + 2, close)))
                p = close + 1
            }
            return SqlSource(sql.toString(), names)
        }

        /**
         * Resolve `${name}` placeholders to their raw *literal* value BEFORE the `#{}` → `'?'` pass.
         * Unlike `#{}`, `${}` is inserted verbatim — no SQL escaping/quoting, no type conversion — so
         * the supplied fragment must be a trusted constant, never user input.
         */
        private fun substituteLiterals(template: String, params: ParamMap): String {
            if (!template.contains("\${")) return template
            val out = StringBuilder(template.length)
            var p = 0
            while (p < template.length) {
                val open = template.indexOf("\${", p)
                if (open < 0) {
                    out.append(template, p, template.length)
                    break
                }
                val close = template.indexOf('}', open)
                if (close < 0) {
                    out.append(template, p, template.length)
                    break
                }
                out.append(template, p, open)
                val name = template.substring(open + 2, close)
                // A missing or null value inserts nothing; the placeholder disappears from the
                // SQL.
                out.append(params.get(cleanName(name))?.toString() ?: "")
                p = close + 1
            }
            return out.toString()
        }

        /** Trim, then strip a trailing `, jdbcType=...` (and any other attributes) from the expression and trim again. */
        private fun cleanName(expression: String): String {
            // Trimming `<= ' '` also removes control characters, not just spaces.
            val base = expression.trim { it <= ' ' }
            val comma = base.indexOf(',')
            return if (comma >= 0) base.substring(0, comma).trim { it <= ' ' } else base
        }
    }
}
