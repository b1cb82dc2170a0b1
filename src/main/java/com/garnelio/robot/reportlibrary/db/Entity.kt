package com.garnelio.robot.reportlibrary.db

/**
 * 实体类注解
 *
 *
 * 用于标记实体类，并定义数据库表名和索引信息。
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Entity(val tableName: String, val indices: Array<Index> = [])
