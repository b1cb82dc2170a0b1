package com.garnelio.robot.reportlibrary.util

import java.util.Date

/**
 * SnowflakeId类，用于存储生成的雪花ID及其相关信息
 *
 * @property id 生成的雪花ID
 * @property timestamp 时间戳部分
 * @property datacenterId 数据中心ID
 * @property workerId 工作机器ID
 * @property sequence 序列号
 */
class SnowflakeId(
    val id: Long,
    val timestamp: Long,
    val datacenterId: Long,
    val workerId: Long,
    val sequence: Long
) {
    /**
     * 获取格式化的时间
     *
     * @return 格式化后的时间字符串
     */
    val formattedTime: String
        get() = Date(timestamp).toString()

    /**
     * 转为字符串显示
     *
     * @return 字符串形式的雪花ID
     */
    override fun toString(): String {
        // formattedTime reads timestamp as epoch milliseconds through Date.toString, so this text
        // depends on the JVM default time zone.
        return String.format(
            "SnowflakeId[%d] { 时间: %s, 数据中心: %d, 机器: %d, 序列号: %d }",
            id, formattedTime, datacenterId, workerId, sequence
        )
    }

    /**
     * 获取详细信息
     *
     * @return 格式化的详细信息字符串
     */
    fun toDetailString(): String {
        // toBinaryString drops leading zeros, so the digit count varies. A negative id prints all
        // 64 bits in two's complement.
        return String.format(
            "ID: %d\n时间戳: %d (%s)\n数据中心ID: %d\n机器ID: %d\n序列号: %d\n二进制: %s",
            id, timestamp, formattedTime, datacenterId, workerId, sequence,
            java.lang.Long.toBinaryString(id)
        )
    }
}
