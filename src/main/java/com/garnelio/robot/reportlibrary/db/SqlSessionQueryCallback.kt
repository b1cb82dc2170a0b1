/*
 * Callback that is given an open session and returns a query result.
 */
package com.garnelio.robot.reportlibrary.db

import org.apache.ibatis.session.SqlSession

/**
 * Query 查询回调
 *
 */
fun interface SqlSessionQueryCallback<T> {
    fun execute(session: SqlSession): T
}
