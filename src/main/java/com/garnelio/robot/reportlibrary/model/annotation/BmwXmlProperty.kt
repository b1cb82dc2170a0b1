/*
 * Runtime-retained annotation that reflection can read for XML mapping hints: attribute or
 * element, local name, namespace and integer order.
 */
package com.garnelio.robot.reportlibrary.model.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.ANNOTATION_CLASS)
annotation class BmwXmlProperty(
    val isAttribute: Boolean = false,
    val localName: String = "",
    val namespace: String = "",
    val order: Int = 0,
)
