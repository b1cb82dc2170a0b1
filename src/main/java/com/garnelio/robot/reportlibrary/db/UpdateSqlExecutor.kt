/*
 * Brings the stored schema version up to currentVersion in one transaction. It reads the version
 * row through the mapper. With no row, it inserts currentVersion as it is. Otherwise it backs up,
 * runs every script listed after the stored version up to and including the target, in order, and
 * then rewrites the row. Any failure throws out of the callback, so commit is skipped for both the
 * scripts and the row.
 */
package com.garnelio.robot.reportlibrary.db

import com.garnelio.robot.reportlibrary.db.mybatis.AndroidSqlSession
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.LibraryVersionMapper
import com.garnelio.robot.reportlibrary.model.LibraryVersion
import org.apache.ibatis.session.SqlSession
import java.io.IOException
import java.time.LocalDateTime

/**
 * 按版本历史依次执行数据库升级脚本
 **/
object UpdateSqlExecutor {
    private val log: Logger = LoggerFactory.getLogger(UpdateSqlExecutor::class.java)

    @Throws(IOException::class)
    fun execute(
        updateSqlPath: String?,
        currentVersion: String?,
        note: String?,
        versionHistory: List<String>
    ) {
        val sqlSessionChange = SqlSessionChange()
        println("执行更新:$currentVersion")
        sqlSessionChange.doInTransaction(object : TransactionalCallback<Int> {
            override fun doInTransaction(session: SqlSession): Int {
                val versionMapper = session!!.getMapper<LibraryVersionMapper>(
                    LibraryVersionMapper::class.java
                )
                val version = versionMapper.select()
                // With no version row, currentVersion is recorded directly and no upgrade script
                // runs.
                if (version == null) {
                    val libraryVersion = LibraryVersion()
                    libraryVersion.version = currentVersion
                    libraryVersion.createTime = LocalDateTime.now()
                    libraryVersion.note = note
                    libraryVersion.status = 1
                    versionMapper.insert(libraryVersion)
                    return 1
                } else {
                    println("执行:${version.version}")
                    // The comparison ignores case; a matching version leaves the row and the
                    // schema untouched.
                    if (!version.version.equals(currentVersion, true)) {
                        val currentIndex = versionHistory.indexOf(version.version)
                        require(currentIndex >= 0) {
                            "Unknown report database version: ${version.version}"
                        }
                        val targetIndex = versionHistory.indexOf(currentVersion)
                        // A currentVersion missing from versionHistory gives index -1 and fails
                        // here, just as a downgrade does.
                        require(targetIndex >= currentIndex) {
                            "Unsupported report database upgrade: ${version.version} -> $currentVersion"
                        }
                        // Example: history [1.0, 1.1, 1.2, 1.3], stored 1.1 and target 1.3 give
                        // indices 1 and 3, so subList(2, 4) yields [1.2, 1.3].
                        val sqlFiles = versionHistory.subList(currentIndex + 1, targetIndex + 1)
                        // The backup is taken only when there are scripts to run. It requires the
                        // session to be an AndroidSqlSession with its transaction still open.
                        if (sqlFiles.isNotEmpty()) {
                            (session as AndroidSqlSession)
                                .backupBeforeUpgrade(version.version, currentVersion)
                        }
                        for (sql in sqlFiles) {
                            // The name is plain concatenation, so updateSqlPath must supply its
                            // own trailing separator; for example, prefix db/ and version 1.2 give
                            // db/1.2.sql.
                            val sqlFile = "$updateSqlPath$sql.sql"
                            log.info("sqlFile: {}", sqlFile)
                            SqlExecutor.execute(session, sqlFile)
                        }
                        // The row is rewritten only after every script has succeeded, inside the
                        // same transaction.
                        version.version = currentVersion
                        version.updateTime = LocalDateTime.now()
                        version.note = note
                        versionMapper.update(version)
                    }
                }
                return 1
            }
        })
    }
}
