/*
 * Resolves classes by name, then calls constructors, instance methods and static methods, or reads
 * and writes fields, by reflection. Candidates are matched against the runtime classes of the
 * argument values, not against declared types. Each call path first tries a strict pass, where a
 * non-null argument's class must be assignable to the parameter type. If that fails, a looser pass
 * also accepts a wrapper object for a primitive parameter, and the first candidate that fits wins.
 * Method and field lookups climb the superclass chain from the receiver's class, and loaded
 * classes are kept in one shared map filled by loadClass.
 */
package com.garnelio.robot.reportlibrary.util

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.util.function.BiPredicate

/**
 * Java反射工具类
 * 用于通过反射调用Java类和方法
 */
object ReflectionUtil {
    
    // 缓存已加载的类
    private val classCache: MutableMap<String, Class<*>> = HashMap()
    
    /**
     * 加载指定名称的类
     * 
     * @param className 完整的类名
     * @return 加载的类
     */
    fun loadClass(className: String): Class<*> {
        // getOrPut stores a value only after Class.forName returns, so a ClassNotFoundException
        // leaves nothing cached and a later call for the same name tries again; a cache hit skips
        // class loading entirely.
        return classCache.getOrPut(className) {
            Class.forName(className)
        }
    }
    
    /**
     * 创建指定类名的实例
     * 
     * @param className 完整的类名
     * @param args 构造函数参数
     * @return 创建的对象实例
     */
    fun createInstance(className: String, vararg args: Any?): Any {
        val clazz = loadClass(className)
        
        // With no arguments, the no-arg constructor is fetched with getDeclaredConstructor and
        // invoked directly, without the accessibility change the other paths make, and no fallback
        // search runs.
        if (args.isEmpty()) {
            // 如果没有参数，使用无参构造函数
            return clazz.getDeclaredConstructor().newInstance()
        } else {
            // 根据参数类型查找构造函数
            val argTypes = args.map { it?.javaClass ?: Any::class.java }.toTypedArray<Class<*>>()
            // The strict pass rejects a constructor only when a non-null argument's class is not
            // assignable to its parameter or a null lands on a primitive parameter.
            val constructor = findConstructor(clazz, argTypes, *args)
            return if (constructor != null) {
                // findConstructor has already made this constructor accessible, so a private one
                // can be invoked here.
                constructor.newInstance(*args)
            } else {
                // 检查参数类型是否兼容
                val areTypesCompatible = BiPredicate<Class<*>, Any?> { paramType, arg ->
                    if (arg == null) {
                        // null可以传递给任何引用类型
                        return@BiPredicate !paramType.isPrimitive
                    }
                    
                    // Reached only for non-null arguments, so argType is the boxed runtime class,
                    // for example Integer for a Kotlin Int passed through the vararg.
                    val argType = arg.javaClass
                    
                    // 检查直接兼容性 - 参数类型是否与实例类型兼容
                    if (paramType.isAssignableFrom(argType)) {
                        return@BiPredicate true
                    }
                    
                    // 处理原始类型的特殊情况
                    if (paramType.isPrimitive) {
                        // 原始类型处理：接受对应的包装类实例
                        when (paramType) {
                            // Needed because isAssignableFrom is false between a primitive and its
                            // wrapper. For a constructor taking int and the argument 5, the strict
                            // pass rejects int against Integer, while this branch matches int to
                            // Integer, and newInstance unboxes the value.
                            Boolean::class.java -> argType == Boolean::class.javaObjectType
                            Byte::class.java -> argType == Byte::class.javaObjectType
                            Char::class.java -> argType == Char::class.javaObjectType
                            Short::class.java -> argType == Short::class.javaObjectType
                            Int::class.java -> argType == Int::class.javaObjectType
                            Long::class.java -> argType == Long::class.javaObjectType
                            Float::class.java -> argType == Float::class.javaObjectType
                            Double::class.java -> argType == Double::class.javaObjectType
                            else -> false
                        }
                    } else {
                        // 非原始类型处理
                        when (paramType) {
                            Boolean::class.java -> argType == Boolean::class.java
                            Byte::class.java -> argType == Byte::class.java
                            Char::class.java -> argType == Char::class.java
                            Short::class.java -> argType == Short::class.java
                            Int::class.java -> argType == Int::class.java
                            Long::class.java -> argType == Long::class.java
                            Float::class.java -> argType == Float::class.java
                            Double::class.java -> argType == Double::class.java
                            else -> false
                        }
                    }
                }
                
                // 详细匹配已失败，尝试使用更宽松的匹配规则（参数数量及类型兼容）
                val matchingConstructor = clazz.declaredConstructors.firstOrNull { ctor ->
                    val paramTypes = ctor.parameterTypes
                    // Arity is checked before any position, so args[i] below always stays in
                    // range.
                    if (paramTypes.size != args.size) return@firstOrNull false
                    
                    // 尝试匹配参数
                    paramTypes.indices.all { i ->
                        val paramType = paramTypes[i]
                        val arg = args[i]
                        
                        // Every position must pass, and all() stops at the first incompatible
                        // argument.
                        areTypesCompatible.test(paramType, arg)
                    }
                }
                
                if (matchingConstructor != null) {
                    // Set so that private or package-private constructors found by this pass can
                    // be called as well.
                    matchingConstructor.isAccessible = true
                    matchingConstructor.newInstance(*args)
                } else {
                    // Reached when no declared constructor has the same parameter count with
                    // compatible types at every position; the message gives only the count.
                    throw NoSuchMethodException("No constructor found for $className with ${args.size} parameters")
                }
            }
        }
    }
    
