/*
 * Provides the app's single Room database, stored as a file under the app-defined database path,
 * together with its schema migrations and a helper that checkpoints the write-ahead log.
 * getInstance builds the database once under double-checked locking. On that first build,
 * buildDatabase creates the parent directory, sets up LibraryFactory and a translations directory,
 * and starts a background preload of English translations. It then builds Room with the 3→4 and
 * 5→6 migrations and destructive fallback. checkpointWal is an instance method, so it is only
 * called after getInstance has returned the database.
 */
package com.alratia.robot.helper

import android.content.Context
import android.os.Environment
import android.os.SystemClock
import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.helper.dao.ProjectDao
import com.alratia.robot.utils.databasePath
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.util.I18nUtil
import java.io.File
import kotlin.concurrent.thread

abstract class ProjectDatabase : RoomDatabase() {
    abstract fun projectDao(): ProjectDao

    /**
     * 触发 WAL checkpoint 操作。
     * 默认使用 PRAGMA wal_checkpoint(FULL)。
     *
     * @param truncate 如果为 true，使用 TRUNCATE 模式，会清空 WAL 文件
     * @return checkpoint 未被阻塞时返回 true，失败或被阻塞时返回 false
     */
    fun checkpointWal(truncate: Boolean = false): Boolean {
        return try {
            // In FULL mode SQLite waits for writers and readers before copying the log into the
            // main file. TRUNCATE does the same and then resets the WAL file to zero bytes.
            val mode = if (truncate) "TRUNCATE" else "FULL"
            val cursor = openHelper.writableDatabase.query("PRAGMA wal_checkpoint($mode)")
            // The result is true only if a first row exists and its busy column is 0. For example,
            // a row of (1, 12, 8) gives false.
            val result = cursor.use { c ->
                // 返回格式: (busy, log, checkpointed)
                // 成功时 busy=0，表示没有读者阻塞
                c.moveToFirst() && c.getInt(0) == 0
            }
            result
        } catch (e: Exception) {
            Log.e("ProjectDatabase", "WAL checkpoint failed", e)
            false
        }
    }

