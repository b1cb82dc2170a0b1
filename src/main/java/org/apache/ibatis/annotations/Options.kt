/*
 * Runtime annotation for functions and accessors that bundles cache, flush, timeout, generated-key
 * and key-property settings; any setting left out takes its declared default.
 */
package org.apache.ibatis.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Options(
    val useCache: Boolean = true,
    val flushCache: Boolean = false,
    val timeout: Int = -1,
    val useGeneratedKeys: Boolean = false,
    val keyProperty: String = "id"
)
