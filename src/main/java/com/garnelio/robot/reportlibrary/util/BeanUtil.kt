/*
 * Copies field values between objects by reflection, in two modes. copyProperties does a shallow
 * copy from one object onto another, possibly of a different class, matching fields by name. For
 * each pair, isTypeCompatible decides whether it may be copied, and convertValue reshapes the
 * value: numeric widening, rebuilt collections, maps and arrays, or enum lookup. deepCopy builds a
 * new instance of the source's own class through its no-argument constructor and fills it field by
 * field, recursing into nested objects, collections, maps and arrays, while isSimpleType values
 * are shared. Both modes find fields through getFieldMap, whose per-class results stay in
 * FIELD_CACHE for the life of the process.
 */
package com.garnelio.robot.reportlibrary.util

import java.lang.reflect.Field
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Date
import java.util.IdentityHashMap
import java.lang.reflect.Array as ReflectArray

object BeanUtil {

    /**
     * Keyed by class; each entry maps field name to Field for that class and every superclass
     * below Object. Entries are added on first lookup and never removed.
     */
    private val FIELD_CACHE = HashMap<Class<*>, Map<String, Field>>()

    /**
     * 通用的字段复制方法
     */
    fun copyProperties(source: Any?, target: Any?) {
        // Either null argument throws before any field is read, so the target is left untouched.
        if (source == null || target == null) {
            throw IllegalArgumentException("源对象和目标对象不能为null")
        }
        // Target fields come from the whole target hierarchy, so a source field can land in a
        // field the target declares in a superclass.
        val targetFields = getFieldMap(target.javaClass)
        // Source classes are walked from the runtime class upward. If a subclass and its
        // superclass declare the same name, both write the same target field, and the superclass
        // value, written last, wins.
        var c: Class<*>? = source.javaClass
        while (c != null && c != Any::class.java) {
            val sourceFields = c.declaredFields
            for (sourceField in sourceFields) {
                // Static fields (such as the compiler-added $stable) are not bean state.
                if (java.lang.reflect.Modifier.isStatic(sourceField.modifiers)) continue
                try {
                    val targetField = targetFields[sourceField.name]
                    // Fields with no same-named target field, or an incompatible type, are skipped
                    // silently. For example, an Int source field into a Long target passes by
                    // widening. Integer into Long with wrappers on both sides does not, since
                    // widening is only considered when one side is primitive.
                    if (targetField != null && isTypeCompatible(sourceField.type, targetField.type)) {
                        sourceField.isAccessible = true
                        targetField.isAccessible = true
                        val value = sourceField.get(source)
                        // A null source value is written as null, replacing whatever the target
                        // field held. A primitive target field cannot hold null and keeps its value.
                        if (value == null && targetField.type.isPrimitive) continue
                        targetField.set(target, convertValue(value, sourceField.type, targetField.type))
                    }
                } catch (e: IllegalAccessException) {
                    // Only IllegalAccessException is wrapped. A parse or cast failure raised while
                    // converting propagates as it is, and fields already copied before it stay
                    // written.
                    throw IllegalArgumentException("copy field fail: ${sourceField.name}", e)
                }
            }
            c = c.superclass
        }
    }

    /**
     * 获取类中所有字段的Map（带缓存优化）
     */
    private fun getFieldMap(clazz: Class<*>): Map<String, Field> {
        // getOrPut builds the map only on a cache miss. Fields are put from subclass to
        // superclass, so on a name clash the superclass field overwrites and is the one returned.
        // Static fields are included here; callers filter them out.
        return FIELD_CACHE.getOrPut(clazz) {
            val fieldMap = HashMap<String, Field>()
            var c: Class<*>? = clazz
            while (c != null && c != Any::class.java) {
                c.declaredFields.forEach { field ->
                    fieldMap[field.name] = field
                }
                c = c.superclass
            }
            fieldMap
        }
    }