    companion object {
        private const val DATABASE_NAME = "HMX_Project_test_3.db"
        /**
         * Volatile lets the unlocked first check in getInstance see an instance published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: ProjectDatabase? = null

        /**
         * 数据库 v3 → v4 迁移：section 新增 finishManhole 列，缺省为空串。
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite requires a non-null default when adding a NOT NULL column, so existing
                // rows receive the empty string.
                db.execSQL(
                    "ALTER TABLE section ADD COLUMN finishManhole TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * 数据库 v5 → v6 迁移：section / Sensor 字段变更。
         *
         * - Section：新增 startNodeDepth, finishNodeDepth, startAltitude, finishAltitude (String, default "0")
         * - Sensor：按新结构重建表并迁移数据
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // ── Section：新增 4 列（幂等）──────────────────────────────
                val cursor = db.query("PRAGMA table_info(`section`)")
                val names = mutableSetOf<String>()
                cursor.use {
                    val nameIdx = it.getColumnIndexOrThrow("name")
                    while (it.moveToNext()) names.add(it.getString(nameIdx))
                }
                listOf("startNodeDepth", "finishNodeDepth", "startAltitude", "finishAltitude")
                    .forEach { colName ->
                        if (colName in names) return@forEach
                        db.execSQL(
                            "ALTER TABLE `section` ADD COLUMN `$colName` TEXT NOT NULL DEFAULT '0'"
                        )
                    }

                // ── Sensor：表重建 ───────────────────────────────────────
                db.execSQL("""
                    CREATE TABLE `Sensor_new` (
                        `sdId` INTEGER NOT NULL,
                        `currentTime` INTEGER NOT NULL,
                        `videoTime` INTEGER NOT NULL,
                        `ptzPitchAngle` REAL NOT NULL,
                        `ptzRollAngle` REAL NOT NULL,
                        `crawlPitchAngle` REAL NOT NULL,
                        `crawlRollAngle` REAL NOT NULL,
                        `courseAngle` REAL NOT NULL,
                        `distance` REAL NOT NULL,
                        `absDistance` REAL NOT NULL,
                        PRIMARY KEY(`sdId`, `absDistance`),
                        FOREIGN KEY(`sdId`) REFERENCES `Slope`(`sdId`)
                            ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                """.trimIndent())
                // All rows are copied. If two rows share the same (sdId, absDistance) pair, they
                // violate the new primary key, the insert fails and the migration aborts.
                db.execSQL("""
                    INSERT INTO `Sensor_new` (
                        `sdId`, `currentTime`, `videoTime`, `ptzPitchAngle`, `ptzRollAngle`,
                        `crawlPitchAngle`, `crawlRollAngle`, `courseAngle`, `distance`, `absDistance`
                    ) SELECT
                        `sdId`, `currentTime`, `videoTime`, `ptzPitchAngle`, `ptzRollAngle`,
                        `crawlPitchAngle`, `crawlRollAngle`, `courseAngle`, `distance`, `absDistance`
                    FROM `Sensor`
                """.trimIndent())
                db.execSQL("DROP TABLE `Sensor`")
                // The rename runs after the drop so the rebuilt table takes the entity's name
                // `Sensor`.
                db.execSQL("ALTER TABLE `Sensor_new` RENAME TO `Sensor`")
                // Dropping the old table also removed its indexes, so the sdId index is created
                // again on the renamed table.
                db.execSQL("CREATE INDEX `index_Sensor_sdId` ON `Sensor` (`sdId`)")
            }
        }

        fun getInstance(context: Context): ProjectDatabase {
            // The second null check inside synchronized stops two threads that both saw null from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context)
                    .also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): ProjectDatabase {
            // The path comes from BaseApplication's context, not from the context parameter.
            val dbPath = getDatabasePath()

            val dbFile = File(dbPath)
            // The directory must exist before Room opens the file. The return value of mkdirs is
            // ignored.
            dbFile.parentFile?.mkdirs()

            // Failures while setting up LibraryFactory are only logged, so the Room build below
            // still runs.
            try {
                LibraryFactory.init(BaseApplication.context().databasePath())

                val docDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                val translationDir = File(docDir, "Translation")
                translationDir.mkdirs()
                LibraryFactory.setTranslationsDir(translationDir.absolutePath)

                // 在后台线程预加载英文报告翻译
                thread(name = "report-en-translation-preload", isDaemon = true) {
                    val start = SystemClock.elapsedRealtime()
                    Log.i("ReportPerf", "translation preload start lang=en")
                    runCatching {
                        I18nUtil.getMessage("project.form.new", "en")
                    }.onSuccess {
                        Log.i("ReportPerf", "translation preload end lang=en elapsedMs=${SystemClock.elapsedRealtime() - start}")
                    }.onFailure { preloadError ->
                        Log.w("ProjectDatabase", "预加载英文报告翻译失败，elapsedMs=${SystemClock.elapsedRealtime() - start}", preloadError)
                    }
                }
            } catch (e: Exception) {
                Log.e("ProjectDatabase", "LibraryFactory init error: ${e.message}")
                // A primary-key constraint error gets an extra warning, but like any other error
                // it is swallowed.
                if (e.message?.contains("SQLITE_CONSTRAINT_PRIMARYKEY") == true) {
                     Log.w("ProjectDatabase", "Database record already exists, ignoring constraint error.")
                }
            }

            // Using the application context keeps the singleton from holding a shorter-lived
            // context.
            val appContext = context.applicationContext
            // Main-thread queries are allowed. Any upgrade with no matching migration recreates
            // the tables and loses their data.
            return Room.databaseBuilder(
                appContext,
                ProjectDatabase::class.java,
                dbPath
            )
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_3_4, MIGRATION_5_6)
                .fallbackToDestructiveMigration(dropAllTables = false)
                .build()
        }

        private fun getDatabasePath(): String {
            val context = BaseApplication.context()
            return "${context.databasePath()}/$DATABASE_NAME"
        }
    }
}
