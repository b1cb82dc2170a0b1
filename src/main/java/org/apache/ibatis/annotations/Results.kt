package org.apache.ibatis.annotations

/**
 * Holds an array of Result entries for a function or accessor; the array is empty by default.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Results(val value: Array<Result> = [])