    /**
     * 检查源类型和目标类型是否兼容
     */
    private fun isTypeCompatible(sourceType: Class<*>, targetType: Class<*>): Boolean {
        // 完全相同的类型
        if (sourceType == targetType) return true

        // 基本类型和包装类型的兼容性（这里允许混合）
        if (sourceType.isPrimitive || targetType.isPrimitive) {
            // When either side is primitive, the decision ends here. For example, int to Object
            // returns false, because Object is neither a wrapper nor a numeric primitive.
            return isPrimitiveCompatible(sourceType, targetType)
        }

        // 继承关系（目标类型是源类型的父类或接口）
        if (targetType.isAssignableFrom(sourceType)) return true

        // 集合类型的兼容性
        if (Collection::class.java.isAssignableFrom(sourceType) &&
            Collection::class.java.isAssignableFrom(targetType)) {
            // Any collection type matches any other, for example a List field into a Set field;
            // element types are not checked.
            return true
        }

        // Map类型的兼容性
        if (Map::class.java.isAssignableFrom(sourceType) &&
            Map::class.java.isAssignableFrom(targetType)) {
            // Likewise, any Map matches any Map whatever its key and value types.
            return true
        }

        // 数组类型的兼容性
        if (sourceType.isArray && targetType.isArray) {
            // Arrays match when their component types match by these same rules, applied once per
            // dimension. For example, Integer[] to long[] passes through the primitive widening
            // check.
            return isArrayCompatible(sourceType, targetType)
        }

        return false
    }

    /**
     * 基本类型兼容性检查（允许不同精度的数字类型转换）
     */
    private fun isPrimitiveCompatible(sourceType: Class<*>, targetType: Class<*>): Boolean {
        // The first table accepts boxing, such as int to Integer, and the second accepts unboxing,
        // so either direction counts as compatible.
        val primitiveToWrapper = mapOf(
            Boolean::class.java to Boolean::class.javaObjectType,
            Byte::class.java to Byte::class.javaObjectType,
            Short::class.java to Short::class.javaObjectType,
            Char::class.java to Char::class.javaObjectType,
            Int::class.java to Int::class.javaObjectType,
            Long::class.java to Long::class.javaObjectType,
            Float::class.java to Float::class.javaObjectType,
            Double::class.java to Double::class.javaObjectType
        )

        val wrapperToPrimitive = mapOf(
            Boolean::class.javaObjectType to Boolean::class.java,
            Byte::class.javaObjectType to Byte::class.java,
            Short::class.javaObjectType to Short::class.java,
            Char::class.javaObjectType to Char::class.java,
            Int::class.javaObjectType to Int::class.java,
            Long::class.javaObjectType to Long::class.java,
            Float::class.javaObjectType to Float::class.java,
            Double::class.javaObjectType to Double::class.java
        )

        // 检查类型是否相同（包括基本类型和包装类型）
        if (sourceType == targetType) return true

        // 检查基本类型到包装类型的映射
        if (primitiveToWrapper[sourceType] == targetType) return true

        // 检查包装类型到基本类型的映射
        if (wrapperToPrimitive[sourceType] == targetType) return true

        // 允许数字类型之间的转换（类似于强制类型转换）
        return isPrimitiveConvertible(sourceType, targetType)
    }

    /**
     * 检查基本类型之间是否可以转换（考虑精度损失）
     */
    private fun isPrimitiveConvertible(sourceType: Class<*>, targetType: Class<*>): Boolean {
        // 提取基本类型（包装类型转为基本类型）
        val source = getPrimitiveType(sourceType)
        val target = getPrimitiveType(targetType)

        // A type that is neither primitive nor one of the eight wrappers yields null and is
        // rejected here, for example String to int.
        if (source == null || target == null) return false

        // 数字类型的转换层级（不考虑boolean与其他类型的转换）
        return when(source) {
            // Only widening is listed: each source names the wider types it may go to. So Long to
            // Int and Double to Float are false, while Long to Float is accepted. Boolean falls to
            // else and matches only itself or its box.
            Byte::class.java ->
                target == Short::class.java ||
                        target == Int::class.java ||
                        target == Long::class.java ||
                        target == Float::class.java ||
                        target == Double::class.java
            Short::class.java ->
                target == Int::class.java ||
                        target == Long::class.java ||
                        target == Float::class.java ||
                        target == Double::class.java
            // Char widens to Int and wider, but not to Byte or Short.
            Char::class.java ->
                target == Int::class.java ||
                        target == Long::class.java ||
                        target == Float::class.java ||
                        target == Double::class.java
            Int::class.java ->
                target == Long::class.java ||
                        target == Float::class.java ||
                        target == Double::class.java
            Long::class.java ->
                target == Float::class.java ||
                        target == Double::class.java
            Float::class.java ->
                target == Double::class.java
            else -> false
        }
    }

    /**
     * 获取类型的基本类型表示
     */
    private fun getPrimitiveType(type: Class<*>): Class<*>? {
        // Primitives return themselves, wrappers map to their primitive, and anything else gives
        // null.
        if (type.isPrimitive) return type

        return mapOf(
            Boolean::class.javaObjectType to Boolean::class.java,
            Byte::class.javaObjectType to Byte::class.java,
            Short::class.javaObjectType to Short::class.java,
            Char::class.javaObjectType to Char::class.java,
            Int::class.javaObjectType to Int::class.java,
            Long::class.javaObjectType to Long::class.java,
            Float::class.javaObjectType to Float::class.java,
            Double::class.javaObjectType to Double::class.java
        )[type]
    }

