package com.garnelio.robot.reportlibrary.db

/**
 * 字段映射注解
 *
 *
 * 用于在实体类中标记字段与数据库列之间的映射关系。
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ColumnInfo(val name: String)
