/*
 * Runs an SQL script through SqlExecutor on a session opened from SqlSessionManager's factory,
 * then logs success or failure.
 */
package com.garnelio.robot.reportlibrary.db

import com.garnelio.robot.reportlibrary.db.persistent.SqlSessionManager
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import java.io.IOException
import kotlin.jvm.JvmStatic

/**
 * @Description: 数据库初始化
 */
object DatabaseInitializer {

    private val log: Logger = LoggerFactory.getLogger(DatabaseInitializer::class.java)

    @Throws(IOException::class)
    @JvmStatic
    fun initDatabase(sqlFilePath: String) {
        try {
            // If the factory is null, the safe call gives a null session and use still runs the
            // block, so SqlExecutor receives null.
            SqlSessionManager.sqlSessionFactory?.openSession().use { session ->
                // 使用自定义执行器执行SQL文件
                SqlExecutor.execute(session, sqlFilePath)
                log.info("数据库初始化完成!")
            }
        } catch (e: Exception) {
            log.error("数据库初始化失败: {} ", e.message)
            // The error is logged and then rethrown, so callers still see the failure.
            throw e
        }
    }
}
