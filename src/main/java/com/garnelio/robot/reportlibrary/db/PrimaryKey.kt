package com.garnelio.robot.reportlibrary.db

/**
 * 主键注解
 *
 *
 * 用于标记实体类中的主键字段。
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
