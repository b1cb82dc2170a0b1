/*
 * Finds USB serial devices, asks for permission, opens one port per matching device and moves
 * bytes both ways, reporting everything to one listener on the main thread. start registers a
 * broadcast receiver, starts timed scans and a periodic health check. Each scan probes drivers,
 * drops mass-storage and non-matching devices, and queues a per-device connect job that retries on
 * a delay schedule. A successful open starts a SerialInputOutputManager for reads and a coroutine
 * that drains a per-device send channel. Concurrent maps and sets keyed by device id stop
 * duplicate work, the started flag gates every path, and disconnectInternal tears a device down
 * and may queue a reconnect.
 */
package com.alratia.robot.utils

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.hoho.android.usbserial.driver.ProbeTable
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.hoho.android.usbserial.util.SerialInputOutputManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException

/**
 * UsbSerialHelper
 *
 * 基于 usb-serial-for-android 的 USB 串口辅助类：
 * 1. 自动扫描 USB 串口设备
 * 2. 请求 USB 权限
 * 3. 自动打开端口
 * 4. 后台读取串口数据
 * 5. 支持发送 byte[] 到任意已连接设备
 * 6. 支持 USB 插拔广播监听
 * 7. 支持断开后自动重连
 * 8. 支持毫秒级分阶段重试
 */
class UsbSerialHelper private constructor(context: Context) {

    /**
     * Every callback has an empty default body, so an implementer overrides only what it needs;
     * the helper invokes them all through postToMain, and onDiagnostic also gets each logD, logI
     * and logW message.
     */
    interface Listener {
        fun onStateChanged(device: DeviceInfo?, state: State) {}
        fun onDeviceAttached(device: DeviceInfo) {}
        fun onDeviceDetached(device: DeviceInfo) {}
        fun onReceive(device: DeviceInfo, data: ByteArray) {}
        fun onSend(device: DeviceInfo, data: ByteArray) {}
        fun onError(device: DeviceInfo?, message: String, throwable: Throwable? = null) {}
        fun onDiagnostic(message: String) {}
    }

    /**
     * Posted through onStateChanged; Connected carries the targetPortIndex in force when the port
     * was opened.
     */
    sealed class State {
        object Idle : State()
        object Scanning : State()
        data class PermissionRequesting(val device: DeviceInfo) : State()
        data class Connecting(val device: DeviceInfo) : State()
        data class Connected(val device: DeviceInfo, val portIndex: Int) : State()
        data class Disconnected(val reason: String) : State()
        data class Error(val message: String, val throwable: Throwable? = null) : State()
    }

    /**
     * The two delay arrays are deduplicated and sorted before use, so order and repeats do not
     * matter: longArrayOf(800, 0, 800) runs at 0 and 800. Scan delays are each measured from
     * scheduling, while open retry delays add up one after another (see scheduleConnectAttempts).
     */
    data class SerialConfig(
        val baudRate: Int = 115200,
        val dataBits: Int = 8,
        val stopBits: Int = UsbSerialPort.STOPBITS_1,
        val parity: Int = UsbSerialPort.PARITY_NONE,

        /**
         * 写超时，单位 ms
         */
        val writeTimeoutMs: Int = 2000,

        /**
         * 重连间隔
         */
        val reconnectIntervalMs: Long = 2500L,

        /**
         * 健康检查间隔
         */
        val healthCheckIntervalMs: Long = 3000L,

        /**
         * 设备热插拔后的扫描延迟，毫秒级多阶段
         */
        val attachProbeDelaysMs: LongArray = longArrayOf(
            0L,
            400L,
            1200L,
            2500L
        ),

        /**
         * 单设备连接尝试的延迟
         */
        val openRetryDelaysMs: LongArray = longArrayOf(
            0L,
            300L,
            800L,
            1500L
        ),

        /**
         * DTR / RTS
         */
        val dtr: Boolean = false,
        val rts: Boolean = false
    )

    /**
     * Snapshot handed to the listener. portCount is the probed port count when built during a
     * connect, but 0 when built from a broadcast intent, since no driver is probed there.
     */
    data class DeviceInfo(
        val deviceId: Int,
        val deviceName: String,
        val vendorId: Int,
        val productId: Int,
        val portCount: Int
    )

    /**
     * Owns everything opened for one device and lives in activeConnections while connected. config
     * is captured at open time, so the writer keeps this writeTimeoutMs even after updateConfig.
     * The channel buffers up to 1024 payloads; once full, trySend fails and send returns false.
     */
    internal data class ConnectionRecord(
        val deviceInfo: DeviceInfo,
        val connection: UsbDeviceConnection,
        val port: UsbSerialPort,
        val ioManager: SerialInputOutputManager,
        val config: SerialConfig,
        val sendChannel: Channel<ByteArray> = Channel(1024),
        var writerJob: Job? = null
    )

