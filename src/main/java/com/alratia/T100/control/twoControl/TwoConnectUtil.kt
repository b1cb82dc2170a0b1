/*
 * Keeps a TCP link to a fixed host and port alive, streams control commands over it and turns
 * incoming status packets into fields of the shared cable-info LiveData. The constructor starts
 * two daemon threads: a connect loop that rebuilds the socket when there is none or it is not
 * connected, and a send loop that every 100 ms sends a pending one-shot command, or else the
 * latest repeating command. Callers hand in commands under commandLock, and the socket listener
 * sets initSocket on connect and feeds received chunks to parseCommand. release stops both loops
 * and closes the socket.
 */
package com.alratia.T100.control.twoControl

import com.alratia.robot.ConstantEnum.DevArgConstant
import android.util.Log
import com.torvatec.socketlibrary.SocketSimpleUsage
import com.torvatec.socketlibrary.impl.OnSocketUsageResultListener
import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.robot.common.Constants
import com.alratia.robot.utils.ThreadUtil
import kotlin.math.abs

class TwoConnectUtil {

    private val TAG = "TwoConnectUtil"

    private val ip = DevArgConstant.host("203.0.113.2")
    private val port = 50001
    /**
     * Passed to initTcp and also the largest assembled packet parseCommand keeps; a longer buffer
     * is discarded.
     */
    private val resultCount = 100
    private val sendSleepTime = 100L

    /**
     * Written by the connect thread, the send thread (through resetSocket) and release, so it is
     * volatile and each loop reads it into a local before use.
     */
    @Volatile
    private var tcpSocket: SocketSimpleUsage? = null

    @Volatile
    var initSocket = false
        private set

    @Volatile
    private var isReleased = false

    @Volatile
    var isUpgrade = false

    private var connectThread: Thread? = null
    private var sendThread: Thread? = null

    private val commandLock = Any()

    //重复发送上一次的命令
    private var latestRepeatCommand: ByteArray? = null

    //一次性控制命令发送一次
    private var pendingOneShotCommand: ByteArray? = null

    private var lastCommand: ByteArray? = null
    private var mLastDistance = 0
    private var mLastBattery = 0

    /**
     * Start time of the last socket rebuild, used to throttle initTcp.
     */
    private var mLastThreadTime = 0L

    init {
        initConn()
        initSendLoop()
    }

    /**
     * Hex text of the packet being assembled across tcpGetData calls, chunks joined by a space.
     */
    private var lastCommandStr = ""

    //重复发送接口
    fun sendCommand(command: ByteArray) {
        synchronized(commandLock) {
            // The copy keeps later changes to the caller's array out of what the send loop resends
            // every tick until replaced or released.
            latestRepeatCommand = command.copyOf()
        }
    }

    //一次性发送接口
    fun sendCommandNow(command: ByteArray) {
        synchronized(commandLock) {
            // Only one one-shot command is held, so a second call before the send loop picks it up
            // overwrites the first.
            pendingOneShotCommand = command.copyOf()
        }
    }

    //连接线程
    private fun initConn() {
        connectThread = Thread {
            while (!isReleased) {
                try {
                    val hasSocket = tcpSocket != null
                    // A connect attempt that has not succeeded yet is torn down and restarted on a
                    // later pass.
                    if (!hasSocket || !initSocket) {
                        initTcp()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "initConn error: ${e.message}", e)
                }
                ThreadUtil.sleep(1000L)
            }
        }.apply {
            name = "TwoConnectUtil-Connect"
            isDaemon = true
            start()
        }
    }

    private fun initTcp() {
        val curTime = System.currentTimeMillis()
        // Skips the rebuild if the previous one started within the last 1000 ms.
        if (curTime - mLastThreadTime <= 1000) {
            return
        }
        mLastThreadTime = System.currentTimeMillis()
        try {
            // The old socket is stopped before being replaced, and its errors are ignored so a
            // broken socket cannot block reconnecting.
            tcpSocket?.stopConnect()
        } catch (_: Exception) {
        }

        initSocket = false

        val socket = SocketSimpleUsage(ip, port)
        // Stored before connecting so the connect loop sees a socket and waits on initSocket
        // instead.
        tcpSocket = socket
        socket.initTcp(resultCount) //初始化tcp
        // The listener is set inside listenSocketResult before connectSocket, so an early success
        // callback is not missed.
        listenSocketResult(socket)
    }

