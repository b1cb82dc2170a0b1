package com.garnelio.robot.reportlibrary.util

import java.io.Serializable

/**
 * A snowflake id generator that generates 64bit unique IDs, supports up to 1024 nodes, and can generate 4096 unique IDs
 * per millisecond.
 *
 *
 * The structure of the ID is as follows: - 1 bit sign, always 0, indicating a positive number - 41 bits timestamp: millisecond
 * timestamp - 5 bits datacenter id - 5 bits worker id - 12 bits sequence
 */
class SnowflakeIdGenerator : Serializable {
    //---------------基础时间戳---------------
    /**
     * Start time
     */
    private val twepoch: Long = 1288834974657L

    //---------------节点id占用的位数---------------
    /**
     * 工作节点ID（0~31）
     */
    private val workerIdBits: Long = 5
    /**
     * 数据中心ID（0~31）
     */
    private val datacenterIdBits: Long = 5

    //---------------节点idx支持的最大值---------------
    /**
     * maximum active node IDs, 由于这里 [workerIdBits] = 5，所以 maxWorkerId 为 31
     */
    private val maxWorkerId: Long = -1L xor (-1L shl workerIdBits.toInt())
    /**
     * maximum active datacenter IDs, 由于这里 [datacenterIdBits] = 5，所以 maxDatacenterId 为 31
     */
    private val maxDatacenterId: Long = -1L xor (-1L shl datacenterIdBits.toInt())

    //---------------节点idx的左移位数---------------
    /**
     * 序列号占用的位数
     */
    private val sequenceBits: Long = 12
    /**
     * 机器ID的移位偏移量
     */
    private val workerIdShift = sequenceBits
    /**
     * 数据中心ID的移位偏移量
     */
    private val datacenterIdShift = sequenceBits + workerIdBits
    /**
     * 时间戳的移位偏移量
     */
    private val timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits

    //---------------最大序列号mask---------------
    /**
     * 序列号最大值掩码，这里为4095
     */
    private val sequenceMask = -1L xor (-1L shl sequenceBits.toInt())
    //---------------核心用到的变量---------------
    /**
     * 工作节点ID (0~31)
     */
    private var workerId: Long
    /**
     * 数据中心ID(0~31)
     */
    private var datacenterId: Long
    /**
     * 毫秒内序列(0~4095)
     */
    private var sequence = 0L
    /**
     * 上次生成ID的时间戳
     */
    private var lastTimestamp: Long = -1L
    /**
     * 是否使用系统时钟
     */
    private var useSystemClock = false

    /**
     * Constructor
     *
     * @param workerId    worker ID (0~31)
     * @param datacenterId datacenter ID (0~31)
     */
    constructor(workerId: Long, datacenterId: Long) {
        // workerId must fit its 5-bit slot, so the range is 0..31 (maxWorkerId = -1 xor (-1 shl 5)
        // = 31). A larger value would spill into the datacenter bits of every ID.
        if (workerId > this.maxWorkerId || workerId < 0) {
            throw IllegalArgumentException(
                    BStringUtils.format("worker Id can't be greater than {} or less than 0", this.maxWorkerId) ?: ""
            )
        }
        if (datacenterId > this.maxDatacenterId || datacenterId < 0) {
            throw IllegalArgumentException(
                    BStringUtils.format(
                            "datacenter Id can't be greater than {} or less than 0", this.maxDatacenterId
                    )
            )
        }
        this.workerId = workerId
        this.datacenterId = datacenterId
        this.useSystemClock = false
    }

    /**
     * Constructor
     *
     * @param workerId     worker ID (0~31)
     * @param datacenterId datacenter ID (0~31)
     * @param isUseSystemClock default false
     */
    constructor(workerId: Long, datacenterId: Long, isUseSystemClock: Boolean) {
        // Same range checks as the two-argument constructor; keep both in step if the bit widths
        // change.
        if (workerId > this.maxWorkerId || workerId < 0) {
            throw IllegalArgumentException(
                BStringUtils.format("worker Id can't be greater than {} or less than 0", this.maxWorkerId) ?: ""
            )
        }
        if (datacenterId > this.maxDatacenterId || datacenterId < 0) {
            throw IllegalArgumentException(
                BStringUtils.format(
                    "datacenter Id can't be greater than {} or less than 0", this.maxDatacenterId
                )
            )
        }
        this.workerId = workerId
        this.datacenterId = datacenterId
        this.useSystemClock = isUseSystemClock
    }

