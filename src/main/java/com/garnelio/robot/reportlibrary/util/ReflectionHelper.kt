package com.garnelio.robot.reportlibrary.util

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.HashMap

/**
 * Central registry and reflection utility for all Aspose.Words API interactions.
 *
 * This object has two responsibilities:
 *  1. Reflection engine – generic [newInstance], [callMethod], [callStaticMethod],
 *     [getField], [getStaticField], and [setField] helpers.
 *  2. Constant registry – the Aspose class names used by the library.
 *
 * Usage pattern:
 * ```
 * val doc = ReflectionHelper.newInstance(ReflectionHelper.CLASS_DOCUMENT, path, loadOpts)
 * val tables = ReflectionHelper.callMethod(doc, "getChildNodes", ReflectionHelper.NODE_TYPE_TABLE, true)
 * ```
 */
object ReflectionHelper {

    // -------------------------------------------------------------------------
    // Class name constants
    // -------------------------------------------------------------------------

    private const val ASPOSE_WORDS_PKG = "com.aspose.words."

    /** Fully-qualified Aspose.Words class names used throughout the library. */
    val CLASS_DOCUMENT            = "$ASPOSE_WORDS_PKG"  + "Document"
    val CLASS_TABLE               = "$ASPOSE_WORDS_PKG"  + "Table"
    val CLASS_ROW                 = "$ASPOSE_WORDS_PKG"  + "Row"
    val CLASS_CELL                = "$ASPOSE_WORDS_PKG"  + "Cell"
    val CLASS_PARAGRAPH           = "$ASPOSE_WORDS_PKG"  + "Paragraph"
    val CLASS_RANGE               = "$ASPOSE_WORDS_PKG"  + "Range"
    val CLASS_BOOKMARK            = "$ASPOSE_WORDS_PKG"  + "Bookmark"
    val CLASS_LAYOUT_COLLECTOR    = "$ASPOSE_WORDS_PKG"  + "LayoutCollector"
    val CLASS_DOCUMENT_BUILDER    = "$ASPOSE_WORDS_PKG"  + "DocumentBuilder"
    val CLASS_FIND_REPLACE_OPTIONS = "$ASPOSE_WORDS_PKG" + "FindReplaceOptions"
    val CLASS_LOAD_OPTIONS        = "$ASPOSE_WORDS_PKG"  + "LoadOptions"
    val CLASS_NODE_TYPE           = "$ASPOSE_WORDS_PKG"  + "NodeType"
    val CLASS_PREFERRED_WIDTH     = "$ASPOSE_WORDS_PKG"  + "PreferredWidth"
    val CLASS_PREFERRED_WIDTH_TYPE = "$ASPOSE_WORDS_PKG" + "PreferredWidthType"
    val CLASS_TABLE_ALIGNMENT     = "$ASPOSE_WORDS_PKG"  + "TableAlignment"
    val CLASS_PARAGRAPH_ALIGNMENT = "$ASPOSE_WORDS_PKG"  + "ParagraphAlignment"
    val CLASS_TAB_ALIGNMENT       = "$ASPOSE_WORDS_PKG"  + "TabAlignment"
    val CLASS_TAB_LEADER          = "$ASPOSE_WORDS_PKG"  + "TabLeader"
    val CLASS_UNDERLINE           = "$ASPOSE_WORDS_PKG"  + "Underline"

    // -------------------------------------------------------------------------
    // NodeType values (resolved once via reflection)
    // -------------------------------------------------------------------------

    /** [com.aspose.words.NodeType.TABLE] */
    val NODE_TYPE_TABLE: Int = try {
        // This runs while the object itself is being initialised, so the lookup path
        // (getStaticField, then findField) must not touch PRIMITIVE_TO_WRAPPER, which is declared
        // further down and is still null at this point. Field.get boxes the static int, which is
        // why the cast is to Int.
        getStaticField(CLASS_NODE_TYPE, "TABLE") as Int
    } catch (e: Exception) {
        // An exception here aborts initialisation of ReflectionHelper. The first access fails with
        // ExceptionInInitializerError, and every later access fails with NoClassDefFoundError.
        throw RuntimeException("Failed to initialize NodeType.TABLE", e)
    }

