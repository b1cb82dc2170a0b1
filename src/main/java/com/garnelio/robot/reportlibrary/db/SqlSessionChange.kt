/*
 * Makes the base transactional helper public for callers that change data.
 */
package com.garnelio.robot.reportlibrary.db

/**
 * DML SqlSession
 *
 */
class SqlSessionChange: SqlSessionBaseService() {

    public override fun <T> doInTransaction(callback: TransactionalCallback<T>): T =
        super.doInTransaction(callback)
}
