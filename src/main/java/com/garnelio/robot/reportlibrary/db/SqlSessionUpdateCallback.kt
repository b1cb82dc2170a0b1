/*
 * Callback that is given an open session for writes and returns nothing.
 */
package com.garnelio.robot.reportlibrary.db

import org.apache.ibatis.session.SqlSession

/**
 * Update 更新回调
 *
 */
fun interface SqlSessionUpdateCallback {
    fun execute(session: SqlSession)
}