    // -------------------------------------------------------------------------
    // Primitive ↔ wrapper mapping (used for argument type matching)
    // -------------------------------------------------------------------------

    private val PRIMITIVE_TO_WRAPPER = HashMap<Class<*>, Class<*>>().also { m ->
        m[Boolean::class.javaPrimitiveType!!] = Boolean::class.javaObjectType
        m[Byte::class.javaPrimitiveType!!] = Byte::class.javaObjectType
        m[Char::class.javaPrimitiveType!!] = Char::class.javaObjectType
        m[Short::class.javaPrimitiveType!!] = Short::class.javaObjectType
        m[Int::class.javaPrimitiveType!!] = Int::class.javaObjectType
        m[Long::class.javaPrimitiveType!!] = Long::class.javaObjectType
        m[Float::class.javaPrimitiveType!!] = Float::class.javaObjectType
        m[Double::class.javaPrimitiveType!!] = Double::class.javaObjectType
    }
    private val WRAPPER_TO_PRIMITIVE = HashMap<Class<*>, Class<*>>().also { m ->
        PRIMITIVE_TO_WRAPPER.forEach { (prim, wrap) -> m[wrap] = prim }
    }

    // -------------------------------------------------------------------------
    // Object instantiation
    // -------------------------------------------------------------------------

    /**
     * Instantiates an object by class name, selecting the first constructor that
     * matches the supplied [args].
     *
     * @param className  fully-qualified class name (use the [CLASS_*] constants)
     * @param args       constructor arguments; pass none for a no-arg constructor
     */
    fun newInstance(className: String, vararg args: Any?): Any {
        val clazz = Class.forName(className)
        if (args.isEmpty()) {
            return clazz.getDeclaredConstructor().newInstance()
        }
        // Constructors are not inherited, so unlike findMethod there is no superclass search here.
        for (constructor in clazz.declaredConstructors) {
            val paramTypes = constructor.parameterTypes
            if (paramTypes.size != args.size) continue
            if (paramTypes.indices.all { i -> if (args[i] == null) !paramTypes[i].isPrimitive else isAssignable(paramTypes[i], args[i]!!.javaClass) }) {
                constructor.isAccessible = true
                return constructor.newInstance(*args)
            }
        }
        // The message lists the runtime argument types, for example
        // "com.aspose.words.Document.<init>(java.lang.String,null)".
        throw NoSuchMethodException(
            "${clazz.name}.<init>(${args.map { it?.javaClass?.name ?: "null" }.joinToString(",")})"
        )
    }

    // -------------------------------------------------------------------------
    // Instance method calls
    // -------------------------------------------------------------------------

    /**
     * Calls [methodName] on [obj], resolving the overloaded method that matches [args].
     * Returns the method's return value, or null for void methods.
     *
     * @param obj        target Aspose object
     * @param methodName method name without parentheses, e.g. "getChildNodes"
     * @param args       method arguments; pass none for parameterless methods
     */
    fun callMethod(obj: Any?, methodName: String, vararg args: Any?): Any? {
        // A null receiver yields null instead of throwing, so a chain of calls passes null along.
        // Because void methods also return null, a null result does not tell the two cases apart.
        if (obj == null) return null
        val method = findMethod(obj.javaClass, methodName, args)
        method.isAccessible = true
        // An exception thrown by the target method arrives wrapped in InvocationTargetException.
        return method.invoke(obj, *args)
    }

    // -------------------------------------------------------------------------
    // Static method calls
    // -------------------------------------------------------------------------

    /**
     * Calls a static [methodName] on the class identified by [className].
     */
    fun callStaticMethod(className: String, methodName: String, vararg args: Any?): Any? {
        val clazz = Class.forName(className)
        val method = findMethod(clazz, methodName, args)
        method.isAccessible = true
        return method.invoke(null, *args)
    }

    // -------------------------------------------------------------------------
    // Field access
    // -------------------------------------------------------------------------

