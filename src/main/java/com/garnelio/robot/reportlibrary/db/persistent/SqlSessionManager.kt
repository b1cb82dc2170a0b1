package com.garnelio.robot.reportlibrary.db.persistent

import com.garnelio.robot.reportlibrary.db.mybatis.AndroidSqlSessionFactory
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.util.BStringUtils
import org.apache.ibatis.session.SqlSessionFactory

/**
 * 库自带 MyBatis SqlSession 工厂的单例入口.
 *
 * 业务代码统一从本类拿同一个 [SqlSessionFactory], 多次使用不会每次重建.
 *
 * 接入方式: 使用前调用 `SqlSessionManager.init(dbPath)` 指定库文件路径.
 *
 * 线程安全: 双检锁懒建; init/reconnect/close 加锁.
 */
object SqlSessionManager {

    private val log: Logger = LoggerFactory.getLogger(SqlSessionManager::class.java)

    /** 初始化后绑定的库文件路径; 为空表示尚未指定. */
    private var dbPath: String? = null

    /** 实际持有的 SqlSessionFactory; 初始化/重置时整体换掉. */
    @Volatile internal var sqlSessionFactory: AndroidSqlSessionFactory? = null

    /**
     * 指定库文件路径, 然后直接可用.
     * 若之前已初始化过会先关闭旧工厂再切换.
     */
    @JvmStatic
    @Synchronized
    fun init(path: String?) {
        require(!BStringUtils.isBlank(path)) { "数据库路径不能为空" }
        // The old factory is closed before the path changes. If the new factory fails to build,
        // dbPath already holds the new path, so the next getSqlSessionFactory retries with it.
        closeQuietly()
        dbPath = path
        sqlSessionFactory = AndroidSqlSessionFactory(path!!)
    }

    /**
     * 用当前记录的路径重连.
     * 平时 [getSqlSessionFactory] 首次访问自动懒建.
     */
    @Synchronized
    fun reconnect() {
        check(!BStringUtils.isBlank(dbPath)) { "数据库还没初始化,请先调用 SqlSessionManager.init(path)" }
        closeQuietly()
        sqlSessionFactory = AndroidSqlSessionFactory(dbPath!!)
    }

    /**
     * 取当前 [SqlSessionFactory](双检锁懒建). 每次返回的是同一个缓存实例, 不会重建.
     *
     * @throws IllegalStateException 未 init 时
     */
    fun getSqlSessionFactory(): SqlSessionFactory? {
        // Lock-free fast path on the @Volatile read once a factory exists.
        var current = sqlSessionFactory
        if (current == null) {
            synchronized(SqlSessionManager::class.java) {
                // 双检锁：并发进来多个线程, 只让第一个真正建并缓存, 其余命中.
                current = sqlSessionFactory
                if (current == null) {
                    // Throws IllegalStateException if init was never called or after invalidate.
                    // After close it reopens the same path.
                    reconnect()
                    current = sqlSessionFactory
                }
            }
        }
        return current
    }

    /** 关闭底层工厂并释放资源(幂等, 未初始化时空操作). */
    @Synchronized
    fun close() {
        closeQuietly()
    }

    /** 关闭底层工厂并清空路径, 之后需重新 init. */
    @Synchronized
    internal fun invalidate() {
        closeQuietly()
        dbPath = null
    }

    /** 仅关闭底层 factory. 关闭异常只记日志, 不影响后续重连. */
    private fun closeQuietly() {
        val factory = sqlSessionFactory ?: return
        try {
            factory.close()
        } catch (e: Exception) {
            log.error("关闭数据库连接异常", e)
        } finally {
            // Cleared even when close throws, so a failed factory is never handed out again.
            sqlSessionFactory = null
        }
    }
}