    /**
     * 数组类型兼容性检查
     */
    private fun isArrayCompatible(sourceType: Class<*>, targetType: Class<*>): Boolean {
        // An array class always has a component type, so the recursive call works on real element
        // types.
        val sourceComponent = sourceType.componentType
        val targetComponent = targetType.componentType
        return isTypeCompatible(sourceComponent, targetComponent)
    }

    /**
     * 类型转换
     */
    private fun convertValue(value: Any?, sourceType: Class<*>, targetType: Class<*>): Any? {
        // From copyProperties this runs only after isTypeCompatible accepted the pair.
        // convertArray also calls it for each element, using the element's runtime class.
        if (value == null) return null
        if (sourceType == targetType) return value

        // 基本类型和包装类型之间的转换
        if (isPrimitiveCompatible(sourceType, targetType)) {
            // Boxing and widening work by parsing the value's text. An Int 7 headed for a Long
            // field becomes "7".toLong() = 7L, and a Float 1.5 into a Double gives 1.5.
            return convertPrimitiveValue(value, targetType)
        }

        // 集合类型转换
        if (Collection::class.java.isAssignableFrom(sourceType) &&
            Collection::class.java.isAssignableFrom(targetType)) {
            // Elements are carried over by reference, without converting each one.
            return convertCollection(value as Collection<*>, targetType)
        }

        // Map类型转换
        if (Map::class.java.isAssignableFrom(sourceType) &&
            Map::class.java.isAssignableFrom(targetType)) {
            return convertMap(value as Map<*, *>, targetType)
        }

        // 数组类型转换
        if (sourceType.isArray && targetType.isArray) {
            // Arrays are rebuilt with the target's component type rather than reused.
            return convertArray(value, targetType)
        }

        // 枚举类型转换
        if (targetType.isEnum) {
            // Enum lookup is reached only when none of the branches above applied and the target
            // is an enum.
            return convertEnum(value, targetType)
        }

        // 继承关系不需要转换
        if (targetType.isAssignableFrom(sourceType)) {
            return value
        }

        // 转换失败，返回原值
        return value
    }

    /**
     * 基本类型和包装类型之间的转换
     */
    private fun convertPrimitiveValue(value: Any, targetType: Class<*>): Any {
        // Each target, primitive or wrapper, is parsed from value.toString(); a Short 300 going to
        // Int gives 300. Boolean is true only for the text "true" in any letter case. Char takes
        // the first character of the text. Text that does not parse throws NumberFormatException
        // to the caller.
        return when {
            targetType == Boolean::class.java || targetType == Boolean::class.javaObjectType ->
                value.toString().toBoolean()

            targetType == Byte::class.java || targetType == Byte::class.javaObjectType ->
                value.toString().toByte()

            targetType == Short::class.java || targetType == Short::class.javaObjectType ->
                value.toString().toShort()

            targetType == Char::class.java || targetType == Char::class.javaObjectType ->
                value.toString()[0]

            targetType == Int::class.java || targetType == Int::class.javaObjectType ->
                value.toString().toInt()

            targetType == Long::class.java || targetType == Long::class.javaObjectType ->
                value.toString().toLong()

            targetType == Float::class.java || targetType == Float::class.javaObjectType ->
                value.toString().toFloat()

            targetType == Double::class.java || targetType == Double::class.javaObjectType ->
                value.toString().toDouble()

            else -> value
        }
    }

    /**
     * 集合类型转换
     */
    private fun convertCollection(source: Collection<*>, targetType: Class<*>): Collection<*> {
        // A target class with an accessible no-argument constructor, such as ArrayList, is
        // instantiated as it is. Interface targets such as List or Set throw here and fall back
        // below.
        val target: MutableCollection<Any?> = try {
            @Suppress("UNCHECKED_CAST")
            targetType.getDeclaredConstructor().newInstance() as MutableCollection<Any?>
        } catch (e: Exception) {
            // 如果目标类型不可实例化，使用常见的集合实现
            when {
                // A target that is neither List nor Set, for example Collection itself, gets the
                // source instance back, so source and target share it.
                List::class.java.isAssignableFrom(targetType) -> ArrayList()
                Set::class.java.isAssignableFrom(targetType) -> HashSet()
                else -> return source
            }
        }
        // Elements go across in iteration order. A HashSet target drops duplicates, so [a, a, b]
        // becomes two elements.
        source.forEach { element ->
            target.add(element)
        }
        return target
    }

