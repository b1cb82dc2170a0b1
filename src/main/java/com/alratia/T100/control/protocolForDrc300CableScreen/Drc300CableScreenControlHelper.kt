/*
 * Keeps a UDP link to the DRC300 cable screen: it holds one outgoing command frame that setters
 * patch byte by byte, and it turns valid incoming frames into screen state and control events.
 * Incoming bytes pass from the socket callback through a header, length and CRC check, then get
 * parsed under receiveStateLock into Drc300ScreenRecvData that is posted to LiveData. A 500 ms
 * monitor coroutine marks the screen offline when the receive policy reports a timeout. Each
 * startConn bumps a generation counter, and callbacks or events from an older generation are
 * dropped. Cable speed and torque writes are debounced for one second before they reach the frame,
 * and shutdown mode pins the power bytes.
 */
package com.alratia.T100.control.protocolForDrc300CableScreen

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.torvatec.socketlibrary.utils.BaseUdpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.T100.datas.drc300Cable.Drc300ScreenControlEvent
import com.alratia.T100.datas.drc300Cable.Drc300ScreenControlEventLiveData
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvData
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvLiveData
import com.alratia.robot.ConstantEnum.DevArgConstant
import com.alratia.robot.utils.CableUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Single process-wide instance, reached through getInstance. The frame lives in mAllCommand under
 * commandLock, receive state lives under receiveStateLock, and the debounce state lives under
 * screenSyncLock.
 */
