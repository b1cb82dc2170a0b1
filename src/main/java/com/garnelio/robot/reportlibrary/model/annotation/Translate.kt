package com.garnelio.robot.reportlibrary.model.annotation

/**
 * 翻译注解，注解到字段上，指定翻译的key
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.ANNOTATION_CLASS)
annotation class Translate(
    val key: String = ""
)