    /**
     * 查找合适的构造函数
     */
    private fun findConstructor(clazz: Class<*>, argTypes: Array<Class<*>>, vararg args: Any?): Constructor<*>? {
        // Only this class's own constructors are searched, and the first one that fits, in
        // declaredConstructors order, is used.
        for (constructor in clazz.declaredConstructors) {
            val paramTypes = constructor.parameterTypes
            
            // 检查参数数量
            if (paramTypes.size != argTypes.size) continue
            
            // 检查参数类型兼容性
            var match = true
            // A null argument only rules out a primitive parameter. Otherwise a constructor is
            // accepted on parameter count plus the non-null positions.
            for (i in paramTypes.indices) {
                // 确保参数有值
                if (args[i] == null && paramTypes[i].isPrimitive) { match = false; break }
                // Non-null positions compare the argument's runtime class, so a subclass instance
                // fits a supertype parameter, but a boxed Integer does not fit an int parameter.
                if (args[i] != null) {
                    // 检查参数类型兼容性
                    if (!paramTypes[i].isAssignableFrom(args[i]!!.javaClass)) {
                        match = false
                        break
                    }
                }
            }
            
            // When every argument is null and no parameter is primitive, a constructor matches on
            // parameter count alone, so among several such overloads the one listed first is
            // picked.
            if (match) {
                constructor.isAccessible = true
                return constructor
            }
        }
        // A null result sends createInstance to its looser, wrapper-aware pass.
        return null
    }
    