    /**
     * Map类型转换
     */
    private fun convertMap(source: Map<*, *>, targetType: Class<*>): Map<*, *> {
        // Same pattern as collections: the target map class's no-argument constructor is tried
        // first, with HashMap as the fallback; keys and values are copied by reference.
        val target: MutableMap<Any?, Any?> = try {
            @Suppress("UNCHECKED_CAST")
            targetType.getDeclaredConstructor().newInstance() as MutableMap<Any?, Any?>
        } catch (e: Exception) {
            HashMap()
        }
        source.forEach { (key, value) ->
            target[key] = value
        }
        return target
    }

    /**
     * 数组类型转换
     */
    private fun convertArray(sourceArray: Any, targetType: Class<*>): Any {
        val componentType = targetType.componentType
        // The source is read as an object array, and its length sizes the new array of the target
        // component type.
        val length = (sourceArray as Array<*>).size
        val result = ReflectArray.newInstance(componentType, length)

        for (i in 0 until length) {
            val element = sourceArray[i]
            val convertedElement = if (element != null) {
                // Each element is converted by its own runtime class. For example, an Integer from
                // an Integer[] headed for long[] takes the primitive path and becomes a long.
                convertValue(element, element.javaClass, componentType)
            } else {
                null
            }
            ReflectArray.set(result, i, convertedElement)
        }

        return result
    }

    /**
     * 枚举类型转换
     */
    private fun convertEnum(value: Any, targetType: Class<*>): Any? {
        // enumConstants is null when the target class is not an enum, and the result is then null.
        val enumConstants = targetType.enumConstants
        if (enumConstants == null) return null

        // A String matches a constant by exact, case-sensitive name. A Number picks by ordinal
        // after toInt, so 2 gives the third constant and 7.9 gives the eighth. No match, or any
        // other value type, gives null.
        return if (value is String) {
            // 通过名称查找
            enumConstants.find { (it as Enum<*>).name == value }
        } else if (value is Number) {
            // 通过序数查找
            enumConstants.getOrNull(value.toInt())
        } else {
            null
        }
    }

    /**
     * 深度复制 - 递归复制对象及其所有属性
     */
    fun <T> deepCopy(source: T?, copies: MutableMap<Any, Any> = IdentityHashMap()): T? {
        // The default IdentityHashMap compares by reference, so equal but distinct objects each
        // get their own copy, while one object reached twice maps to a single copy.
        if (source == null) {
            return null
        }
        // An object met again in the same copy, such as a child's parent, gets its one copy.
        @Suppress("UNCHECKED_CAST")
        copies[source]?.let { return it as T }

        return try {
            @Suppress("UNCHECKED_CAST")
            val target = source.javaClass.getDeclaredConstructor().newInstance() as T
            // The target is registered before its fields are copied. Without this, a cycle such as
            // parent to child to parent would recurse without end.
            copies[source] = target as Any
            deepCopyProperties(source, target, copies)
            target
        } catch (e: Exception) {
            // Any failure, including a class with no no-argument constructor, surfaces as a
            // RuntimeException wrapping the cause.
            throw RuntimeException("深度复制失败", e)
        }
    }

    /**
     * 深度复制属性值
     */
    private fun deepCopyProperties(source: Any?, target: Any?, copies: MutableMap<Any, Any>) {
        if (source == null || target == null) {
            return
        }

        // Source and target are normally the same class here, so both maps hold the same names.
        val sourceFields = getFieldMap(source.javaClass)
        val targetFields = getFieldMap(target.javaClass)

        for ((fieldName, sourceField) in sourceFields) {
            val targetField = targetFields[fieldName] ?: continue
            // Static fields (such as the compiler-added $stable) are not bean state.
            if (java.lang.reflect.Modifier.isStatic(sourceField.modifiers)) continue

            try {
                sourceField.isAccessible = true
                targetField.isAccessible = true

                val value = sourceField.get(source)
                // Null source values are skipped, leaving whatever the no-argument constructor
                // set. copyProperties, by contrast, writes null into non-primitive fields.
                if (value == null) {
                    continue
                }

                when {
                    // Dispatch uses the value's runtime class, not the field's declared type.
                    // Simple values are shared, containers are rebuilt, and anything else recurses
                    // through deepCopy with the same copies map.
                    isSimpleType(value.javaClass) -> {
                        targetField.set(target, value)
                    }
                    Collection::class.java.isAssignableFrom(value.javaClass) -> {
                        // Collections, maps and arrays are not entered in copies, so one list
                        // referenced by two fields ends up as two separate lists in the copy.
                        targetField.set(target, deepCopyCollection(value as Collection<*>, copies))
                    }
                    Map::class.java.isAssignableFrom(value.javaClass) -> {
                        targetField.set(target, deepCopyMap(value as Map<*, *>, copies))
                    }
                    value.javaClass.isArray -> {
                        targetField.set(target, deepCopyArray(value, copies))
                    }
                    else -> {
                        // 递归深度复制复杂对象
                        targetField.set(target, deepCopy(value, copies))
                    }
                }
            } catch (e: Exception) {
                // A field that cannot be copied fails the whole copy, not left incomplete.
                throw RuntimeException("深度复制字段失败: $fieldName", e)
            }
        }
    }

