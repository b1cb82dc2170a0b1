package org.apache.ibatis.annotations

import kotlin.reflect.KClass

/**
 * Marks a function or property accessor with a class reference and a method name, both readable at
 * runtime.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class UpdateProvider(val type: KClass<*>, val method: String)