    private fun listenSocketResult(socket: SocketSimpleUsage) {
        socket.setOnSocketUsageResultListener(object : OnSocketUsageResultListener {
            override fun tcpConnectSuccess() {
                initSocket = true
                Log.d(TAG, "tcpConnectSuccess")
                // Called on every successful connect, reconnects included.
                onConnListener?.connSuccess()
            }

            override fun tcpSendDataException() {
                Log.e(TAG, "tcpSendDataException")
                // Clearing the socket makes the connect loop build a new one; a read timeout only
                // logs and keeps the link.
                resetSocket("tcpSendDataException")
            }

            override fun tcpGetDataOutofTime() {
                Log.e(TAG, "tcpGetDataOutofTime")
            }

            override fun tcpGetData(data: ByteArray?) {
                if (data == null || data.isEmpty())
                    return
                parseCommand(data)
            }

            override fun udpGetData(bytes: ByteArray?) {
            }
        })

        socket.connectSocket()
        Log.d(TAG, "connectSocket start")
    }

    private fun resetSocket(reason: String) {
        Log.e(TAG, "resetSocket: $reason")
        initSocket = false
        try {
            tcpSocket?.stopConnect()
        } catch (_: Exception) {
        }
        // With the reference null, the connect loop's hasSocket check fails and it reconnects.
        tcpSocket = null
    }

