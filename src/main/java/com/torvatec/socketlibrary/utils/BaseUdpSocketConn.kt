/*
 * Keeps a single UDP connection to a fixed ip and port through UdpSocketUtil, and guards its
 * callbacks with a generation counter. Each socket's listener captures the generation and socket
 * it was opened with. It forwards results and errors under the instance lock only while both still
 * match the current fields. Every replace, suspend or release raises the generation, so callbacks
 * from an older socket are dropped. invalidateConnectionCallbacks mutes the current socket without
 * closing it.
 */
package com.torvatec.socketlibrary.utils

import com.torvatec.socketlibrary.utils.UdpSocketUtil.OnCommandResultListener

abstract class BaseUdpSocketConn(
    private val ip: String,
    private val port: Int,
    private val resultCount: Int,
    private val myPort: Int
) : BaseControl() {
    @Volatile
    var udpSocket: UdpSocketUtil? = null
    private var connectionListener: OnCommandResultListener? = null
    @Volatile
    private var connectionGeneration = 0L
    private var connectionSuspended = false

    @Synchronized
    fun initConn(listener: OnCommandResultListener) {
        connectionSuspended = false
        connectionListener = listener
        // The old socket is released without a separate generation bump, because openUdpSocket
        // increments the generation and replaces udpSocket anyway.
        udpSocket?.release()
        openUdpSocket(listener)
        startSendCommandTimer()
    }

    private fun openUdpSocket(listener: OnCommandResultListener) {
        val generation = ++connectionGeneration
        val newSocket = UdpSocketUtil()
        udpSocket = newSocket
        newSocket.socketLogin(ip, port, resultCount, myPort)
        newSocket.setOnCommandResultListener(object : OnCommandResultListener {
            override fun result(bytes: ByteArray?, ip: String) {
                dispatchIfCurrent(generation, newSocket) { listener.result(bytes, ip) }
            }

            override fun connectException(e: String) {
                dispatchIfCurrent(generation, newSocket) { listener.connectException(e) }
            }
        })
    }

    // Serialize callback dispatch against generation replacement so a socket released between
    // the currency check and delivery can never reach application state.
    private fun dispatchIfCurrent(generation: Long, socket: UdpSocketUtil, action: () -> Unit) {
        synchronized(this) {
            if (connectionGeneration == generation && udpSocket === socket) action()
        }
    }

    /**
     * Invalidates callbacks for the current generation without scheduling a reconnect.
     */
    @Synchronized
    fun invalidateConnectionCallbacks() {
        // udpSocket stays open and sendCommand still sends through it, but its results no longer
        // reach the listener until restartConnection or initConn opens a new generation.
        connectionGeneration += 1
    }

    // 重启连接
    @Synchronized
    fun restartConnection() {
        // A no-op before the first initConn; after release() the listener is kept, so this can
        // reopen the connection.
        val connectionListener = connectionListener ?: return
        connectionSuspended = false
        connectionGeneration += 1
        udpSocket?.release()
        udpSocket = null
        openUdpSocket(connectionListener)
        startSendCommandTimer()
    }

    // 暂停连接，停止发送定时器并释放udp连接
    @Synchronized
    fun suspendConnection() {
        connectionSuspended = true
        super.release()
        connectionGeneration += 1
        udpSocket?.release()
        udpSocket = null
    }

    @Synchronized
    override fun release() {
        super.release()
        connectionGeneration += 1
        udpSocket?.release()
        udpSocket = null
    }

    abstract fun getCommand(): ByteArray?

    @Synchronized
    override fun sendCommand() {
        // After release() without suspend, udpSocket is null, so nothing is sent.
        if (connectionSuspended) return
        getCommand()?.let {
            if (it.isNotEmpty()) {
                udpSocket?.sendCommands(it)
            }
        }
    }
}