    /**
     * 调用对象的方法
     * 
     * @param obj 对象实例（为null时直接返回null）
     * @param methodName 方法名
     * @param args 参数
     * @return 方法返回值
     */
    fun invokeMethod(obj: Any?, methodName: String?, vararg args: Any?): Any? {
        // A null receiver short-circuits before any lookup, so no exception is raised even when
        // the method name does not exist.
        if (obj == null) return null
        
        // 获取参数类型
        val argTypes = args.map { it?.javaClass ?: Any::class.java }.toTypedArray<Class<*>>()
        
        // 查找方法
        val method = findMethod(obj.javaClass, methodName, argTypes, *args)
            ?: return run {
                // 检查参数类型是否兼容
                val areTypesCompatible = BiPredicate<Class<*>, Any?> { paramType, arg ->
                    if (arg == null) {
                        // null可以传递给任何引用类型
                        return@BiPredicate !paramType.isPrimitive
                    }
                    
                    val argType = arg.javaClass
                    
                    // 检查直接兼容性 - 参数类型是否与实例类型兼容
                    if (paramType.isAssignableFrom(argType)) {
                        return@BiPredicate true
                    }
                    
                    // 处理原始类型的特殊情况
                    if (paramType.isPrimitive) {
                        // 原始类型处理：接受对应的包装类实例
                        when (paramType) {
                            // Same primitive-to-wrapper rule as in createInstance: a method taking
                            // long accepts a Long argument here after the strict pass has rejected
                            // it.
                            Boolean::class.java -> argType == Boolean::class.javaObjectType
                            Byte::class.java -> argType == Byte::class.javaObjectType
                            Char::class.java -> argType == Char::class.javaObjectType
                            Short::class.java -> argType == Short::class.javaObjectType
                            Int::class.java -> argType == Int::class.javaObjectType
                            Long::class.java -> argType == Long::class.javaObjectType
                            Float::class.java -> argType == Float::class.javaObjectType
                            Double::class.java -> argType == Double::class.javaObjectType
                            else -> false
                        }
                    } else {
                        // 非原始类型处理
                        when (paramType) {
                            Boolean::class.java -> argType == Boolean::class.java
                            Byte::class.java -> argType == Byte::class.java
                            Char::class.java -> argType == Char::class.java
                            Short::class.java -> argType == Short::class.java
                            Int::class.java -> argType == Int::class.java
                            Long::class.java -> argType == Long::class.java
                            Float::class.java -> argType == Float::class.java
                            Double::class.java -> argType == Double::class.java
                            else -> false
                        }
                    }
                }
                
                // 尝试通过方法签名宽松匹配
                val matchingMethod = generateSequence<Class<*>>(obj.javaClass) { it.superclass }.flatMap { it.declaredMethods.asSequence() }.firstOrNull { m ->
                    m.name == methodName && m.parameterTypes.size == args.size &&
                    m.parameterTypes.indices.all { i -> 
                        val paramType = m.parameterTypes[i]
                        val arg = args[i]
                        areTypesCompatible.test(paramType, arg)
                    }
                }
                
                // This pass walks the declared methods from the receiver's class up to Object, so
                // it can also reach private or protected superclass methods with a matching count.
                if (matchingMethod != null) {
                    matchingMethod.isAccessible = true
                    // The result leaves invokeMethod directly through the enclosing return run, so
                    // the accessibility and invoke steps after the elvis are skipped on this path.
                    matchingMethod.invoke(obj, *args)
                } else {
                    // 如果找不到匹配的声明方法，尝试查找公共方法
                    val publicMethod = obj.javaClass.methods.firstOrNull { m ->
                        m.name == methodName && m.parameterTypes.size == args.size &&
                        m.parameterTypes.indices.all { i -> 
                            val paramType = m.parameterTypes[i]
                            val arg = args[i]
                            areTypesCompatible.test(paramType, arg)
                        }
                    }
                    
                    // Public methods also include methods inherited from interfaces, such as
                    // default methods, which the superclass walk above does not visit.
                    if (publicMethod != null) {
                        publicMethod.isAccessible = true
                        publicMethod.invoke(obj, *args)
                    } else {
                        // Thrown only after the strict pass, the declared-method loose pass and
                        // the public-method loose pass have all missed.
                        throw NoSuchMethodException("No method found: $methodName with ${args.size} parameters")
                    }
                }
            }
        
        // 设置方法可访问
        method.isAccessible = true
        
        // 调用方法
        return method.invoke(obj, *args)
    }
    
    /**
     * 查找合适的方法
     */
    private fun findMethod(clazz: Class<*>, methodName: String?, argTypes: Array<Class<*>>, vararg args: Any?): java.lang.reflect.Method? {
        // 首先尝试精确匹配
        for (method in clazz.declaredMethods) {
            // With a null methodName every method is skipped, here and in the fallbacks, so
            // invokeMethod ends in NoSuchMethodException.
            if (method.name != methodName) continue
            // Drops overloads where a null argument would land on a primitive parameter, for
            // example foo(int) called with null, which the loop below would otherwise accept
            // because it ignores null positions.
            if (method.parameterTypes.size == args.size && args.indices.any { args[it] == null && method.parameterTypes[it].isPrimitive }) continue
            
            val paramTypes = method.parameterTypes
            
            // 检查参数数量
            if (paramTypes.size != argTypes.size) continue
            
            // 检查参数类型兼容性
            var match = true
            // Only non-null arguments are compared, so a null fits any reference parameter; at
            // non-null positions argTypes[i] equals the argument's runtime class.
            for (i in paramTypes.indices) {
                // 确保参数有值
                if (args[i] != null) {
                    // 检查参数类型兼容性
                    if (!paramTypes[i].isAssignableFrom(argTypes[i])) {
                        match = false
                        break
                    }
                }
            }
            
            // The first fitting method of this class is returned before any superclass is
            // examined, so methods of more derived classes are preferred.
            if (match) return method
        }
        
        // 如果没有找到匹配方法，尝试查找父类
        clazz.superclass?.let {
            // Recursion climbs one superclass per call and ends when Object's superclass turns out
            // to be null.
            return findMethod(it, methodName, argTypes, *args)
        }
        
        return null
    }
    
