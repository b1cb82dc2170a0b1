/*
 * Registers a Room migration from version 4 to 5 so the schema version advances with no SQL run.
 */
package com.alratia.robot.helper

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

/**
 * 数据库 v4 → v5 迁移：不执行任何语句。
 */
class ProjectDatabase_AutoMigration_4_5_Impl : Migration(4, 5) {

    override fun migrate(connection: SQLiteConnection) {
        // 无需执行任何语句
    }
}