    /**
     * 根据Snowflake的ID，获取机器id
     *
     * @param id snowflake算法生成的id
     * @return 所属机器的id
     */
    fun getWorkerId(id: Long): Long {
        // Reverses the packing: shift right past the 12 sequence bits, then keep the low 5 bits.
        // Example: for 4329472, shifting right by 12 gives 1057, and 1057 and 31 = 1.
        return id shr workerIdShift.toInt() and (-1L xor (-1L shl workerIdBits.toInt()))
    }

    /**
     * 根据Snowflake的ID，获取数据中心id
     *
     * @param id snowflake算法生成的id
     * @return 所属数据中心
     */
    fun getDataCenterId(id: Long): Long {
        return id shr datacenterIdShift.toInt() and (-1L xor (-1L shl datacenterIdBits.toInt()))
    }

    /**
     * 根据Snowflake的ID，获取生成时间戳
     *
     * @param id snowflake算法生成的id
     * @return 生成的时间戳
     */
    fun getGenerateDateTime(id: Long): Long {
        // Shift right 22, keep 41 bits, then add twepoch back, giving epoch milliseconds again.
        return (id shr timestampLeftShift.toInt() and (-1L xor (-1L shl 41))) + twepoch
    }

    /**
     * 下一个ID（该方法是线程安全的）
     *
     * @return snowflakeId
     */
    @Synchronized
    fun nextId(): Long {
        // ID layout is (timestamp - twepoch) shl 22 | datacenterId shl 17 | workerId shl 12 |
        // sequence. Example: a delta of 1 ms with both IDs 1 and sequence 0 gives 4194304 + 131072
        // + 4096 = 4329472.
        var timestamp = this.genTime()

        // A clock that moved backwards could repeat an earlier timestamp and sequence, so this
        // throws instead of waiting. The caller has to retry.
        if (timestamp < this.lastTimestamp) {
            throw IllegalStateException(
                    BStringUtils.format(
                            "Clock moved backwards. Refusing to generate id for {}ms", this.lastTimestamp - timestamp
                    ) ?: ""
            )
        }

        // Within one millisecond the sequence counts up and is masked to 12 bits, so 4095 + 1
        // wraps to 0.
        if (lastTimestamp == timestamp) {
            // 如果是同一时间生成的，则进行毫秒内序列
            sequence = sequence + 1 and sequenceMask
            // A wrap to 0 means all 4096 IDs for this millisecond are used. Waiting for the next
            // millisecond keeps IDs unique.
            if (sequence == 0L) {
                // 毫秒内序列溢出
                // 阻塞到下一个毫秒,获得新的时间戳
                timestamp = this.tilNextMillis(lastTimestamp)
            }
        } else {
            // 时间戳改变，毫秒内序列重置
            sequence = 0L
        }

        // 上次生成ID的时间戳
        lastTimestamp = timestamp
        // 移位并通过或运算拼到一起组成64位的ID
        return ((timestamp - twepoch shl timestampLeftShift.toInt() // 22
                or (datacenterId shl datacenterIdShift.toInt())  // 17
                or (workerId shl workerIdShift.toInt()) // 12
                or sequence) and Long.MAX_VALUE // 取正数long
                )
    }

    fun nextIdStr(): String {
        return nextId().toString()
    }

    /**
     * 阻塞到下一个毫秒，直到获得新的时间戳
     *
     * @param lastTimestamp 上次生成ID的时间戳
     * @return 当前时间戳
     */
    private fun tilNextMillis(lastTimestamp: Long): Long {
        var timestamp = genTime()
        // Busy-waits without sleeping. It is reached only from synchronized nextId, so other
        // callers block until the clock advances.
        while (timestamp <= lastTimestamp) {
            timestamp = genTime()
        }
        return timestamp
    }

    /**
     * 生成时间戳
     *
     * @return 时间戳
     */
    private fun genTime(): Long {
        // The clock source is fixed at construction; only the three-argument constructor can
        // select SystemClock.now().
        return if (this.useSystemClock) {
            SystemClock.now()
        } else {
            System.currentTimeMillis()
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