    /**
     * 深度复制集合
     */
    private fun deepCopyCollection(source: Collection<*>, copies: MutableMap<Any, Any>): Collection<*> {
        // 尝试创建相同类型的集合，失败时使用常见的集合实现
        val target: MutableCollection<Any?> = try {
            @Suppress("UNCHECKED_CAST")
            source.javaClass.getDeclaredConstructor().newInstance() as MutableCollection<Any?>
        } catch (_: Exception) {
            // A collection class without a usable no-argument constructor falls back by interface.
            // One that is neither List nor Set is returned itself, shared with the source.
            when {
                List::class.java.isAssignableFrom(source.javaClass) -> ArrayList()
                Set::class.java.isAssignableFrom(source.javaClass) -> HashSet()
                else -> return source
            }
        }

        // Null elements are not added, so a list [a, null, b] is copied as two elements.
        source.forEach { element ->
            if (element != null) {
                val copiedElement = if (isSimpleType(element.javaClass)) {
                    element
                } else {
                    // Non-simple elements go through deepCopy, which needs a no-argument
                    // constructor on the element's own class.
                    deepCopy(element, copies)
                }
                target.add(copiedElement)
            }
        }
        return target
    }

    /**
     * 深度复制Map
     */
    private fun deepCopyMap(source: Map<*, *>, copies: MutableMap<Any, Any>): Map<*, *> {
        // 尝试创建相同类型的Map，失败时使用HashMap
        val target: MutableMap<Any?, Any?> = try {
            @Suppress("UNCHECKED_CAST")
            source.javaClass.getDeclaredConstructor().newInstance() as MutableMap<Any?, Any?>
        } catch (_: Exception) {
            HashMap()
        }

        // Unlike collections, null keys and values are kept. Non-simple keys are deep-copied too,
        // so each copied key is a new object.
        source.forEach { (key, value) ->
            val copiedKey = if (key != null && !isSimpleType(key.javaClass)) {
                deepCopy(key, copies)
            } else {
                key
            }

            val copiedValue = if (value != null && !isSimpleType(value.javaClass)) {
                deepCopy(value, copies)
            } else {
                value
            }

            target[copiedKey] = copiedValue
        }
        return target
    }

    /**
     * 深度复制数组
     */
    private fun deepCopyArray(sourceArray: Any, copies: MutableMap<Any, Any>): Any {
        // The new array keeps the source's component type, so int[] stays int[]. ReflectArray.get
        // boxes each int, isSimpleType accepts the box, and set unboxes it back.
        val componentType = sourceArray.javaClass.componentType
        val length = ReflectArray.getLength(sourceArray)
        val targetArray = ReflectArray.newInstance(componentType, length)

        for (i in 0 until length) {
            val element = ReflectArray.get(sourceArray, i)
            val copiedElement = if (element != null &&
                !isSimpleType(element.javaClass)) {
                deepCopy(element, copies)
            } else {
                element
            }
            ReflectArray.set(targetArray, i, copiedElement)
        }

        return targetArray
    }

    /**
     * Values of these types are shared between source and copy rather than copied. This covers
     * every Number subclass, every enum and java.util.Date.
     */
    private fun isSimpleType(clazz: Class<*>): Boolean {
        return clazz.isPrimitive ||
                clazz == String::class.java ||
                clazz == Int::class.javaObjectType ||
                clazz == Long::class.javaObjectType ||
                clazz == Double::class.javaObjectType ||
                clazz == Float::class.javaObjectType ||
                clazz == Boolean::class.javaObjectType ||
                clazz == Char::class.javaObjectType ||
                clazz == Byte::class.javaObjectType ||
                clazz == Short::class.javaObjectType ||
                clazz == Date::class.java ||
                clazz == LocalDateTime::class.java ||
                clazz == LocalDate::class.java ||
                clazz == LocalTime::class.java ||
                Number::class.java.isAssignableFrom(clazz) ||
                clazz.isEnum
    }
}
