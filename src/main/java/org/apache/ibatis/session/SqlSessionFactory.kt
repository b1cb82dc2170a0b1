/*
 * Declares opening a session with default settings or with an explicit auto-commit choice.
 */
package org.apache.ibatis.session

interface SqlSessionFactory {


    fun openSession(): SqlSession

    fun openSession(autoCommit: Boolean): SqlSession


}