    /**
     * 获取对象的字段值（传入Class时读取静态字段）
     * 
     * @param obj 对象实例
     * @param fieldName 字段名
     * @return 字段值
     */
    fun getFieldValue(obj: Any, fieldName: String): Any? {
        // Passing a Class object switches to static access on that class, instead of reading the
        // fields of java.lang.Class itself.
        val clazz = if (obj is Class<*>) obj else obj.javaClass
        val field = findField(clazz, fieldName)
        // Needed for private fields; findField may return a field declared in a superclass.
        field.isAccessible = true
        return if (obj is Class<*>) {
            // A null receiver works only for a static field; for an instance field, Field.get
            // throws NullPointerException.
            field.get(null) // 静态字段
        } else {
            field.get(obj)
        }
    }
    
    /**
     * 设置对象的字段值
     * 
     * @param obj 对象实例
     * @param fieldName 字段名
     * @param value 字段值
     */
    fun setFieldValue(obj: Any, fieldName: String, value: Any?) {
        // Unlike getFieldValue there is no Class check, so the field is always resolved on the
        // object's own runtime class and written on that instance.
        val clazz = obj.javaClass
        val field = findField(clazz, fieldName)
        field.isAccessible = true
        // Field.set throws IllegalArgumentException for a value of an incompatible type, including
        // null for a primitive field.
        field.set(obj, value)
    }
    
    /**
     * 查找字段
     */
    private fun findField(clazz: Class<*>, fieldName: String): Field {
        return try {
            // getDeclaredField sees private fields, but only those declared on this exact class,
            // which is why the superclass walk follows.
            clazz.getDeclaredField(fieldName)
        } catch (e: NoSuchFieldException) {
            clazz.superclass?.let {
                // Each miss moves one class up. At Object the superclass is null and the elvis
                // rethrows, so the exception that escapes is the one raised for the topmost class
                // searched.
                findField(it, fieldName)
            } ?: throw e
        }
    }
    
