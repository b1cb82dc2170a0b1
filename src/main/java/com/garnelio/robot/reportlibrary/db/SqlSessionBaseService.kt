/*
 * Base for the DAO services. Each helper opens a session from the shared SqlSessionManager factory
 * and hands it to a callback. The session is closed by use, whether the callback returns or
 * throws. The caller picks auto-commit or, through doInTransaction, a session with auto-commit off
 * that is committed only after the callback succeeds.
 */
package com.garnelio.robot.reportlibrary.db

import com.garnelio.robot.reportlibrary.db.persistent.SqlSessionManager
import org.apache.ibatis.session.SqlSession

/**
 * Dao 基类
 *
 */
abstract class SqlSessionBaseService {
    /**
     * Fails with IllegalStateException when no factory has been set up or the factory returns no
     * session.
     */
    protected fun openSession(autoCommit: Boolean): SqlSession {
        val factory = SqlSessionManager.sqlSessionFactory
            ?: throw IllegalStateException("Report database is not initialized")
        return factory.openSession(autoCommit)
            ?: throw IllegalStateException("Unable to open report database session")
    }

    protected fun <T> execute(callback: SqlSessionQueryCallback<T>): T =
        this.openSession(true).use { sqlSession -> callback.execute(sqlSession) }

    protected fun <T> execute(callback: SqlSessionQueryCallback<T>, auto: Boolean) {
        this.openSession(auto).use { sqlSession -> callback.execute(sqlSession) }
    }

    protected fun saveOrUpdate(callback: SqlSessionUpdateCallback) =
        this.openSession(true).use { sqlSession -> callback.execute(sqlSession) }

    protected fun saveOrUpdate(callback: SqlSessionUpdateCallback, auto: Boolean) =
        this.openSession(auto).use { sqlSession -> callback.execute(sqlSession) }

    protected open fun <T> doInTransaction(callback: TransactionalCallback<T>): T =
        try {
            openSession(false).use { session ->
                val result = callback.doInTransaction(session)
                // Commit runs inside use, before close; if the callback throws, commit is skipped
                // and the session is closed uncommitted.
                session.commit()
                result
            }
        } catch (exception: Exception) {
            // Any exception, including one from commit or close, is rethrown as a single
            // RuntimeException with the original as its cause.
            throw RuntimeException("Transaction failed, rolled back.", exception)
        }

}