    //发送线程
    private fun initSendLoop() {
        sendThread = Thread {
            while (!isReleased) {
                try {
                    val socket = tcpSocket
                    if (socket != null && initSocket) {

                        var sendData: ByteArray? = null
                        var sendOnce: ByteArray? = null

                        // A one-shot command takes the tick it is found in and the repeating
                        // command resumes on the next tick, 100 ms later.
                        synchronized(commandLock) {
                            val oneShot = pendingOneShotCommand
                            if (oneShot != null) {
                                sendOnce = oneShot.copyOf()
                                pendingOneShotCommand = null
                            } else {
                                sendData = latestRepeatCommand?.copyOf()
                            }
                        }

                        if (sendOnce != null && sendOnce!!.isNotEmpty()) {
                            socket.sendData(sendOnce!!, false)
                        } else if (sendData != null && sendData!!.isNotEmpty()) {
                            socket.sendData(sendData!!, false)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "initSendLoop error: ${e.message}", e)
                    // Any send failure drops the socket so the connect loop reconnects.
                    resetSocket("send loop exception")
                }
                ThreadUtil.sleep(sendSleepTime)
            }
        }.apply {
            name = "TwoConnectUtil-Send"
            isDaemon = true
            start()
        }
    }

    private fun parseCommand(receiveCommand: ByteArray?) {
        if (receiveCommand == null || receiveCommand.isEmpty())
            return
        val hex = ByteUtil.bytes2HexString(receiveCommand, receiveCommand.size)

        if (hex.startsWith("FA AF")) {
            // 这是一个新的命令包头
            lastCommandStr = hex
        } else {
            // 这是之前命令的延续，拼接上
            if (lastCommandStr.isNotEmpty())
                lastCommandStr += " $hex"
            else
                lastCommandStr = hex
        }

        // The whole assembled text is reconverted on each chunk, so a packet split over several
        // reads is parsed and posted again each time it grows.
        lastCommand = ByteUtil.getByteFromHexStr(lastCommandStr)

        if (lastCommand == null)
            return

        // 如果超过预设范围，放弃重置
        if (lastCommand!!.size > resultCount) {
            lastCommand = null
            lastCommandStr = ""
            return
        }

        val str = ByteUtil.bytes2HexString(lastCommand!!, lastCommand!!.size)

        // A buffer that began without the header keeps growing but is never parsed until a header
        // chunk arrives or it exceeds resultCount.
        if (str.startsWith("FA AF") && !isUpgrade) {
            // 这里解析你要的值
            val value = GatorCablelInfoLiveData.getInstance().value
            // Each item.index points at a group byte; that group's fields start at item.index + 1.
            val dataFramesGroup = getDataFramesGroup(lastCommand)
            for (item in dataFramesGroup) {
                // 判断是哪个 功能组
                when (item.group) {
                    0x16 -> {
                        //如果解析数据大于当前索引  说明可以直接解析
                        if (lastCommand!!.size > item.index + 9) {
                            // Big-endian signed 32-bit value from the four bytes after the group
                            // byte; 00 00 01 2C gives 300.
                            val distance = ((lastCommand!![item.index + 1].toInt() shl 24 and -0x1000000
                                    ) or (lastCommand!![item.index + 2].toInt() shl 16 and 0x00ff0000
                                    ) or (lastCommand!![item.index + 3].toInt() shl 8 and 0x0000ff00
                                    ) or (lastCommand!![item.index + 4].toInt() and 0x000000ff))

                            // Changes under 2 are ignored: from 300, a reading of 301 is dropped
                            // and 302 is stored.
                            if (abs(mLastDistance - distance) >= 2) {
                                value?.distanceNum = distance.toLong()
                                mLastDistance = distance
                            }
                            // 电量解析  hex数据转为unsigned
                            val battery = (lastCommand!![item.index + 9].toInt() and 0xFF)
                            // Unsigned byte limited to 0..100; 0x64 gives 100 and 0x65 is
                            // rejected.
                            if (battery >= 0 && battery < 101) {
                                if (abs(mLastBattery - battery) >= 2) {
                                    value?.batteryNum = battery
                                    mLastBattery = battery
                                }
                            }
                        }

                    }
                    //获取地址
                    0x19 -> {
                        //如果解析数据大于当前索引  说明可以直接解析
                        if (lastCommand!!.size > item.index + 1) {
                            //控制端IP的最后一段
                            val ipDis = (lastCommand!![item.index + 1].toInt() and 0xFF)
                            // Keeps the first three parts of Constants.PadIp and swaps in the
                            // received byte: a.b.c.20 with byte 10 becomes a.b.c.10.
                            var padIp = Constants.PadIp

                            if (padIp.isNullOrBlank() || !padIp.contains(".")) {
                                padIp = ""
                            } else {
                                padIp = padIp.substring(0, padIp.lastIndexOf(".") + 1) + ipDis
                            }

                            value?.controlIp = padIp
                        }
                    }
                    //获取炮台信息
                    0x1a -> {
                        //如果解析数据大于当前索引  说明可以直接解析
                        if (lastCommand!!.size > item.index + 11) {

                            // Five unsigned big-endian 16-bit values follow the group byte; angles
                            // are in tenths, so 01 2C reads as 30.0, and none can be negative.
                            val pitchAngle = (lastCommand!![item.index + 1].toInt() and 0xFF shl 8) or
                                    (lastCommand!![item.index + 2].toInt() and 0xFF)
                            val rollAngle = (lastCommand!![item.index + 3].toInt() and 0xFF shl 8) or
                                    (lastCommand!![item.index + 4].toInt() and 0xFF)
                            val pitchAtt = (lastCommand!![item.index + 5].toInt() and 0xFF shl 8) or
                                    (lastCommand!![item.index + 6].toInt() and 0xFF)
                            val rollAtt = (lastCommand!![item.index + 7].toInt() and 0xFF shl 8) or
                                    (lastCommand!![item.index + 8].toInt() and 0xFF)

                            val pressure = (lastCommand!![item.index + 9].toInt() and 0xFF shl 8) or
                                    (lastCommand!![item.index + 10].toInt() and 0xFF)
                            val cameraID = (lastCommand!![item.index + 11].toInt() and 0xFF)

                            if (value?.ptzTwoDataInfo == null) {
                                value?.ptzTwoDataInfo = CableT1Info.PtzTwoDataInfo()
                            }

                            value?.ptzTwoDataInfo?.pitchAngle = pitchAngle / 10.0f
                            value?.ptzTwoDataInfo?.rollAngle = rollAngle / 10.0f
                            value?.ptzTwoDataInfo?.pitchAttitude = pitchAtt / 10.0f
                            value?.ptzTwoDataInfo?.rollAttitude = rollAtt / 10.0f
                            value?.ptzTwoDataInfo?.pressure = pressure
                            value?.ptzTwoDataInfo?.cameraID = cameraID
                        }
                    }
                }
            }

            // Set for every parsed header packet, even when no group matched.
            Constants.mIsTwoDev = true

            value?.cableOnline = true
            // postValue lets this socket thread publish the changed object to LiveData observers.
            value?.let { GatorCablelInfoLiveData.getInstance().postValue(it) }
        }
    }

    /**
     * index is the position of a frame's group byte, group its unsigned value.
     */
    data class DataFrames(
        var index: Int = 0,
        var group: Int = 0
    )

    /**
     * Frames start at offset 6, each as a length byte, a group byte and a payload, the length
     * counting from the length byte; bytes[6]=0x0C and bytes[7]=0x16 give DataFrames(7, 0x16) and
     * the next length byte at 18.
     */
    fun getDataFramesGroup(bytes: ByteArray?): ArrayList<DataFrames> {
        if (bytes == null || bytes.size < 7) {
            return arrayListOf()
        }

        val list = arrayListOf<DataFrames>()
        var index = 6

        while (bytes.size > index + 1) {
            val bufferLen = bytes[index].toInt() and 0xFF

            // 帧长度无效时停止解析
            if (bufferLen < 2 || index + 1 >= bytes.size) {
                break
            }
            list.add(DataFrames(index + 1, bytes[index + 1].toInt() and 0xFF))

            index += bufferLen
        }

        return list
    }

    fun release() {
        Log.d(TAG, "release")
        // Both loops exit after their current sleep; they are only started from init, so a
        // released instance cannot be reused.
        isReleased = true
        initSocket = false

        synchronized(commandLock) {
            latestRepeatCommand = null
            pendingOneShotCommand = null
        }

        try {
            tcpSocket?.stopConnect()
        } catch (_: Exception) {
        }
        tcpSocket = null
    }

    interface OnConnectlistenr {
        fun connSuccess()
    }

    var onConnListener: OnConnectlistenr? = null
}
