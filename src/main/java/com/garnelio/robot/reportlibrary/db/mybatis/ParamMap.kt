package com.garnelio.robot.reportlibrary.db.mybatis

import java.lang.reflect.Method
import java.time.temporal.Temporal
import java.util.Date
import org.apache.ibatis.annotations.Param

/**
 * One invocation's bindable parameters: the declared parameters addressable by name plus a "root"
 * object whose properties are addressable for implicit `#{property}` references (a single unnamed
 * argument is the root; named and positional args are reachable directly).
 */
class ParamMap private constructor(
    private val root: Any?,
    private val rootIsSimple: Boolean,
) {
    private val named = HashMap<String, Any?>()

    fun root(): Any? = root

    fun get(name: String): Any? {
        // containsKey makes an explicitly bound null win over a same-named root property.
        if (named.containsKey(name)) return named[name]
        val r = root ?: return null
        // A simple root answers every name with itself, so `#{id}` and `#{x}` both yield the
        // single unnamed argument.
        if (rootIsSimple) return r
        if (r is MutableMap<*, *>) return r[name]
        return BeanAccess.getPath(r, name)
    }

    companion object {
        @Suppress("CyclomaticComplexMethod")
        fun of(method: Method, args: Array<Any?>?): ParamMap {
            val anns = method.parameterAnnotations
            val n = args?.size ?: 0
            // Find a single non-@Param argument to serve as the root object.
            var unnamedCount = 0
            var root: Any? = null
            for (i in 0 until n) {
                if (findParam(anns[i]) == null) {
                    unnamedCount++
                    root = args!![i]
                }
            }
            // The root is kept only when exactly one argument lacks @Param. With two or more such
            // arguments they are reachable only as paramN. A null root counts as simple.
            val rootIsSimple = unnamedCount == 1 && isSimple(root)
            if (unnamedCount != 1) root = null

            val pm = ParamMap(root, rootIsSimple)
            for (i in 0 until n) {
                val ann = findParam(anns[i])
                if (ann != null) pm.named[ann.value] = args!![i]
                // The position key is 1-based and added even for named arguments: the third
                // argument is always "param3".
                pm.named["param${i + 1}"] = args!![i] // always available by position
            }
            return pm
        }

        private fun findParam(annotations: Array<Annotation>): Param? {
            for (a in annotations) if (a is Param) return a
            return null
        }

        private fun isSimple(o: Any?): Boolean {
            if (o == null) return true
            return o is CharSequence || o is Number || o is Boolean || o is Enum<*> ||
                o is Temporal || o is Date || o is MutableCollection<*> || o.javaClass.isArray
        }
    }
}
