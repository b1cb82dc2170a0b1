/*
 * Implements SqlSession over one SQLiteDatabase. A non-auto-commit session begins a transaction
 * when it is constructed. Commit marks the transaction successful and ends it, while rollback and
 * close end it without that mark. The finished flag lets only the first of these act. Mappers are
 * dynamic proxies that route interface calls to StatementExecutor on the same database.
 */
package com.garnelio.robot.reportlibrary.db.mybatis

import android.database.sqlite.SQLiteDatabase
import org.apache.ibatis.session.SqlSession
import java.io.IOException
import java.lang.reflect.Proxy

/**
 * SqlSession 的Android SQLite 实现。
 *
 * 事务仅应用于 openSession(false) 创建的会话；openSession(true) 保持立即提交语义。
 */
internal class AndroidSqlSession(
    private val db: SQLiteDatabase,
    autoCommit: Boolean
) : SqlSession {
    private val transactional = !autoCommit
    /**
     * Set once the transaction has ended, so any later commit, rollback or close does nothing.
     */
    private var finished = false

    init {
        if (transactional) {
            db.beginTransaction()
        }
    }

    override fun <T> getMapper(type: Class<out T>): T & Any {
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(
            type.classLoader,
            arrayOf<Class<*>>(type)
        ) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) {
                // Methods declared on Object, such as toString, run against the session itself
                // instead of being sent to StatementExecutor.
                method.invoke(this, *(args ?: arrayOf()))
            } else {
                StatementExecutor.execute(db, method, args)
            }
        } as (T & Any)
    }

    override fun commit() {
        if (transactional && !finished) {
            db.setTransactionSuccessful()
            db.endTransaction()
            finished = true
        }
    }

    @Throws(IOException::class)
    internal fun backupBeforeUpgrade(sourceVersion: String?, targetVersion: String?) {
        check(transactional && !finished) {
            "Report database backup requires an active migration transaction"
        }
        DatabaseUpgradeBackup.create(db, sourceVersion, targetVersion)
    }

    override fun rollback() {
        if (transactional && !finished) {
            db.endTransaction()
            finished = true
        }
    }

    override fun close() {
        rollback()
    }
}