class Drc300CableScreenControlHelper private constructor() : BaseUdpSocketConn(
    DevArgConstant.DRC300CableScreen_IP,
    DevArgConstant.DRC300CableScreen_UDP_PORT,
    DevArgConstant.DRC300CableScreen_UDP_DATANUM,
    DevArgConstant.DRC300CableScreen_UDP_LOCALPORT
) {
    private val TAG = "Drc300CableScreen_C"
    /**
     * Working copy of the outgoing frame. Setters write fixed indices, and the CRC is only ever
     * added to copies in getCommand, so this array keeps the default CRC bytes.
     */
    private var mAllCommand = byteArrayOf(0)
    private val defaultCommandStr =
        "55 aa 01 12 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 5b 58"
    /**
     * True between a successful startConn and release; the compareAndSet calls on it make start
     * and release run once per cycle.
     */
    private val started = AtomicBoolean(false)

    private var mHasStartConn = false

    /**
     * Once set by enterShutdownMode, nothing in this class clears it, so the shutdown bytes
     * survive later reconnects.
     */
    private var shutdownMode = false
    private val commandLock = Any()
    private val receiveStateLock = Any()

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Gives every published control event a strictly increasing sequence number across all
     * connections.
     */
    private val eventSequence = AtomicLong(0L)
    /**
     * Incremented on each start and release; callbacks and queued events carry the value they were
     * created under and are ignored once it no longer matches.
     */
    private val connectionGeneration = AtomicLong(0L)

    private var lastReceivedData: Drc300ScreenRecvData? = null

    /**
     * Taken from elapsedRealtime; 0 means nothing has been received in the current online period.
     */
    private var lastReceiveTimeMs: Long = 0L

    private var receiveOnline = false

    /**
     * True when a connection started without a runtime state being written, so one later
     * restoreRuntimeState call may still fill the frame.
     */
    private var runtimeStateRestorePending = false

    private var connectionMonitorJob: Job? = null

    private val screenSyncLock = Any()
    private val screenSyncScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var screenSyncJob: Job? = null
    /**
     * Incremented for every debounce restart and on release, so an apply that was scheduled
     * earlier can tell it is stale.
     */
    private var screenSyncVersion = 0L
    private var pendingScreenSpeed: Int? = null
    private var pendingScreenTorque: Int? = null

    init {
        mAllCommand = ByteUtil.getByteFromHexStr(defaultCommandStr)
    }

    @JvmOverloads
    fun startConn(runtimeState: Drc300ScreenRuntimeState? = null) {
        // A second call while already started returns immediately, so the frame, session and
        // generation are not reset twice.
        if (!started.compareAndSet(false, true)) return
        prepareCommandForConnection(runtimeState)
        resetReceiveSession()
        mHasStartConn = true
        startReceiveTimeoutMonitor()
        // The generation is bumped after the receive session is reset, and the listener below
        // captures it, so packets from a previous socket cannot write into the new session.
        val currentGeneration = connectionGeneration.incrementAndGet()
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun result(bytes: ByteArray?, ip: String?) {
                // Drops callbacks that arrive after release or after a newer startConn.
                if (!started.get() || this@Drc300CableScreenControlHelper.connectionGeneration.get() != currentGeneration) {
                    return
                }
                val data = checkData(bytes)
                data?.let { parseDrcCableData(it, currentGeneration) }
            }

            // Accepts a frame only if it has the two header bytes, a declared length of at least
            // 13 at index 3, and at least length+6 bytes. The trailing CRC must also match.
            // Example: length 13 gives a 19-byte frame whose CRC sits at indices 17 and 18. Extra
            // trailing bytes are cut off.
            private fun checkData(bytes: ByteArray?): ByteArray? {
                bytes?.let {
                    if (it.size < 4) {
                        Log.e(TAG, "parseDrcCableData error: No receive data!")
                        return null
                    }
                    if (it[0].toInt() and 0xff != 85 || it[1].toInt() and 0xff != 170) { // 55-aa校验
                        Log.e(TAG, "parseDrcCableData error: can't find head from bytes!")
                        return null
                    }
                    val length = it[3].toInt() and 0xff // 数据段长度
                    if (length < 13) {
                        Log.e(TAG, "parseDrcCableData error: length is not enough, need 13, get $length")
                        return null
                    }
                    val generateLength = length + 6
                    if (it.size < generateLength) {
                        Log.e(TAG, "parseDrcCableData error: bytes size not enough, need $generateLength, get ${it.size}")
                        return null
                    }
                    val targetBytes: ByteArray = ByteArray(generateLength)
                    System.arraycopy(it, 0, targetBytes, 0, generateLength)
                    val byte1: Byte = targetBytes[4 + length]
                    val byte2: Byte = targetBytes[5 + length]
                    // The CRC is recomputed on a separate copy so targetBytes keeps the received
                    // CRC bytes for the comparison.
                    val checkBytes: ByteArray = targetBytes.copyOf(generateLength)
                    ControlByteUtil.calculateAndInsertCRC16(checkBytes)
                    val byte1Need: Byte = checkBytes[checkBytes.size - 2]
                    val byte2Need: Byte = checkBytes[checkBytes.size - 1]
                    if (byte1Need == byte1 && byte2Need == byte2) {
                        return targetBytes
                    } else {
                        Log.e(TAG, "parseDrcCableData error: crc check failed, GET:${byte1},${byte2}; Need:${byte1Need},${byte2Need}")
                        return null
                    }
                }
                Log.e(TAG, "parseDrcCableData error: No receive data!")
                return null
            }

            // Reads fields at fixed offsets: the status at 4, six flag bytes at 5 to 10, the RFID
            // flag at 11, two 16-bit values at 12-13 and 14-15, and the run time at 16.
            private fun parseDrcCableData(bytes: ByteArray, expectedGeneration: Long) {
                var index = 3
                val length = bytes[index].toInt() and 0xff // 数据段长度
                index++
                val connStatus = bytes[index].toInt() and 0xff // 遥控器连接状态
                index++

                val hasPower0 = bytes[index].toInt() and 0xff // 电源0
                index++
                val hasPower1 = bytes[index].toInt() and 0xff // 电源1
                index++
                val hasPower2 = bytes[index].toInt() and 0xff // 电源2
                index++
                val hasPower3 = bytes[index].toInt() and 0xff // 电源3
                index++
                val hasPower4 = bytes[index].toInt() and 0xff // 电缆盘上的充电器
                index++
                val hasPower5 = bytes[index].toInt() and 0xff // 机器人上的充电器
                index++
                val hasRfid = bytes[index].toInt() and 0xff // 检测到了rfid
                index++

                val power = ControlByteUtil.getHexFromHighAndLow(
                    bytes[index].toInt() and 0xff,
                    bytes[index + 1].toInt() and 0xff
                ) // 剩余电量
                // Works out to raw value divided by the cable speed argument, for example raw 500
                // with argument 2.0 gives 500 / 200 * 100 = 250, truncated by toInt later.
                val energyLConsump =
                    ControlByteUtil.getHexFromHighAndLow(
                        bytes[index + 2].toInt() and 0xff,
                        bytes[index + 3].toInt() and 0xff
                    ) / (CableUtil.getGatorCableSpeedArgs() * 100.0f) * 100//线长
                index += 4
                val workTime = bytes[index].toInt() and 0xff // 运行时间

                // The optional bytes at 17 and 18 only exist when length is at least 15. With
                // length 13 those indices hold the CRC, so the previous values are kept instead.
                val hasExtended = length >= 15
                val parsedAtMs = System.currentTimeMillis()
                val parsedElapsedMs = android.os.SystemClock.elapsedRealtime()
                val connectionEvent = synchronized(receiveStateLock) {
                    // Checked again under the lock because release may have happened after the
                    // first check in result; the return leaves parseDrcCableData entirely.
                    if (!started.get() || connectionGeneration.get() != expectedGeneration) {
                        return
                    }
                    val previous = lastReceivedData
                    val previousEventFields = previous?.copy()
                    val nextData = Drc300ScreenRecvData(
                        connStatus == 0,
                        hasPower0,
                        hasPower1,
                        hasPower2,
                        hasPower3,
                        hasPower4,
                        hasPower5 != 0,
                        hasRfid != 0,
                        power,
                        energyLConsump.toInt(),
                        workTime,
                        previous?.connectTime?.takeIf { it != 0L } ?: parsedAtMs,
                        true,
                        if (hasExtended) bytes[index + 1].toInt() and 0xff else previous?.crawlerPowerControl ?: 0,
                        if (hasExtended) bytes[index + 2].toInt() and 0xff else previous?.powerOffDialogState ?: 0
                    )
                    val recoveredFromOffline = !receiveOnline
                    receiveOnline = true
                    lastReceiveTimeMs = parsedElapsedMs
                    lastReceivedData = nextData.copy()
                    // Data-class equality against the previous frame means unchanged packets do
                    // not re-post LiveData; the first packet of a session always posts because
                    // previous is null.
                    if (previousEventFields != nextData) {
                        Drc300ScreenRecvLiveData.getInstance().postValue(nextData)
                    }
                    publishControlEvents(previous, nextData, parsedAtMs, expectedGeneration)
                    Pair(nextData, recoveredFromOffline)
                }
                if (connectionEvent.second) {
                    Log.i(TAG, "DRC300 小屏上线: session=${connectionEvent.first.connectTime}")
                }
            }

            override fun connectException(e: String?) {
                if (started.get() && connectionGeneration.get() == currentGeneration) {
                    publishOfflineState("UDP 异常: ${e.orEmpty()}")
                }
            }

        })

    }

    /**
     * Outside shutdown mode, rebuilds the frame from the default string and, if a runtime state is
     * given, writes it at once; otherwise it leaves a restore pending for restoreRuntimeState. In
     * shutdown mode the frame is left untouched, including its shutdown bytes. The result is null
     * in shutdown mode, and otherwise true only when a given state was written.
     */
    private fun prepareCommandForConnection(runtimeState: Drc300ScreenRuntimeState?) {
        val runtimeRestored = synchronized(commandLock) {
            if (shutdownMode) {
                null
            } else {
                mAllCommand = ByteUtil.getByteFromHexStr(defaultCommandStr)
                runtimeStateRestorePending = true
                val restored = runtimeState?.let { writeRuntimeStateLocked(it) } ?: false
                if (restored) {
                    runtimeStateRestorePending = false
                }
                runtimeState != null && !runtimeStateRestorePending
            }
        }
        if (runtimeRestored != null) {
            // Default speed percentages are applied after the lock is released, because these
            // setters take commandLock themselves.
            sendCrawlerSpeedPrecent(DEFAULT_CRAWLER_SPEED_PERCENT)
            sendPtzSpeedPrecent(DEFAULT_PTZ_SPEED_PERCENT)
            Log.i(TAG, "DRC300 小屏连接发送缓存已重置: runtimeRestored=$runtimeRestored")
        } else {
            Log.i(TAG, "DRC300 小屏处于关机模式，保留关机发送帧")
        }
    }

    private fun resetReceiveSession() {
        synchronized(receiveStateLock) {
            lastReceivedData = null
            lastReceiveTimeMs = 0L
            receiveOnline = false
        }
    }

    /**
     * Any earlier monitor is cancelled first so only one loop polls per connection; the loop also
     * ends by itself once started turns false.
     */
    private fun startReceiveTimeoutMonitor() {
        synchronized(receiveStateLock) {
            connectionMonitorJob?.cancel()
            connectionMonitorJob = screenSyncScope.launch {
                while (started.get()) {
                    delay(500L)
                    val timedOutAt = synchronized(receiveStateLock) {
                        if (receiveOnline && Drc300ScreenProtocolPolicy.isReceiveTimedOut(
                                lastReceiveTimeMs,
                                android.os.SystemClock.elapsedRealtime()
                            )
                        ) {
                            // Passes the timestamp that timed out, so publishOfflineState does
                            // nothing if a fresh packet arrived in the meantime.
                            lastReceiveTimeMs
                        } else {
                            0L
                        }
                    }
                    if (timedOutAt > 0L) {
                        publishOfflineState("有效数据超时 2000ms", timedOutAt)
                    }
                }
            }
        }
    }

    private fun stopReceiveTimeoutMonitor() {
        synchronized(receiveStateLock) {
            connectionMonitorJob?.cancel()
            connectionMonitorJob = null
        }
    }

    /**
     * Each change that the policy detects becomes an event stamped with the session connectTime
     * and generation, and is delivered on the main thread.
     */
    private fun publishControlEvents(
        previousData: Drc300ScreenRecvData?,
        nextData: Drc300ScreenRecvData,
        receivedAtMs: Long,
        expectedGeneration: Long
    ) {
        val controlEvents = Drc300ScreenProtocolPolicy.detectControlEvents(previousData, nextData)
        controlEvents.forEach { controlEvent ->
            val event = Drc300ScreenControlEvent(
                sequence = eventSequence.incrementAndGet(),
                type = controlEvent.type,
                value = controlEvent.value,
                connectTime = nextData.connectTime,
                connectionGeneration = expectedGeneration,
                receivedAtMs = receivedAtMs
            )
            mainHandler.post {
                val currentData = Drc300ScreenRecvLiveData.getInstance().value
                // Re-checked on the main thread because the post may run after release, a timeout
                // or a new session; such events are logged and discarded.
                if (!isActiveConnection(event.connectionGeneration) ||
                    currentData?.online != true ||
                    currentData.connectTime != event.connectTime
                ) {
                    Log.d(TAG, "丢弃过期小屏事件: seq=${event.sequence}, type=${event.type}")
                    return@post
                }
                Drc300ScreenControlEventLiveData.getInstance().value = event
            }
        }
    }

    /**
     * The started and generation checks run without locking; the online and timeout check runs
     * under receiveStateLock so it sees a consistent pair of fields.
     */
    fun isActiveConnection(generation: Long): Boolean {
        if (!started.get() || connectionGeneration.get() != generation) {
            return false
        }
        synchronized(receiveStateLock) {
            return receiveOnline && !Drc300ScreenProtocolPolicy.isReceiveTimedOut(
                lastReceiveTimeMs,
                android.os.SystemClock.elapsedRealtime()
            )
        }
    }

    /**
     * Returns a snapshot with the CRC filled in, so callers never see a half-updated frame and the
     * stored frame is not changed by the CRC step.
     */
    override fun getCommand(): ByteArray {
        return synchronized(commandLock) {
            val command = mAllCommand.copyOf()
            if (command.size > 5) {
                ControlByteUtil.calculateAndInsertCRC16(command)
            }
            command
        }
    }


    fun sendCrawlerConnStatus(isConn: Boolean) {
        synchronized(commandLock) {
            // In shutdown mode the link flag can be cleared but not set.
            if (shutdownMode && isConn) {
                return
            }
            if (mAllCommand.size > 5) mAllCommand[5] = if (isConn) 1.toByte() else 0.toByte()
        }
    }

    /**
     * 机器人的线长
     */
    fun sendCableDistance(distance: Long) {
        // Writes the distance big-endian into bytes 6 to 9; for example 70000 (0x00011170) becomes
        // 00 01 11 70, and any bits above 32 are dropped.
        synchronized(commandLock) {
            if (mAllCommand.size > 9) {
                mAllCommand[6] = (distance shr 24).toByte()
                mAllCommand[7] = ((0x00ff0000L and distance) shr 16).toByte()
                mAllCommand[8] = ((0x0000ff00L and distance) shr 8).toByte()
                mAllCommand[9] = (0x000000ffL and distance).toByte()
            }
        }
    }

    /**
     * 设置伸缩支架高度和高度百分比
     * @param height 高度（0-65535）
     * @param heightPercent 高度百分比（0-100）
     */
    fun sendLiftHeight(height: Int, heightPercent: Int) {
        // 限制输入范围
        val safeHeight = height.coerceIn(0, 65535)
        // Clamped before the lock; for example a height of 70000 is stored as 65535 and a percent
        // of 120 as 100.
        val safePercent = heightPercent.coerceIn(0, 100)

        synchronized(commandLock) {
            if (mAllCommand.size > 12) {
                mAllCommand[10] = ControlByteUtil.getHighHex(safeHeight).toByte()
                mAllCommand[11] = ControlByteUtil.getLowHex(safeHeight).toByte()
                mAllCommand[12] = safePercent.toByte()
            }
        }
    }

    /**
     * 设置履带速度百分比
     * @param speed 速度百分比（0-100）
     */
    fun sendCrawlerSpeedPrecent(speed: Int) {
        // 限制范围
        val safeSpeed = speed.coerceIn(0, 100)
        synchronized(commandLock) {
            if (mAllCommand.size > 13) {
                mAllCommand[13] = safeSpeed.toByte()
            }
        }
    }

    /**
     * ptz托架速度百分比
     * @param speed 速度百分比（0-100）
     */
    fun sendPtzSpeedPrecent(speed: Int) {
        // 限制范围
        val safeSpeed = speed.coerceIn(0, 100)
        synchronized(commandLock) {
            if (mAllCommand.size > 14) {
                mAllCommand[14] = safeSpeed.toByte()
            }
        }
    }

    fun autoCableControl(isOpen: Boolean) {
        synchronized(commandLock) {
            if (mAllCommand.size > 15) mAllCommand[15] = if (isOpen) 1.toByte() else 0.toByte()
        }
    }

    fun sendHasAlarmMessage(hasMessage: Boolean) {
        synchronized(commandLock) {
            if (mAllCommand.size > 20) mAllCommand[20] = if (hasMessage) 1.toByte() else 0.toByte()
        }
    }

    /**
     * Has an effect only while a restore is pending and not in shutdown mode. After one successful
     * write the pending flag is cleared, so further calls do nothing until the next startConn.
     */
    fun restoreRuntimeState(
        crawlerConnected: Boolean,
        autoCableOpen: Boolean,
        cableSpeed: Int,
        cableTorque: Int,
        hasAlarmMessage: Boolean
    ) {
        val runtimeState = Drc300ScreenRuntimeState(
            crawlerConnected = crawlerConnected,
            autoCableOpen = autoCableOpen,
            cableSpeed = cableSpeed,
            cableTorque = cableTorque,
            hasAlarmMessage = hasAlarmMessage
        )
        val written = synchronized(commandLock) {
            // The size check covers the highest index written, 20.
            if (shutdownMode || !runtimeStateRestorePending || mAllCommand.size <= 20) {
                false
            } else {
                writeRuntimeStateLocked(runtimeState).also {
                    if (it) {
                        runtimeStateRestorePending = false
                    }
                }
            }
        }
        if (written) {
            Log.i(TAG, "DRC300 小屏运行状态已恢复: crawlerConnected=$crawlerConnected, autoCableOpen=$autoCableOpen, hasAlarm=$hasAlarmMessage")
        }
    }

    /**
     * The caller must hold commandLock. The method writes the link flag, auto-cable flag, torque,
     * speed and alarm bytes directly, without the one-second debounce used by sendCableTorque and
     * sendCableSpeed.
     */
    private fun writeRuntimeStateLocked(runtimeState: Drc300ScreenRuntimeState): Boolean {
        if (mAllCommand.size <= 20) return false
        val safeCableSpeed = runtimeState.cableSpeed.coerceIn(0, 65535)
        val safeCableTorque = runtimeState.cableTorque.coerceIn(0, 65535)
        mAllCommand[5] = if (runtimeState.crawlerConnected) 1.toByte() else 0.toByte()
        mAllCommand[15] = if (runtimeState.autoCableOpen) 1.toByte() else 0.toByte()
        mAllCommand[16] = ControlByteUtil.getHighHex(safeCableTorque).toByte()
        mAllCommand[17] = ControlByteUtil.getLowHex(safeCableTorque).toByte()
        mAllCommand[18] = ControlByteUtil.getHighHex(safeCableSpeed).toByte()
        mAllCommand[19] = ControlByteUtil.getLowHex(safeCableSpeed).toByte()
        mAllCommand[20] = if (runtimeState.hasAlarmMessage) 1.toByte() else 0.toByte()
        return true
    }

    override fun release() {
        // A release while not started skips the teardown but still publishes offline, which only
        // has an effect if receive data is still cached.
        if (!started.compareAndSet(true, false)) {
            publishOfflineState("重复释放连接")
            return
        }
        // Bumped first so socket callbacks and queued events that are still in flight are rejected
        // before the socket is torn down.
        connectionGeneration.incrementAndGet()
        stopReceiveTimeoutMonitor()
        synchronized(screenSyncLock) {
            screenSyncJob?.cancel()
            screenSyncJob = null
            pendingScreenSpeed = null
            pendingScreenTorque = null
            // Bumping the version also stops an apply whose delay has already finished.
            screenSyncVersion++
        }
        super.release()
        mHasStartConn = false
        publishOfflineState("主动释放连接")
    }

    /**
     * With expectedLastReceiveTimeMs set, it runs only if the screen is still online with that
     * exact timestamp; it does nothing when no data was received in this session. It clears the
     * session and posts a copy marked offline with connectTime 0, which is what makes queued
     * control events fail their connectTime check.
     */
    private fun publishOfflineState(reason: String, expectedLastReceiveTimeMs: Long? = null) {
        val liveData = Drc300ScreenRecvLiveData.getInstance()
        val offlineData = synchronized(receiveStateLock) {
            if (expectedLastReceiveTimeMs != null &&
                (!receiveOnline || lastReceiveTimeMs != expectedLastReceiveTimeMs)
            ) {
                return
            }
            val data = lastReceivedData ?: return
            val offline = data.copy()
            receiveOnline = false
            lastReceiveTimeMs = 0L
            lastReceivedData = null
            liveData.postValue(offline.copy(connectTime = 0L, online = false))
            offline
        }
        Log.w(TAG, "DRC300 小屏离线: reason=$reason, session=${offlineData.connectTime}")
    }


    /**
     * 给到小屏的电缆盘线扭力信息
     * @param torque 扭力值（0至65535）
     */
    fun sendCableTorque(torque: Int) {
        // Stores only the latest value and restarts the timer. For example, speed calls at 0 s,
        // 0.4 s and 0.8 s write just the last value, about 1.8 s after the first call.
        synchronized(screenSyncLock) {
            pendingScreenTorque = torque.coerceIn(0, 65535)
            restartScreenSyncJobLocked()
        }
    }

    /**
     * 给到小屏的电缆放线速度信息
     * @param speed 速度值（0至65535）
     */
    fun sendCableSpeed(speed: Int) {
        synchronized(screenSyncLock) {
            pendingScreenSpeed = speed.coerceIn(0, 65535)
            restartScreenSyncJobLocked()
        }
    }

    /**
     * The caller must hold screenSyncLock. Cancelling is not enough on its own, because a job past
     * its delay has no suspension point left, so the version number is what marks it stale.
     */
    private fun restartScreenSyncJobLocked() {
        screenSyncVersion++
        val version = screenSyncVersion
        screenSyncJob?.cancel()
        screenSyncJob = screenSyncScope.launch {
            delay(SCREEN_SYNC_DELAY_MS)
            applyPendingScreenSync(version)
        }
    }

    /**
     * Takes and clears both pending values under screenSyncLock, then writes them under
     * commandLock after leaving it, so the two locks are never held together here.
     */
    private fun applyPendingScreenSync(version: Long) {
        val speedToApply: Int?
        val torqueToApply: Int?
        synchronized(screenSyncLock) {
            if (version != screenSyncVersion) return
            speedToApply = pendingScreenSpeed
            torqueToApply = pendingScreenTorque
            pendingScreenSpeed = null
            pendingScreenTorque = null
            screenSyncJob = null
        }
        torqueToApply?.let { writeCableTorqueToCommand(it) }
        speedToApply?.let { writeCableSpeedToCommand(it) }
    }

    /**
     * 将扭力值写入命令数组
     * @param torque 扭力值（0至65535）
     */
    private fun writeCableTorqueToCommand(torque: Int) {
        // 限制扭力范围
        val safeTorque = torque.coerceIn(0, 65535)
        synchronized(commandLock) {
            if (mAllCommand.size > 17) {
                mAllCommand[16] = ControlByteUtil.getHighHex(safeTorque).toByte()
                mAllCommand[17] = ControlByteUtil.getLowHex(safeTorque).toByte()
            }
        }
    }

    /**
     * 将速度值写入命令数组
     * @param speed 速度值（0至65535）
     */
    private fun writeCableSpeedToCommand(speed: Int) {
        // 限制速度范围
        val safeSpeed = speed.coerceIn(0, 65535)
        synchronized(commandLock) {
            if (mAllCommand.size > 19) {
                mAllCommand[18] = ControlByteUtil.getHighHex(safeSpeed).toByte()
                mAllCommand[19] = ControlByteUtil.getLowHex(safeSpeed).toByte()
            }
        }
    }

    fun showPowerDialog(isShow: Boolean) {
        synchronized(commandLock) {
            // In shutdown mode the dialog can only be set to the hidden value 0x04.
            if (shutdownMode && isShow) {
                return
            }
            if (mAllCommand.size > 21) {
                mAllCommand[21] = if (isShow) 0x02.toByte() else 0x04.toByte()
            }
        }
    }

    fun mainPowerClose(isClose: Boolean) {
        synchronized(commandLock) {
            // The byte is 0 when closing and 1 otherwise; in shutdown mode it can only be set to
            // 0.
            if (shutdownMode && !isClose) {
                return
            }
            if (mAllCommand.size > 4) mAllCommand[4] = if (!isClose) 1.toByte() else 0.toByte()
        }
    }

    /**
     * Clears both the power and link bytes, forces byte 21 to 4 and cancels any pending restore;
     * later setters and reconnects cannot undo these.
     */
    fun enterShutdownMode() {
        synchronized(commandLock) {
            shutdownMode = true
            runtimeStateRestorePending = false
            if (mAllCommand.size > 21) {
                mAllCommand[4] = 0.toByte()
                mAllCommand[5] = 0.toByte()
                mAllCommand[21] = 4.toByte()
            }
        }
    }

    companion object {
        private const val SCREEN_SYNC_DELAY_MS = 1_000L
        private const val DEFAULT_CRAWLER_SPEED_PERCENT = 50
        private const val DEFAULT_PTZ_SPEED_PERCENT = 100

        @Volatile
        private var instance: Drc300CableScreenControlHelper? = null

        /**
         * Double-checked locking on the companion object; the volatile field makes a finished
         * instance visible to other threads.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: Drc300CableScreenControlHelper().also { instance = it }
        }
    }

}
