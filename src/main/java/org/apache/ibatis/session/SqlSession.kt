/*
 * Declares a closeable session with commit, rollback and a typed mapper lookup that returns
 * non-null.
 */
package org.apache.ibatis.session

interface SqlSession: AutoCloseable {
    fun commit()

    fun rollback()

    fun <T> getMapper(type: Class<out T>): T & Any

    override fun close()


}