    companion object {
        private const val TAG = "UsbSerialHelper"
        /**
         * Action of the permission result broadcast; the request intent is limited to this
         * package, and on API 33+ the receiver is registered not exported.
         */
        private const val ACTION_USB_PERMISSION = "com.alratia.robot.utils.USB_PERMISSION"

        /**
         * Volatile so the unsynchronized first read in getInstance sees a fully built helper
         * published by another thread.
         */
        @Volatile
        private var instance: UsbSerialHelper? = null

        /**
         * Double-checked locking: the fast path reads without a lock, and only the first caller
         * builds the helper. The application context is kept, so passing an Activity does not hold
         * it, and contexts passed on later calls are ignored.
         */
        fun getInstance(context: Context): UsbSerialHelper {
            return instance ?: synchronized(this) {
                instance ?: UsbSerialHelper(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private val appContext = context.applicationContext
    private val usbManager = appContext.getSystemService(Context.USB_SERVICE) as UsbManager
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the scans, connect jobs and
     * writers running beside it; IO suits the blocking USB calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Device id to its open record; presence is what "connected" means everywhere.
     * disconnectInternal removes the entry first, so only one caller tears a record down.
     */
    internal val activeConnections = ConcurrentHashMap<Int, ConnectionRecord>()
    private val permissionPendingIds = ConcurrentHashMap.newKeySet<Int>()
    /**
     * Held for the whole of one connectByDeviceIdOnce so two attempts for the same device never
     * open it at once.
     */
    private val openingDeviceIds = ConcurrentHashMap.newKeySet<Int>()
    /**
     * Latest retry job per device; finished jobs stay until replaced, which is why
     * scheduleConnectAttempts checks isActive.
     */
    internal val pendingConnectJobs = ConcurrentHashMap<Int, Job>()

    /**
     * Gate read by every scheduled coroutine; once it goes false, pending delays finish and then
     * do nothing.
     */
    internal val started = AtomicBoolean(false)
    /**
     * Lets only one performScan run; an overlapping caller skips instead of waiting.
     */
    private val scanInProgress = AtomicBoolean(false)
    /**
     * Each schedulePhasedScan takes a new value, and delayed scans from an older schedule see a
     * mismatch and drop out.
     */
    internal val scanToken = AtomicInteger(0)

    private var listener: Listener? = null
    private var config = SerialConfig()
    /**
     * Gates both health-check scans and the reconnect that disconnectInternal queues after an IO
     * or write error.
     */
    private var autoReconnect: Boolean = true
    /**
     * Keeps the receiver from being registered twice or unregistered when it never was.
     */
    private var receiverRegistered = false

    /**
     * 自定义 Prober
     */
    @Volatile
    private var customProber: UsbSerialProber? = null
    /**
     * Accumulates every addCustomProduct entry; customProber is rebuilt from it each time.
     */
    private val customProbeTable = ProbeTable()

    /**
     * 目标设备 vendorId（可选）
     * null 表示任意设备
     */
    private var targetVendorId: Int? = null

    /**
     * 目标设备 productId（可选）
     * null 表示任意设备
     */
    private var targetProductId: Int? = null

    /**
     * 目标端口索引，默认使用第 0 个端口
     */
    private var targetPortIndex: Int = 0

    /**
     * Handle of the single health-check loop, so a restart or stop can cancel it.
     */
    private var healthCheckJob: Job? = null

    /**
     * Settings are stored before the started check, so a repeated start still swaps listener,
     * config and filter while skipping the rest. Order matters below: started must be true before
     * schedulePhasedScan, which returns at once otherwise.
     */
    fun start(
        listener: Listener? = null,
        config: SerialConfig = this.config,
        autoReconnect: Boolean = true,
        vendorId: Int? = null,
        productId: Int? = null,
        portIndex: Int = 0
    ) {
        this.listener = listener
        this.config = config
        this.autoReconnect = autoReconnect
        this.targetVendorId = vendorId
        this.targetProductId = productId
        // A negative index becomes 0, e.g. -1 selects the first port.
        this.targetPortIndex = portIndex.coerceAtLeast(0)

        if (started.get()) {
            logD("UsbSerialHelper 已启动，忽略重复 start")
            return
        }

        registerUsbReceiver()
        started.set(true)
        schedulePhasedScan(reason = "start")
        startHealthCheck()
    }

    /**
     * getAndSet lets only the first of several stop calls run the teardown. Scan coroutines
     * already delayed stay scheduled but exit on the started check when they wake.
     */
    fun stop() {
        if (!started.getAndSet(false)) return

        healthCheckJob?.cancel()
        healthCheckJob = null

        // Keys are copied to a list first because disconnectInternal removes entries while this
        // loop runs.
        activeConnections.keys().toList().forEach { deviceId ->
            disconnectInternal(deviceId, "手动停止", reconnect = false)
        }

        // Connect jobs are cancelled after the disconnects, since those pass reconnect = false and
        // queue nothing new.
        pendingConnectJobs.values.forEach { it.cancel() }
        pendingConnectJobs.clear()

        permissionPendingIds.clear()
        openingDeviceIds.clear()

        unregisterUsbReceiver()
        postState(null, State.Idle)
        logD("UsbSerialHelper 已停止")
    }

    fun release() {
        stop()
        // After the scope is cancelled, launches on it no longer run their bodies, so the singleton
        // is dropped too: a later getInstance makes a new helper that scans and connects again.
        scope.cancel()
        instance = null
    }

    fun isConnected(deviceId: Int): Boolean {
        return activeConnections.containsKey(deviceId)
    }

    /**
     * A snapshot of the map at call time; devices that connect or drop afterwards are not
     * reflected.
     */
    fun getConnectedDevices(): List<DeviceInfo> {
        return activeConnections.values.map { it.deviceInfo }
    }

    /**
     * Lists every probed driver without the mass-storage or target filter, so it can include
     * devices a scan would skip; portCount is the driver's real port count.
     */
    fun listAvailableDevices(): List<DeviceInfo> {
        return findAllDrivers().map { driver ->
            val device = driver.device
            usbDeviceToInfo(device, driver.ports.size)
        }
    }

    /**
     * Only schedules scans, so it does nothing before start and leaves devices that are already
     * connected as they are.
     */
    fun reconnectNow() {
        schedulePhasedScan(reason = "manual_reconnect")
    }

    /**
     * Changes only future scans and opens; a device already connected that no longer matches stays
     * connected, and a new portIndex applies at its next open.
     */
    fun setTargetDevice(
        vendorId: Int? = null,
        productId: Int? = null,
        portIndex: Int = 0
    ) {
        this.targetVendorId = vendorId
        this.targetProductId = productId
        this.targetPortIndex = portIndex.coerceAtLeast(0)
        logD(
            "已更新目标设备过滤：vendorId=$vendorId, productId=$productId, portIndex=$targetPortIndex"
        )
        if (started.get()) {
            schedulePhasedScan("set_target_device")
        }
    }

    /**
     * The new config is used by later opens and by delays read afterwards. Open ports get the new
     * line settings at once, but each record keeps its old config, so its writer still uses the
     * old writeTimeoutMs. A failure on one port is reported and the loop goes on.
     */
    fun updateConfig(newConfig: SerialConfig, applyNowIfConnected: Boolean = true) {
        this.config = newConfig
        logD("串口默认配置已更新：$newConfig")

        if (applyNowIfConnected) {
            activeConnections.values.forEach { record ->
                try {
                    applyPortConfig(record.port, newConfig)
                    logD("已对已连接设备重新应用串口参数：deviceId=${record.deviceInfo.deviceId}")
                } catch (e: Throwable) {
                    postError(record.deviceInfo, "动态更新串口参数失败: ${e.message}", e)
                }
            }
        }
    }

    fun addCustomProduct(
        vendorId: Int,
        productId: Int,
        driverClass: Class<out UsbSerialDriver>
    ) {
        // Every call adds to one table, so earlier added products stay probed. A device the table
        // does not name still goes to the default prober (see findAllDrivers).
        customProbeTable.addProduct(vendorId, productId, driverClass)
        // The field is volatile, so scans on IO threads pick up the rebuilt prober.
        customProber = UsbSerialProber(customProbeTable)
        logD(
            "已添加自定义 ProbeTable 项：VID=0x${vendorId.toString(16)}, " +
                "PID=0x${productId.toString(16)}, driver=${driverClass.simpleName}"
        )
    }

    /**
     * Returns true once the copy is queued, not written; the write result arrives later as onSend
     * or onError. False means the device is not connected or its channel is full or closed.
     * Copying lets the caller reuse its buffer at once.
     */
    fun send(deviceId: Int, data: ByteArray): Boolean {
        val record = activeConnections[deviceId] ?: return false
        return record.sendChannel.trySend(data.copyOf()).isSuccess
    }

    /**
     * charset throws for an unknown or unsupported name, before anything is queued. With
     * appendCrLf, "AT" becomes four bytes: 'A', 'T', CR, LF.
     */
    fun sendText(
        deviceId: Int,
        text: String,
        appendCrLf: Boolean = false,
        charsetName: String = "UTF-8"
    ): Boolean {
        val payload = if (appendCrLf) text + "\r\n" else text
        return send(deviceId, payload.toByteArray(charset(charsetName)))
    }

    /**
     * hexToBytes throws to the caller on bad input, so nothing is queued for an empty, odd-length
     * or non-hex string.
     */
    fun sendHex(deviceId: Int, hex: String): Boolean {
        return send(deviceId, hexToBytes(hex))
    }

    /**
     * Each device gets its own copy because channels and writers are separate; per-device queue
     * failures are ignored.
     */
    fun sendToAll(data: ByteArray) {
        activeConnections.values.forEach { record ->
            record.sendChannel.trySend(data.copyOf())
        }
    }

    /**
     * Launches one coroutine per distinct delay, each timed from now, so the default schedule
     * scans at 0, 400, 1200 and 2500 ms. A later call supersedes the pending ones: attach at 0 ms
     * and detach at 1000 ms drop the attach runs at 1200 and 2500, and the detach scans at 1000,
     * 1400, 2200 and 3500.
     */
    private fun schedulePhasedScan(
        reason: String,
        delays: LongArray = config.attachProbeDelaysMs
    ) {
        if (!started.get()) return

        val token = scanToken.incrementAndGet()
        delays.distinct().sorted().forEach { delayMs ->
            scope.launch {
                delay(delayMs)
                if (!started.get()) return@launch
                if (scanToken.get() != token) return@launch
                performScan(reason)
            }
        }
    }

    /**
     * Reads the device list, probes drivers, filters them and queues a connect job for each
     * unconnected match; the connects themselves run later in those jobs.
     */
    internal suspend fun performScan(reason: String) {
        if (!started.get()) return
        if (!scanInProgress.compareAndSet(false, true)) {
            logD("跳过本次扫描（已有扫描在进行中），reason=$reason")
            return
        }

        try {
            // Scanning is reported only while no port is open, so the health check leaves Connected standing.
            if (activeConnections.isEmpty()) postState(null, State.Scanning)
            // Runs on every scan, including each health-check pass, so the topology dump repeats
            // at that interval.
            dumpUsbTopology(reason)

            val allDrivers = findAllDrivers()
            if (allDrivers.isEmpty()) {
                logW("未发现任何串口驱动，reason=$reason")
                return
            }

            // Mass storage is excluded before the vid/pid test, so a storage device is skipped
            // even when it matches the target.
            val matchedDrivers = allDrivers.filter { driver ->
                val device = driver.device

                // 排除 U 盘/大容量存储设备
                if (isMassStorage(device)) {
                    return@filter false
                }

                matchesTarget(device)
            }

            if (matchedDrivers.isEmpty()) {
                logW("发现驱动，但没有匹配到目标过滤条件的设备，reason=$reason")
                return
            }

            matchedDrivers.forEach { driver ->
                val deviceId = driver.device.deviceId
                // Already connected devices are skipped here, and scheduleConnectAttempts also
                // declines a device that still has a live job.
                if (!activeConnections.containsKey(deviceId)) {
                    scheduleConnectAttempts(
                        deviceId = deviceId,
                        reason = "scan:$reason",
                        retryDelays = config.openRetryDelaysMs,
                        forceRestart = false
                    )
                }
            }
        } catch (e: Throwable) {
            postError(null, "执行扫描失败: ${e.message}", e)
        } finally {
            // The finally also covers the early returns above, so the flag never stays set.
            scanInProgress.set(false)
        }
    }

    /**
     * The interval is read each pass, so updateConfig takes effect at the next wait. With
     * autoReconnect off the loop keeps ticking but scans nothing. It calls performScan directly,
     * leaving scanToken alone, so pending phased scans survive.
     */
    private fun startHealthCheck() {
        healthCheckJob?.cancel()
        healthCheckJob = scope.launch {
            while (isActive && started.get()) {
                delay(config.healthCheckIntervalMs)
                if (!started.get()) break
                if (autoReconnect) {
                    performScan("health_check")
                }
            }
        }
    }

    /**
     * Delays run one after another inside one coroutine, so they add up: the default 0, 300, 800,
     * 1500 tries at 0, 300, 1100 and 2600 ms. Each try can fail only for the moment, for example
     * waiting on permission, and the next delay retries. forceRestart replaces any queued job;
     * otherwise a live job wins and the call is dropped.
     */
    private fun scheduleConnectAttempts(
        deviceId: Int,
        reason: String,
        retryDelays: LongArray,
        forceRestart: Boolean
    ) {
        if (!started.get()) return
        if (activeConnections.containsKey(deviceId)) return

        if (forceRestart) {
            pendingConnectJobs.remove(deviceId)?.cancel()
        } else {
            val existing = pendingConnectJobs[deviceId]
            if (existing != null && existing.isActive) {
                logD(
                    "该设备已有连接任务在排队中，跳过重复安排：deviceId=$deviceId, reason=$reason"
                )
                return
            }
        }

        val job = scope.launch {
            val delays = retryDelays.distinct().sorted()
            for (delayMs in delays) {
                delay(delayMs)

                if (!started.get()) return@launch
                // Another path may have connected the device during the wait, so the job ends
                // without a try.
                if (activeConnections.containsKey(deviceId)) return@launch

                val success = connectByDeviceIdOnce(deviceId, reason)
                if (success) return@launch
            }
        }

        pendingConnectJobs[deviceId] = job
    }

    /**
     * Returns true only when the device is connected, already or now; every other outcome is false
     * so the caller's next delay retries. Checks run in order of cost, from map lookups up to
     * probing and opening.
     */
    internal suspend fun connectByDeviceIdOnce(deviceId: Int, reason: String): Boolean {
        if (!started.get()) return false
        if (activeConnections.containsKey(deviceId)) return true
        if (!openingDeviceIds.add(deviceId)) {
            logD("设备正在连接中，跳过并发连接：deviceId=$deviceId, reason=$reason")
            return false
        }

        try {
            // Looked up afresh each try because the device may have been unplugged since the scan.
            val device = usbManager.deviceList.values.firstOrNull { it.deviceId == deviceId }
            if (device == null) {
                logW("UsbManager 中找不到该设备，可能已被拔出：deviceId=$deviceId, reason=$reason")
                return false
            }

            if (isMassStorage(device)) {
                logD("目标设备是 U 盘/大容量存储，忽略：${buildSimpleDeviceDesc(device)}")
                return false
            }

            if (!matchesTarget(device)) {
                logD("设备不匹配当前过滤条件，忽略：${buildSimpleDeviceDesc(device)}")
                return false
            }

            // Probes every attached device again, not only this one, then picks the driver with
            // this id.
            val driver = findAllDrivers().firstOrNull { it.device.deviceId == deviceId }
            if (driver == null) {
                logW("未为该设备 probe 到串口驱动：${buildSimpleDeviceDesc(device)}，reason=$reason")
                return false
            }

            // Without permission this attempt fails, and later retry delays call the request
            // again. permissionPendingIds keeps that to one system request until a granted
            // permission broadcast, a detach, a stop or a request failure clears it.
            if (!usbManager.hasPermission(device)) {
                requestUsbPermissionIfNeeded(device, driver.ports.size)
                return false
            }

            return openDriverOnce(driver, reason)
        } catch (e: Throwable) {
            postError(null, "连接设备异常(deviceId=$deviceId, reason=$reason): ${e.message}", e)
            return false
        } finally {
            // Released on every path, including returns and exceptions, so the next retry is not
            // locked out.
            openingDeviceIds.remove(deviceId)
        }
    }

    /**
     * Opens the port at targetPortIndex; a single-port device with index 1 gets null from
     * getOrNull and fails without opening anything.
     */
    private fun openDriverOnce(driver: UsbSerialDriver, reason: String): Boolean {
        val device = driver.device
        val deviceId = device.deviceId

        if (activeConnections.containsKey(deviceId)) {
            return true
        }

        val port = driver.ports.getOrNull(targetPortIndex)
        if (port == null) {
            logW(
                "设备没有目标端口：deviceId=$deviceId, targetPortIndex=$targetPortIndex, portCount=${driver.ports.size}"
            )
            return false
        }

        val info = usbDeviceToInfo(device, driver.ports.size)
        postState(info, State.Connecting(info))
        logI("开始打开串口：${buildSimpleDeviceDesc(device)}, portIndex=$targetPortIndex, reason=$reason")

        val usbConnection = usbManager.openDevice(device)
        if (usbConnection == null) {
            logW("openDevice 返回 null：${buildSimpleDeviceDesc(device)}, reason=$reason")
            postState(info, State.Disconnected("openDevice 返回 null"))
            return false
        }

        // Order: open, configure, start reads, start writer, and only then publish to
        // activeConnections, so send returns false until the record is fully ready.
        try {
            port.open(usbConnection)
            applyPortConfig(port, config)

            val ioListener = object : SerialInputOutputManager.Listener {
                // Called on the IO manager's thread; a copy is posted so the listener gets its own
                // array.
                override fun onNewData(data: ByteArray) {
                    postToMain {
                        listener?.onReceive(info, data.copyOf())
                    }
                }

                // Queues reconnect attempts through disconnectInternal, like a write error does.
                override fun onRunError(e: Exception) {
                    postError(info, "串口 IO 线程异常: ${e.message}", e)
                    disconnectInternal(deviceId, "串口 IO 异常", reconnect = true)
                }
            }

            val ioManager = SerialInputOutputManager(port, ioListener)
            ioManager.start()

            val record = ConnectionRecord(
                deviceInfo = info,
                connection = usbConnection,
                port = port,
                ioManager = ioManager,
                config = config
            )
            startWriterForRecord(record)

            activeConnections[deviceId] = record

            postState(info, State.Connected(info, targetPortIndex))
            logI("串口连接成功：${buildSimpleDeviceDesc(device)}, portIndex=$targetPortIndex")
            return true
        } catch (e: Throwable) {
            try {
                port.close()
            } catch (_: Throwable) {
            }
            try {
                usbConnection.close()
            } catch (_: Throwable) {
            }

            postError(info, "打开串口失败: ${e.message}", e)
            logW("打开串口失败：${buildSimpleDeviceDesc(device)}, reason=$reason, error=${e.message}")
            return false
        }
    }

    /**
     * One writer per record; receive suspends until a payload arrives or the channel is closed,
     * and a close ends the loop through ClosedReceiveChannelException. A write failure disconnects
     * with reconnect.
     */
    private fun startWriterForRecord(record: ConnectionRecord) {
        record.writerJob?.cancel()
        record.writerJob = scope.launch {
            try {
                while (isActive && started.get()) {
                    val payload = record.sendChannel.receive()
                    val current = activeConnections[record.deviceInfo.deviceId]
                    // Identity check: a writer whose record was removed or replaced by a newer
                    // connection stops instead of writing to a closed port.
                    if (current !== record) {
                        logD("检测到旧 writer 线程，停止发送：deviceId=${record.deviceInfo.deviceId}")
                        return@launch
                    }

                    record.port.write(payload, record.config.writeTimeoutMs)
                    postToMain {
                        listener?.onSend(record.deviceInfo, payload.copyOf())
                    }
                }
            } catch (_: ClosedReceiveChannelException) {
                logD("发送通道已关闭，writer 退出：deviceId=${record.deviceInfo.deviceId}")
            } catch (e: Throwable) {
                postError(record.deviceInfo, "发送异常: ${e.message}", e)
                disconnectInternal(record.deviceInfo.deviceId, "发送异常", reconnect = true)
            }
        }
    }

    /**
     * The remove is the claim: when an IO error, a write error and a detach race, only the one
     * that gets the record tears it down. Each step has its own try, so one failing close does not
     * skip the rest. Closing the channel drops queued payloads and makes later trySend fail.
     */
    private fun disconnectInternal(deviceId: Int, reason: String, reconnect: Boolean) {
        val record = activeConnections.remove(deviceId) ?: return

        try {
            record.writerJob?.cancel()
        } catch (_: Throwable) {
        }

        try {
            record.sendChannel.close()
        } catch (_: Throwable) {
        }

        try {
            record.ioManager.listener = null
        } catch (_: Throwable) {
        }

        try {
            record.ioManager.stop()
        } catch (_: Throwable) {
        }

        try {
            record.port.close()
        } catch (_: Throwable) {
        }

        try {
            record.connection.close()
        } catch (_: Throwable) {
        }

        postState(record.deviceInfo, State.Disconnected(reason))
        logW("设备已断开：deviceId=$deviceId, reason=$reason")

        // Reconnect replaces any queued job for this id and also rescans, which picks the device
        // up if it comes back under a new id.
        if (reconnect && started.get() && autoReconnect) {
            scheduleConnectAttempts(
                deviceId = deviceId,
                reason = "disconnect_reconnect",
                retryDelays = config.openRetryDelaysMs,
                forceRestart = true
            )
            schedulePhasedScan(reason = "disconnect_followup")
        }
    }

    private fun findAllDrivers(): List<UsbSerialDriver> {
        return try {
            // A probe failure is reported and treated as finding no drivers, so callers only ever
            // see an empty list. The added products are probed first, every other device by the
            // default prober.
            val drivers = usbManager.deviceList.values.mapNotNull { device ->
                customProber?.probeDevice(device) ?: UsbSerialProber.getDefaultProber().probeDevice(device)
            }
            // Runs on each probe, so every scan logs every recognized driver.
            logD("Prober 扫描结果：driverCount=${drivers.size}")
            drivers.forEach { driver ->
                val device = driver.device
                logD(
                    "  -> 已识别驱动：${buildSimpleDeviceDesc(device)}, " +
                        "portCount=${driver.ports.size}, " +
                        "driverClass=${driver.javaClass.simpleName}"
                )
            }
            drivers
        } catch (e: Throwable) {
            postError(null, "查找串口驱动失败: ${e.message}", e)
            emptyList()
        }
    }

    private fun requestUsbPermissionIfNeeded(device: UsbDevice, portCount: Int) {
        val deviceId = device.deviceId
        // The id stays in the set until a granted permission broadcast, a detach, a stop or a
        // request failure removes it. A denial keeps it, so no scan asks again until the device
        // is plugged in anew.
        if (!permissionPendingIds.add(deviceId)) {
            logD("该设备正在申请权限中，跳过重复请求：deviceId=$deviceId")
            return
        }

        try {
            // setPackage makes the broadcast explicit to this app.
            val intent = Intent(ACTION_USB_PERMISSION).apply {
                setPackage(appContext.packageName)
            }
            // FLAG_MUTABLE lets the system add the device and the grant result to the intent; the
            // request code is the device id, so each device has its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE

            val pendingIntent = PendingIntent.getBroadcast(
                appContext,
                deviceId,
                intent,
                flags
            )

            val info = usbDeviceToInfo(device, portCount)
            postState(info, State.PermissionRequesting(info))
            logD("请求 USB 权限：${buildSimpleDeviceDesc(device)}")
            usbManager.requestPermission(device, pendingIntent)
        } catch (e: Throwable) {
            permissionPendingIds.remove(deviceId)
            postError(null, "请求 USB 权限失败: ${e.message}", e)
        }
    }

    /**
     * Listens for permission results and hot-plug events. On API 33 and up the receiver is
     * registered not exported, so only the system and this app can deliver to it.
     */
    private fun registerUsbReceiver() {
        if (receiverRegistered) return

        val filter = IntentFilter().apply {
            addAction(ACTION_USB_PERMISSION)
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(
                usbReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            appContext.registerReceiver(usbReceiver, filter)
        }

        receiverRegistered = true
        logD("USB 广播已注册")
    }

    private fun unregisterUsbReceiver() {
        if (!receiverRegistered) return

        try {
            // Errors are ignored so the flag is still reset and a later start can register again.
            appContext.unregisterReceiver(usbReceiver)
        } catch (_: Throwable) {
        }

        receiverRegistered = false
        logD("USB 广播已注销")
    }

    /**
     * Runs on the main thread, so listener calls made from here through postToMain run inline.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return

            when (intent.action) {
                ACTION_USB_PERMISSION -> {
                    val device = getUsbDeviceFromIntent(intent) ?: return
                    val deviceId = device.deviceId

                    val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    // Port count is 0 here because no driver is probed for the broadcast.
                    val info = usbDeviceToInfo(device, 0)

                    if (granted) {
                        // Granting clears the pending id and queues a fresh connect job, replacing
                        // any left over from the attempts that asked for permission.
                        permissionPendingIds.remove(deviceId)
                        logD("USB 权限已授权，准备连接：${buildSimpleDeviceDesc(device)}")
                        scheduleConnectAttempts(
                            deviceId = deviceId,
                            reason = "permission_granted",
                            retryDelays = config.openRetryDelaysMs,
                            forceRestart = true
                        )
                    } else {
                        postState(info, State.Disconnected("USB 权限被拒绝"))
                        logW("USB 权限被拒绝：${buildSimpleDeviceDesc(device)}")
                    }
                }

                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    val device = getUsbDeviceFromIntent(intent) ?: return
                    val info = usbDeviceToInfo(device, 0)
                    // The listener hears of every attach, storage devices included, before any
                    // filtering.
                    postToMain { listener?.onDeviceAttached(info) }

                    if (isMassStorage(device)) {
                        logD("检测到 U 盘/大容量存储设备插入，忽略串口连接：${buildSimpleDeviceDesc(device)}")
                        return
                    }

                    // The hub check only changes the log line; hubs are still scanned like any
                    // other device.
                    if (isUsbHub(device)) {
                        logD("检测到 USB Hub 插入：${buildSimpleDeviceDesc(device)}")
                    } else {
                        logD("检测到 USB 设备插入：${buildSimpleDeviceDesc(device)}")
                    }

                    if (started.get()) {
                        // 不立即执行一次扫描，统一走分阶段探测
                        schedulePhasedScan(reason = "usb_attached")
                    }
                }

                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    val device = getUsbDeviceFromIntent(intent) ?: return
                    val deviceId = device.deviceId
                    val info = usbDeviceToInfo(device, 0)

                    // Per-device state is cleared before the disconnect so no queued retry or
                    // permission guard outlives the device.
                    permissionPendingIds.remove(deviceId)
                    openingDeviceIds.remove(deviceId)
                    pendingConnectJobs.remove(deviceId)?.cancel()

                    postToMain { listener?.onDeviceDetached(info) }
                    disconnectInternal(deviceId, "USB 设备已拔出", reconnect = false)

                    // Rescans so other devices, such as those on the same hub, are checked again.
                    if (started.get()) {
                        schedulePhasedScan(reason = "usb_detached")
                    }
                }
            }
        }
    }

    /**
     * setParameters errors propagate to the caller, which then fails the open or reports the
     * update error; DTR and RTS failures are ignored so the connection still opens.
     */
    private fun applyPortConfig(port: UsbSerialPort, config: SerialConfig) {
        port.setParameters(
            config.baudRate,
            config.dataBits,
            config.stopBits,
            config.parity
        )

        try {
            port.dtr = config.dtr
        } catch (_: Throwable) {
        }

        try {
            port.rts = config.rts
        } catch (_: Throwable) {
        }
    }

    /**
     * A null filter matches anything: vendor set and product null accepts every product of that
     * vendor.
     */
    private fun matchesTarget(device: UsbDevice): Boolean {
        val vendorMatched = targetVendorId == null || device.vendorId == targetVendorId
        val productMatched = targetProductId == null || device.productId == targetProductId
        return vendorMatched && productMatched
    }

    /**
     * Checks the device class and then each interface, so a composite device with one storage
     * interface beside a serial one is excluded as a whole.
     */
    private fun isMassStorage(device: UsbDevice): Boolean {
        if (device.deviceClass == UsbConstants.USB_CLASS_MASS_STORAGE) {
            return true
        }

        for (i in 0 until device.interfaceCount) {
            val ui: UsbInterface = device.getInterface(i)
            if (ui.interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true
            }
        }
        return false
    }

    /**
     * Same test as isMassStorage, used only for logging.
     */
    private fun isUsbHub(device: UsbDevice): Boolean {
        if (device.deviceClass == UsbConstants.USB_CLASS_HUB) {
            return true
        }

        for (i in 0 until device.interfaceCount) {
            val ui: UsbInterface = device.getInterface(i)
            if (ui.interfaceClass == UsbConstants.USB_CLASS_HUB) {
                return true
            }
        }
        return false
    }

    /**
     * Logs every attached device with its class, permission and interfaces, for diagnostics only.
     */
    private fun dumpUsbTopology(reason: String) {
        val devices = usbManager.deviceList
        logD("========== USB 拓扑扫描开始，reason=$reason，deviceCount=${devices.size} ==========")

        if (devices.isEmpty()) {
            logD("UsbManager.deviceList 为空")
        }

        devices.values.forEach { device ->
            val deviceId = device.deviceId
            val deviceName = device.deviceName
            val vid = device.vendorId.toString(16).uppercase()
            val pid = device.productId.toString(16).uppercase()
            val deviceClass = device.deviceClass
            val deviceSubclass = device.deviceSubclass
            val deviceProtocol = device.deviceProtocol
            val interfaceCount = device.interfaceCount
            val hasPermission = usbManager.hasPermission(device)

            logD(
                "deviceId=$deviceId, name=$deviceName, vid=0x$vid, pid=0x$pid, " +
                    "class=$deviceClass, subclass=$deviceSubclass, protocol=$deviceProtocol, " +
                    "interfaceCount=$interfaceCount, hasPermission=$hasPermission, " +
                    "isHub=${isUsbHub(device)}, isMassStorage=${isMassStorage(device)}"
            )

            for (i in 0 until device.interfaceCount) {
                val iface = device.getInterface(i)
                logD(
                    "   └─ interface[$i]: class=${iface.interfaceClass}, " +
                        "subclass=${iface.interfaceSubclass}, protocol=${iface.interfaceProtocol}, " +
                        "endpointCount=${iface.endpointCount}"
                )
            }
        }

        logD("========== USB 拓扑扫描结束 ==========")
    }

    private fun buildSimpleDeviceDesc(device: UsbDevice): String {
        val vid = device.vendorId.toString(16).uppercase()
        val pid = device.productId.toString(16).uppercase()
        return "deviceId=${device.deviceId}, vid=0x$vid, pid=0x$pid, name=${device.deviceName}"
    }

    /**
     * A null device name becomes an empty string so DeviceInfo stays non-null.
     */
    private fun usbDeviceToInfo(device: UsbDevice, portCount: Int): DeviceInfo {
        return DeviceInfo(
            deviceId = device.deviceId,
            deviceName = device.deviceName ?: "",
            vendorId = device.vendorId,
            productId = device.productId,
            portCount = portCount
        )
    }

    /**
     * API 33+ uses the typed getParcelableExtra; older versions use the deprecated untyped one.
     */
    @Suppress("DEPRECATION")
    private fun getUsbDeviceFromIntent(intent: Intent): UsbDevice? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
        } else {
            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
        }
    }

    private fun postState(device: DeviceInfo?, state: State) {
        postToMain { listener?.onStateChanged(device, state) }
    }

    /**
     * Logs the error even when no listener is set.
     */
    private fun postError(device: DeviceInfo?, message: String, throwable: Throwable?) {
        postToMain { listener?.onError(device, message, throwable) }
        Log.e(TAG, "[${device?.deviceId ?: "Global"}] $message", throwable)
    }

    /**
     * Inline on the main thread, otherwise queued on the main Handler, so callbacks from one
     * background thread arrive in the order they were posted.
     */
    private fun postToMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }

    /**
     * Each log level also reaches the listener through onDiagnostic.
     */
    private fun logD(message: String) {
        Log.d(TAG, message)
        postToMain { listener?.onDiagnostic(message) }
    }

    private fun logI(message: String) {
        Log.i(TAG, message)
        postToMain { listener?.onDiagnostic(message) }
    }

    private fun logW(message: String) {
        Log.w(TAG, message)
        postToMain { listener?.onDiagnostic(message) }
    }

    /**
     * Strips only spaces, CR, LF and tabs, then reads pairs: "0A 1b" becomes 0x0A, 0x1B, and "FF"
     * turns 255 into the byte -1. Any other character, such as a "0x" prefix, makes toInt(16)
     * throw NumberFormatException.
     */
    private fun hexToBytes(hex: String): ByteArray {
        val pureHex = hex
            .replace(" ", "")
            .replace("\n", "")
            .replace("\r", "")
            .replace("\t", "")

        require(pureHex.isNotEmpty()) { "HEX 字符串不能为空" }
        require(pureHex.length % 2 == 0) { "HEX 字符串长度必须为偶数" }

        val bytes = ByteArray(pureHex.length / 2)
        var index = 0
        while (index < pureHex.length) {
            bytes[index / 2] = pureHex.substring(index, index + 2).toInt(16).toByte()
            index += 2
        }
        return bytes
    }
}
