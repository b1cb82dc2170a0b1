/*
 * Lazily creates one SnowflakeIdGenerator with worker 1 and datacenter 1, shares it across
 * callers, and forwards nextId and nextIdStr to it. The two-argument getInstance instead builds a
 * new, unstored generator on every call.
 */
package com.garnelio.robot.reportlibrary.util

object SnowflakeManager {
    // 单例实例
    @Volatile
    private var instance: SnowflakeIdGenerator? = null

    // 默认配置
    private const val DEFAULT_WORKER_ID: Long = 1L
    private const val DEFAULT_DATACENTER_ID: Long = 1L

    /**
     * 获取默认的雪花算法生成器实例
     */
    fun getInstance(): SnowflakeIdGenerator? {
        if (instance == null) {
            synchronized(SnowflakeManager::class.java) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating a generator. @Volatile makes the assigned
                // instance visible to other threads.
                if (instance == null) {
                    instance = SnowflakeIdGenerator(
                        DEFAULT_WORKER_ID,
                        DEFAULT_DATACENTER_ID
                    )
                }
            }
        }
        return instance
    }

    /**
     * 获取自定义配置的雪花算法生成器实例
     * @param workerId 工作节点ID (0~31)
     * @param datacenterId 数据中心ID (0~31)
     */
    fun getInstance(workerId: Long, datacenterId: Long): SnowflakeIdGenerator {
        return SnowflakeIdGenerator(workerId, datacenterId)
    }

    /**
     * 直接生成下一个ID（使用默认配置）
     */
    fun nextId(): Long {
        return getInstance()!!.nextId()
    }

    /**
     * 直接生成下一个ID字符串（使用默认配置）
     */
    fun nextIdStr(): String {
        return getInstance()!!.nextIdStr()
    }
}
