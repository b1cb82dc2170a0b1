/*
 * Opens one SQLiteDatabase at the given path when constructed and shares it with every session it
 * creates. Sessions differ only in whether they begin a transaction. The no-argument openSession
 * defaults to auto-commit, and close shuts the database only if it is still open.
 */
package com.garnelio.robot.reportlibrary.db.mybatis

import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseCorruptException
import org.apache.ibatis.session.SqlSession
import org.apache.ibatis.session.SqlSessionFactory
import java.io.File

internal class AndroidSqlSessionFactory(path: String) : SqlSessionFactory {
    private val db: SQLiteDatabase

    init {
        val databaseFile = File(path)
        val directory = databaseFile.parentFile
        // Missing parent directories are created first; if they cannot be created, construction
        // aborts.
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw IllegalStateException("无法创建数据库目录: $directory")
        }
        db = SQLiteDatabase.openOrCreateDatabase(
            databaseFile.path,
            null,
            preserveDatabaseErrorHandler
        )
        // Write-ahead logging is turned off for this database.
        db.disableWriteAheadLogging()
    }

    fun database(): SQLiteDatabase {
        return db
    }

    override fun openSession(): SqlSession {
        return openSession(true)
    }

    override fun openSession(autoCommit: Boolean): SqlSession {
        return AndroidSqlSession(db, autoCommit)
    }

    fun close() {
        if (db.isOpen) {
            db.close()
        }
    }
}

/**
 * Throws instead of handling the corruption, so the default handler's deletion of the corrupt
 * database files never runs.
 */
internal val preserveDatabaseErrorHandler = DatabaseErrorHandler { corruptDb ->
    throw SQLiteDatabaseCorruptException(
        "Report database is corrupt; original files preserved: ${corruptDb.path}"
    )
}