    /**
     * 调用静态方法
     * 
     * @param className 类名
     * @param methodName 方法名
     * @param args 参数
     * @return 方法返回值
     */
    fun invokeStaticMethod(className: String, methodName: String?, vararg args: Any?): Any? {
        // Resolved through the shared class cache, so an unknown class name throws before any
        // method search.
        val clazz = loadClass(className)
        
        // 获取参数类型
        val argTypes = args.map { it?.javaClass ?: Any::class.java }.toTypedArray<Class<*>>()
        
        // 查找方法
        val method = findStaticMethod(clazz, methodName, argTypes, *args)
            ?: run {
                // 检查参数类型是否兼容
                val areTypesCompatible = BiPredicate<Class<*>, Any?> { paramType, arg ->
                    if (arg == null) {
                        // null可以传递给任何引用类型
                        return@BiPredicate !paramType.isPrimitive
                    }
                    
                    val argType = arg.javaClass
                    
                    // 检查直接兼容性 - 参数类型是否与实例类型兼容
                    if (paramType.isAssignableFrom(argType)) {
                        return@BiPredicate true
                    }
                    
                    // 处理原始类型的特殊情况
                    if (paramType.isPrimitive) {
                        // 原始类型处理：接受对应的包装类实例
                        when (paramType) {
                            // Static methods use the same wrapper rule as the instance path: a
                            // static method taking double accepts a Double argument here.
                            Boolean::class.java -> argType == Boolean::class.javaObjectType
                            Byte::class.java -> argType == Byte::class.javaObjectType
                            Char::class.java -> argType == Char::class.javaObjectType
                            Short::class.java -> argType == Short::class.javaObjectType
                            Int::class.java -> argType == Int::class.javaObjectType
                            Long::class.java -> argType == Long::class.javaObjectType
                            Float::class.java -> argType == Float::class.javaObjectType
                            Double::class.java -> argType == Double::class.javaObjectType
                            else -> false
                        }
                    } else {
                        // 非原始类型处理
                        when (paramType) {
                            Boolean::class.java -> argType == Boolean::class.java
                            Byte::class.java -> argType == Byte::class.java
                            Char::class.java -> argType == Char::class.java
                            Short::class.java -> argType == Short::class.java
                            Int::class.java -> argType == Int::class.java
                            Long::class.java -> argType == Long::class.java
                            Float::class.java -> argType == Float::class.java
                            Double::class.java -> argType == Double::class.java
                            else -> false
                        }
                    }
                }
                
                // 尝试通过方法签名宽松匹配
                val matchingMethod = generateSequence<Class<*>>(clazz) { it.superclass }.flatMap { it.declaredMethods.asSequence() }.firstOrNull { m ->
                    m.name == methodName && 
                    java.lang.reflect.Modifier.isStatic(m.modifiers) &&
                    m.parameterTypes.size == args.size &&
                    m.parameterTypes.indices.all { i -> 
                        val paramType = m.parameterTypes[i]
                        val arg = args[i]
                        areTypesCompatible.test(paramType, arg)
                    }
                }
                
                // Unlike invokeMethod, both fallbacks here only select a Method, and the single
                // invoke after this block serves every path.
                if (matchingMethod != null) {
                    matchingMethod
                } else {
                    // 最后尝试查找公共方法
                    clazz.methods.firstOrNull { m ->
                        m.name == methodName && 
                        java.lang.reflect.Modifier.isStatic(m.modifiers) &&
                        m.parameterTypes.size == args.size &&
                        m.parameterTypes.indices.all { i -> 
                            val paramType = m.parameterTypes[i]
                            val arg = args[i]
                            areTypesCompatible.test(paramType, arg)
                        }
                    }
                }
            } ?: throw NoSuchMethodException("No static method found: $methodName with ${args.size} parameters")
        
        // 设置方法可访问
        method.isAccessible = true
        
        // 调用静态方法
        return method.invoke(null, *args)
    }
    
    /**
     * 查找静态方法
     */
    private fun findStaticMethod(clazz: Class<*>, methodName: String?, argTypes: Array<Class<*>>, vararg args: Any?): java.lang.reflect.Method? {
        // 首先尝试精确匹配
        for (method in clazz.declaredMethods) {
            // Instance methods with the requested name are skipped, so a same-named instance
            // method never hides a static one.
            if (method.name != methodName || !java.lang.reflect.Modifier.isStatic(method.modifiers)) continue
            // Excludes overloads where a null argument would land on a primitive parameter, just
            // as findMethod does.
            if (method.parameterTypes.size == args.size && args.indices.any { args[it] == null && method.parameterTypes[it].isPrimitive }) continue
            
            val paramTypes = method.parameterTypes
            
            // 检查参数数量
            if (paramTypes.size != argTypes.size) continue
            
            // 检查参数类型兼容性
            var match = true
            // Null arguments are not type-checked, so they fit any reference parameter.
            for (i in paramTypes.indices) {
                // 确保参数有值
                if (args[i] != null) {
                    // 检查参数类型兼容性
                    if (!paramTypes[i].isAssignableFrom(argTypes[i])) {
                        match = false
                        break
                    }
                }
            }
            
            // Static methods of this class are preferred over static methods of its superclasses.
            if (match) return method
        }
        
        // 如果没有找到匹配方法，尝试查找父类
        clazz.superclass?.let {
            // Climbs one superclass per call until reaching Object, whose superclass is null.
            return findStaticMethod(it, methodName, argTypes, *args)
        }
        
        // A null result hands control to the looser, wrapper-aware search in invokeStaticMethod.
        return null
    }
}
