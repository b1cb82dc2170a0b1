/*
 * Turns the SQL annotations on a mapper method into a cached statement description, with one
 * instance per Method. Static annotations keep their SQL fragments joined into one string.
 * Provider annotations keep only the provider class and method name, so sqlTemplate builds the SQL
 * on every call by creating a provider instance, picking an overload and building its arguments by
 * reflection. Callers get an instance from forMethod and then read kind, useGeneratedKeys,
 * keyProperty and sqlTemplate.
 */
package com.garnelio.robot.reportlibrary.db.mybatis

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import org.apache.ibatis.annotations.Delete
import org.apache.ibatis.annotations.DeleteProvider
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.InsertProvider
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.SelectProvider
import org.apache.ibatis.annotations.Update
import org.apache.ibatis.annotations.UpdateProvider

/**
 * 把 mapper 方法上的 SQL 注解解析为「SQL 模板」。
 *
 * 解析结果按 [Method] 缓存。动态 SQL（`@SelectProvider`/`@InsertProvider`/`@UpdateProvider`
 * /`@DeleteProvider`）只记录 provider 类型与方法名，每次执行时由 [sqlTemplate] 反射调用构造 SQL。
 */
internal class MappedStatement private constructor(
    private val kind: Kind,
    private val staticSql: String?,
    private val providerType: Class<*>?,
    private val providerMethod: String?,
    private val useGeneratedKeys: Boolean,
    private val keyProperty: String?
) {
    enum class Kind { SELECT, INSERT, UPDATE, DELETE }

    fun kind(): Kind = kind

    fun useGeneratedKeys(): Boolean = useGeneratedKeys

    fun keyProperty(): String? = keyProperty

    /**
     * 返回本次执行的 SQL 模板（含 `#{...}` 占位）。静态 SQL 直接返回；动态 SQL 则执行
     * provider 方法现构造。
     */
    fun sqlTemplate(args: Array<Any?>?, params: ParamMap): String {
        // When static SQL is present it is returned as it is, and args and params are ignored.
        staticSql?.let { return it }
        val type = requireNotNull(providerType)
        return try {
            // A new provider instance is created on every call, so no provider state is shared
            // between executions.
            val provider = BeanAccess.newInstance(type)
            val method = findProviderMethod(args)
            // Setting accessible allows the call when the provider class itself is not public.
            method.isAccessible = true
            val result = if (method.parameterCount == 0) {
                method.invoke(provider)
            } else {
                val values = providerArgs(method, args, params)
                method.invoke(provider, *values)
            }
            // Any non-null return value is converted with toString, and a null return becomes an
            // error.
            result?.toString() ?: throw IllegalStateException(
                "provider 返回了 null SQL: ${type.name}#$providerMethod"
            )
        } catch (e: InvocationTargetException) {
            // The provider's own exception becomes the cause, so its message is not hidden behind
            // the reflection wrapper.
            throw IllegalStateException("provider 方法执行失败: ${type.name}#$providerMethod", e.cause)
        } catch (e: ReflectiveOperationException) {
            throw IllegalStateException("provider 方法调用失败: ${type.name}#$providerMethod", e)
        }
    }

    /**
     * Only public methods are searched, inherited ones included. For example, with two arguments
     * and overloads taking 0, 1 and 3 parameters, none has exactly two, so the 0-parameter one is
     * used.
     */
    private fun findProviderMethod(args: Array<Any?>?): Method {
        val type = requireNotNull(providerType)
        val argCount = args?.size ?: 0
        var fallback: Method? = null
        for (candidate in type.methods) {
            // 优先使用参数个数与实参一致的重载，否则取参数最少的同名方法。
            if (candidate.name != providerMethod) continue
            if (candidate.parameterCount == argCount) return candidate
            if (fallback == null || candidate.parameterCount < fallback.parameterCount) {
                fallback = candidate
            }
        }
        // The NoSuchMethodException is caught as a ReflectiveOperationException in sqlTemplate and
        // rethrown as an IllegalStateException.
        return fallback ?: throw NoSuchMethodException("${type.name}#$providerMethod")
    }

    private fun providerArgs(
        target: java.lang.reflect.Method,
        args: Array<Any?>?,
        params: ParamMap
    ): Array<Any?> {
        val expectedTypes = target.parameterTypes
        // When the counts match, the mapper arguments are passed unchanged, without checking their
        // types.
        if (args != null && expectedTypes.size == args.size) return args
        // 按类型依次尝试：同位置实参、根参数、首个实参，都不匹配则为 null。
        return Array(expectedTypes.size) { index ->
            when {
                args != null && index < args.size &&
                    expectedTypes[index].isInstance(args[index]) -> args[index]
                params.root() != null && expectedTypes[index].isInstance(params.root()) -> params.root()
                args != null && args.isNotEmpty() && expectedTypes[index].isInstance(args[0]) -> args[0]
                else -> null
            }
        }
    }

    companion object {
        /**
         * Each Method is resolved once and the result is shared across threads.
         */
        private val CACHE = ConcurrentHashMap<Method, MappedStatement>()

        @JvmStatic
        fun forMethod(method: Method): MappedStatement {
            // If resolve throws, nothing is cached and the next call resolves again.
            return CACHE.computeIfAbsent(method) { resolve(it) }
        }

        private fun resolve(method: Method): MappedStatement {
            // Options are used only for insert kinds, and keyProperty falls back to "id" when no
            // Options annotation is present.
            val options = method.getAnnotation(Options::class.java)
            val generated = options?.useGeneratedKeys == true
            val keyProperty = options?.keyProperty ?: "id"

            // Annotations are checked in a fixed order, with static ones before provider ones, and
            // the first match wins.
            method.getAnnotation(Select::class.java)?.let {
                return MappedStatement(Kind.SELECT, join(it.value), null, null, false, null)
            }
            method.getAnnotation(Insert::class.java)?.let {
                return MappedStatement(Kind.INSERT, join(it.value), null, null, generated, keyProperty)
            }
            method.getAnnotation(Update::class.java)?.let {
                return MappedStatement(Kind.UPDATE, join(it.value), null, null, false, null)
            }
            method.getAnnotation(Delete::class.java)?.let {
                return MappedStatement(Kind.DELETE, join(it.value), null, null, false, null)
            }
            method.getAnnotation(SelectProvider::class.java)?.let {
                return MappedStatement(Kind.SELECT, null, it.type.java, it.method, false, null)
            }
            method.getAnnotation(InsertProvider::class.java)?.let {
                return MappedStatement(Kind.INSERT, null, it.type.java, it.method, generated, keyProperty)
            }
            method.getAnnotation(UpdateProvider::class.java)?.let {
                return MappedStatement(Kind.UPDATE, null, it.type.java, it.method, false, null)
            }
            method.getAnnotation(DeleteProvider::class.java)?.let {
                return MappedStatement(Kind.DELETE, null, it.type.java, it.method, false, null)
            }
            // A mapper method without any of the eight annotations fails here, and since nothing
            // is cached, every later call fails the same way.
            throw IllegalStateException("mapper 方法没有 SQL 注解: ${method.declaringClass.name}#${method.name}")
        }

        /**
         * Multi-part values are joined with single spaces, so ["SELECT *", "FROM t"] becomes
         * "SELECT * FROM t".
         */
        private fun join(parts: Array<out String>): String =
            if (parts.size == 1) parts[0] else parts.joinToString(" ")
    }
}
