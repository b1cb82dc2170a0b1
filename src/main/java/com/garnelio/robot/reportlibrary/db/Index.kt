package com.garnelio.robot.reportlibrary.db

/**
 * 索引注解
 *
 *
 * 用于标记实体类中的索引信息。
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Index(val value: String, val unique: Boolean = false)
