/*
 * Reads and writes bean fields by reflection. Names are matched after dropping underscores and
 * case, so column and property names meet. Each class's field map, including superclass fields, is
 * built once and cached for all threads. get, getPath and set all resolve fields through that map.
 * newInstance uses a no-argument constructor, even a private one.
 */
package com.garnelio.robot.reportlibrary.db.mybatis

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 领域Bean私有字段反射访问的共用支点（字段名→属性名归一化、
 * 自动类型转换、字段注入、实例化）。
 */
internal object BeanAccess {
    /**
     * Holds one scanned field map per class, shared by all threads.
     */
    private val CACHE = ConcurrentHashMap<Class<*>?, Map<String?, Field?>>()

    /** 字段带继承链：自顶向下扫描，子类同名字段覆盖父类同名字段。 */
    private fun fieldsOf(type: Class<*>?): Map<String?, Field?> {
        return CACHE.computeIfAbsent(type) { key -> scan(key) }
    }

    private fun scan(type: Class<*>?): MutableMap<String?, Field?> {
        val map: MutableMap<String?, Field?> = HashMap<String?, Field?>()
        var chain: ArrayDeque<Class<*>?> = ArrayDeque<Class<*>?>()
        var current: Class<*>? = type
        while (current != null && current != Any::class.java) {
            chain.addFirst(current)
            current = current.getSuperclass()
        }
        for (clazz in chain) {
            for (field in clazz!!.getDeclaredFields()) {
                // Static and synthetic fields are skipped, so only instance state is mapped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue
                }
                field.setAccessible(true)
                // Two fields of one class that normalize alike, such as user_name and userName,
                // share one key; whichever getDeclaredFields returns later wins.
                map[normalize(field.getName())] = field
            }
        }
        return map
    }

    /** 列名归一（忽略下划线与大小写）：`user_name` ↔ `userName` */
    private fun normalize(name: String): String {
        return name.replace("_", "").lowercase(Locale.ROOT)
    }

    fun findField(type: Class<*>?, columnOrProperty: String): Field? {
        return fieldsOf(type)[normalize(columnOrProperty)]
    }

    fun get(bean: Any?, property: String): Any? {
        if (bean == null) {
            return null
        }
        // An unknown property yields null, which cannot be told apart from a field holding null.
        val field = findField(bean.javaClass, property) ?: return null
        try {
            return field.get(bean)
        } catch (e: IllegalAccessException) {
            throw IllegalStateException("读取属性失败: " + bean.javaClass.getName() + "." + property, e)
        }
    }

    /** 按点分路径取值：`profile.school.name` 逐级取 Bean 字段 / Map 键，任一段缺失得 null */
    @JvmStatic
    fun getPath(bean: Any?, path: String): Any? {
        var current: Any? = bean
        var start = 0
        while (current != null) {
            val dot = path.indexOf('.', start)
            val property = if (dot < 0) path.substring(start) else path.substring(start, dot)
            // Map segments are looked up by exact key without normalization; bean segments go
            // through findField.
            current = if (current is MutableMap<*, *>) {
                (current as MutableMap<String?, Any?>)[property]
            } else {
                get(current, property)
            }
            if (dot < 0) {
                return current
            }
            start = dot + 1
        }
        // Reached only when the bean is null or a segment before the last yields null.
        return null
    }

    @JvmStatic
    fun set(bean: Any, property: String, value: Any?) {
        val field = findField(bean.javaClass, property)
        // Writes to an unknown property are silently ignored.
        if (field == null) {
            return
        }
        try {
            val target = field.getType()
            // The value is converted by TypeConverters.coerce, using the field's raw and generic
            // types, before assignment.
            field.set(bean, TypeConverters.coerce(value, target, field.getGenericType()))
        } catch (e: IllegalAccessException) {
            throw IllegalStateException("写入属性失败: " + bean.javaClass.getName() + "." + property, e)
        }
    }

    fun <T> newInstance(type: Class<T>): T {
        try {
            val constructor = type.getDeclaredConstructor()
            // setAccessible allows private constructors. Any reflective failure, including a
            // missing no-argument constructor, becomes an IllegalStateException.
            constructor.setAccessible(true)
            return constructor.newInstance()
        } catch (e: ReflectiveOperationException) {
            throw IllegalStateException("需要一个无参构造函数: " + type.getName(), e)
        }
    }
}
