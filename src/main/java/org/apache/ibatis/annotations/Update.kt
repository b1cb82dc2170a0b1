/*
 * Marks a function or property accessor with one or more strings, which stay readable at runtime.
 */
package org.apache.ibatis.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Update(vararg val value: String)
