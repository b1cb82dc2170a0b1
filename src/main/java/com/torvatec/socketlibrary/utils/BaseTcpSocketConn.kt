/*
 * Keeps one TCP connection to a fixed ip and port through SocketSimpleUsage and forwards each
 * received payload to the caller's listener, tagged with that ip. initConn replaces any earlier
 * connection, wires the callbacks, connects and starts BaseControl's send timer. sendCommand
 * passes getCommand's bytes to the connection, and runOneCommand sends a single caller-given
 * command.
 */
package com.torvatec.socketlibrary.utils

import android.util.Log
import com.torvatec.socketlibrary.SocketSimpleUsage
import com.torvatec.socketlibrary.impl.OnSocketUsageResultListener
import com.torvatec.socketlibrary.utils.UdpSocketUtil.OnCommandResultListener

abstract class BaseTcpSocketConn(
    private val ip: String,
    private val port: Int,
    private val resultCount: Int,
    private val myPort: Int
) : BaseControl() {
    var tcpSocket: SocketSimpleUsage? = null

    fun initConn(listener: OnCommandResultListener) {
        // Stops the previous connection before replacing it, so repeated initConn calls do not
        // leave an old connection open.
        tcpSocket?.stopConnect()
        tcpSocket = SocketSimpleUsage(ip, port)
        tcpSocket?.initTcp(resultCount)
        tcpSocket?.onSocketUsageResultListener = (object :
            OnSocketUsageResultListener {
            override fun tcpConnectSuccess() {
                Log.e("yyyTcp", "tcpConnectSuccess: ")
            }

            override fun tcpSendDataException() {
                Log.e("yyyTcp", "tcpSendDataException: ")
            }

            override fun tcpGetDataOutofTime() {
                Log.e("yyyTcp", "tcpGetDataOutofTime: ")
            }

            // Only received data reaches the listener; connect, send and timeout events are just
            // logged.
            override fun tcpGetData(bytes: ByteArray?) {
                listener.result(bytes, ip)
            }

            override fun udpGetData(bytes: ByteArray?) {

            }
        })
        tcpSocket?.connectSocket()
        startSendCommandTimer()
    }

    abstract fun getCommand(): ByteArray?

    public override fun release() {
        // Stops BaseControl's side first, then the TCP connection; tcpSocket keeps its reference,
        // so a later initConn stops it again before replacing it.
        super.release()
        tcpSocket?.stopConnect()
    }

    override fun sendCommand() {
        // A null or empty command sends nothing.
        getCommand()?.let {
            if (it.isNotEmpty()) {
                tcpSocket?.sendData(it, false)
            }
        }
    }

    /**
     * 直接发送单条命令
     */
    fun runOneCommand(byteArray: ByteArray) {
        tcpSocket?.sendData(byteArray, true)
    }
}
