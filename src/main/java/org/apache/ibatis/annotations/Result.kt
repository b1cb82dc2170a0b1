package org.apache.ibatis.annotations

/**
 * It has no allowed targets, so it can only appear as an argument of another annotation, as in
 * Results; every field has a default.
 */
@Target()
@Retention(AnnotationRetention.RUNTIME)
annotation class Result(val id: Boolean = false, val column: String = "", val property: String = "")
