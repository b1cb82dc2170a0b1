package org.apache.ibatis.annotations

/**
 * Attaches one string name to a function parameter, readable at runtime.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Param(val value: String)
