/*
 * Callback run on a non-auto-commit session; its return value is passed back after commit.
 */
package com.garnelio.robot.reportlibrary.db

import java.io.IOException

import org.apache.ibatis.session.SqlSession

/**
 * Transaction 事务回调
 *
 */
fun interface TransactionalCallback<T> {
    @Throws(IOException::class)
    fun doInTransaction(session: SqlSession): T
}
