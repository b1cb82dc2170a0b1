/*
 * Public read entry point; each query runs on its own auto-commit session.
 */
package com.garnelio.robot.reportlibrary.db

/**
 * DQL SqlSession
 *
 */
class SqlSessionQuery: SqlSessionBaseService() {

    fun <T> query(callback: SqlSessionQueryCallback<T>): T =
        execute(callback)

}
