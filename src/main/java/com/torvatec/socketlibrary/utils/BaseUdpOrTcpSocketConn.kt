/*
 * Opens a UDP and a TCP connection to the same ip and port side by side, and keeps whichever
 * answers first with non-empty data. On that answer the other transport is released, so later
 * commands go only to the winner. Each callback takes the instance lock and is ignored unless the
 * object is not released and the connection that raised it is still the current field value.
 * sendCommand restarts both transports when no reply has come for 15 seconds. suspendConnection
 * can be undone by restartConnection, while release() sets released, which makes restartConnection
 * and sendCommand do nothing until initConn runs again.
 */
package com.torvatec.socketlibrary.utils

import android.os.SystemClock
import android.util.Log
import com.torvatec.socketlibrary.SocketSimpleUsage
import com.torvatec.socketlibrary.impl.OnSocketUsageResultListener
import com.torvatec.socketlibrary.utils.UdpSocketUtil.OnCommandResultListener

/**
 * 用于控制固定的ip+端口号连接udp 并同时连接tcp
 */
abstract class BaseUdpOrTcpSocketConn(
    private val ip: String,
    private val port: Int,
    private val resultCount: Int,
    private val myUdpPort: Int
) : BaseControl() {
    private val TAG = "BaseUdpOrTcpSocketConn"
    var tcpSocket: SocketSimpleUsage? = null
    var udpSocket: UdpSocketUtil? = null
    private var mListener: OnCommandResultListener? = null
    /**
     * Starts true, so callbacks, sendCommand and restartConnection do nothing before the first
     * initConn.
     */
    private var released = true
    private var connectionSuspended = false
    /**
     * Measured with elapsedRealtime, which is monotonic and unaffected by changes to the wall
     * clock.
     */
    private var lastReceiveTime = 0L

    @Synchronized
    fun initConn(listener: OnCommandResultListener) {
        mListener = listener
        released = false
        connectionSuspended = false
        // Reset so the 15-second watchdog counts from this init rather than from an older reply.
        lastReceiveTime = SystemClock.elapsedRealtime()
        releaseUdp()
        releaseTcp()
        initUdp()
        initTcp()
        startSendCommandTimer()
    }

    private fun initTcp() {
        // Assigned before connecting so the identity checks in the callbacks match this
        // connection.
        val connection = SocketSimpleUsage(ip, port).also { tcpSocket = it }
        connection.initTcp(resultCount)
        connection.onSocketUsageResultListener = (object :
            OnSocketUsageResultListener {
            override fun tcpConnectSuccess() {
                Log.e(TAG, "tcpConnectSuccess: ")
            }

            override fun tcpSendDataException() {
                Log.e(TAG, "tcpSendDataException: ")
                sendTcpException("tcpSendDataException")
            }

            private fun sendTcpException(reason: String) {
                synchronized(this@BaseUdpOrTcpSocketConn) {
                    // Compares with the captured connection, so errors from a replaced or dropped
                    // TCP connection do not reach the listener.
                    if (released || tcpSocket !== connection) return
                    mListener?.connectException(reason)
                }
            }

            override fun tcpGetDataOutofTime() {
                Log.e(TAG, "tcpGetDataOutofTime: ")
                sendTcpException("GetDataOutOfTime")
            }

            override fun tcpGetData(bytes: ByteArray?) {
                if (bytes == null || bytes.isEmpty()) return
                synchronized(this@BaseUdpOrTcpSocketConn) {
                    // Ignore callbacks from a TCP connection that has been released or replaced.
                    if (released || tcpSocket !== connection) return
                    // Any non-empty reply on either transport resets the watchdog.
                    lastReceiveTime = SystemClock.elapsedRealtime()
                    mListener?.result(bytes, ip)
                    // TCP answered, so the UDP connection is dropped.
                    releaseUdp()
                }
            }

            override fun udpGetData(bytes: ByteArray?) {

            }
        })
        connection.connectSocket()
        Log.e(TAG, "initTcp: ********************************************")
    }

    private fun initUdp() {
        val connection = UdpSocketUtil().also { udpSocket = it }
        connection.socketLogin(ip, port, resultCount, myUdpPort)
        connection.setOnCommandResultListener(object : OnCommandResultListener {
            override fun result(bytes: ByteArray?, ip: String) {
                if (bytes == null || bytes.isEmpty()) return
                synchronized(this@BaseUdpOrTcpSocketConn) {
                    // Once TCP has won, udpSocket is null and this check drops any late UDP
                    // replies.
                    if (released || udpSocket !== connection) return
                    lastReceiveTime = SystemClock.elapsedRealtime()
                    mListener?.result(bytes, ip)
                    // UDP answered, so the TCP connection is dropped.
                    releaseTcp()
                }
            }

            override fun connectException(reason: String) {
                synchronized(this@BaseUdpOrTcpSocketConn) {
                    if (released || udpSocket !== connection) return
                    mListener?.connectException(reason)
                }
            }
        })
        Log.e(TAG, "initUdp: udp init------------------------------------")
    }

    // 释放udp连接,只释放本次udp连接
    private fun releaseUdp() {
        udpSocket?.release()
        udpSocket = null
    }

    // 释放tcp连接,只释放本次tcp连接
    private fun releaseTcp() {
        tcpSocket?.stopConnect()
        tcpSocket = null
    }

    @Synchronized
    fun restartConnection() {
        // A no-op after release() or before any initConn.
        if (released || mListener == null) return
        connectionSuspended = false
        lastReceiveTime = SystemClock.elapsedRealtime()
        releaseUdp()
        releaseTcp()
        initUdp()
        initTcp()
        startSendCommandTimer()
    }

    @Synchronized
    fun suspendConnection() {
        connectionSuspended = true
        // Unlike release(), this leaves released false, so restartConnection or initConn can bring
        // the connection back; until then sendCommand returns early.
        super.release()
        releaseUdp()
        releaseTcp()
    }

    @Synchronized
    override fun release() {
        // Set under the lock, so any callback waiting for the lock sees it and returns.
        released = true
        super.release()
        releaseUdp()
        releaseTcp()
    }

    abstract fun getCommand(): ByteArray?

    @Synchronized
    override fun sendCommand() {
        if (released || connectionSuspended) return
        // For example, with the last reply at 100000 ms, a call at 115000 ms gives a difference of
        // 15000, which triggers a restart; the reentrant lock lets it run, and the command below
        // then goes to the new connections.
        if (SystemClock.elapsedRealtime() - lastReceiveTime >= 15_000L) {
            Log.w(TAG, "No device response, restarting connection: $ip:$port")
            restartConnection()
        }
        getCommand()?.let {
            if (it.isNotEmpty()) {
                // Before either side answers, both fields are set and the command goes over both;
                // afterwards one of them is null.
                udpSocket?.sendCommands(it)
                tcpSocket?.sendData(it, false)
            }
        }
    }
}