    /**
     * Reads the value of [fieldName] from [obj].
     * Works for enum constants stored as static fields.
     */
    fun getField(obj: Any?, fieldName: String): Any? {
        if (obj == null) return null
        // This searches the declared fields of the object's class and its superclasses. Field.get
        // ignores the receiver for static fields, so static constants reached through an instance
        // work too.
        val field = findField(obj.javaClass, fieldName)
        field.isAccessible = true
        return field.get(obj)
    }

    /**
     * Reads the value of a static [fieldName] from the class identified by [className].
     */
    fun getStaticField(className: String, fieldName: String): Any? {
        val clazz = Class.forName(className)
        val field = findField(clazz, fieldName)
        field.isAccessible = true
        return field.get(null)
    }

    /**
     * Sets [fieldName] on [obj] to [value].
     */
    fun setField(obj: Any?, fieldName: String, value: Any?) {
        // A null target is silently ignored, in the same way callMethod and getField return null.
        if (obj == null) return
        val field = findField(obj.javaClass, fieldName)
        field.isAccessible = true
        field.set(obj, value)
    }

    // -------------------------------------------------------------------------
    // Convenience named helpers for commonly-used enum values
    // -------------------------------------------------------------------------

    /** Returns a [com.aspose.words.BreakType] constant by name (public fields only). */
    fun getBreakTypeEnum(name: String): Any? =
        getBreakTypeClass().getField(name).get(null)

    /** Returns the [com.aspose.words.BreakType] class. */
    fun getBreakTypeClass(): Class<*> = Class.forName("$ASPOSE_WORDS_PKG" + "BreakType")

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private fun findMethod(clazz: Class<*>, methodName: String, args: Array<out Any?>?): Method {
        // With no arguments only an exact parameterless declaration matches. The search climbs
        // superclasses but stops before Object and never looks at interfaces.
        if (args == null || args.isEmpty()) {
            return try {
                clazz.getDeclaredMethod(methodName)
            } catch (e: NoSuchMethodException) {
                val superClass = clazz.superclass
                if (superClass == null || superClass == Any::class.java) throw e
                findMethod(superClass, methodName, args)
            }
        }
        // The first matching overload wins, and declaredMethods has no defined order. If a null
        // argument fits several overloads, the choice between them is arbitrary. Methods in the
        // subclass are checked before its superclasses, so an override is found first.
        for (method in clazz.declaredMethods) {
            if (method.name != methodName) continue
            val paramTypes = method.parameterTypes
            if (paramTypes.size != args.size) continue
            // A null argument matches any non-primitive parameter, because a null cannot be passed
            // to a primitive.
            if (paramTypes.indices.all { i -> if (args[i] == null) !paramTypes[i].isPrimitive else isAssignable(paramTypes[i], args[i]!!.javaClass) }) {
                return method
            }
        }
        val superClass = clazz.superclass
        if (superClass == null || superClass == Any::class.java) {
            throw NoSuchMethodException(
                "${clazz.name}.$methodName(${args.map { it?.javaClass?.name ?: "null" }.joinToString(",")})"
            )
        }
        return findMethod(superClass, methodName, args)
    }

    private fun findField(clazz: Class<*>, fieldName: String): Field {
        return try {
            clazz.getDeclaredField(fieldName)
        } catch (e: NoSuchFieldException) {
            val superClass = clazz.superclass
            if (superClass == null || superClass == Any::class.java) throw e
            findField(superClass, fieldName)
        }
    }

    private fun isAssignable(paramType: Class<*>, argType: Class<*>): Boolean {
        // No widening is done. An Int argument (boxed as Integer) matches an int or Integer
        // parameter but not a long. Calling a method(long) with 5 therefore ends in
        // NoSuchMethodException.
        if (paramType.isAssignableFrom(argType)) return true
        // Primitive param, wrapper arg
        if (paramType.isPrimitive) {
            // Vararg arguments always arrive boxed, so this branch is what lets Integer match an
            // int parameter.
            val wrapper = PRIMITIVE_TO_WRAPPER[paramType]
            if (wrapper != null && wrapper.isAssignableFrom(argType)) return true
        }
        // Wrapper param, primitive arg
        if (argType.isPrimitive) {
            val wrapper = PRIMITIVE_TO_WRAPPER[argType]
            if (wrapper != null && paramType.isAssignableFrom(wrapper)) return true
        }
        return false
    }
}
