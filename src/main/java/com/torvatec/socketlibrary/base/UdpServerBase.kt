/*
 * Broadcasts a fixed payload on a UDP socket and keeps track of the devices that answer.
 * initSocket binds a broadcast-enabled socket to the local port and builds the broadcast packet.
 * It then starts a send loop and a receive loop on the executor, and both work on that one socket
 * until release() sets mIsStop or a later initSocket swaps the socket. The receive loop records up
 * to five distinct senders as "ip:port" and passes a copy of each payload to onReceiveThread. The
 * send loop keeps broadcasting while fewer than five senders are recorded, and pairs queued
 * commands with the recorded senders. Subclasses supply onReceiveThread and befortSendOnThread.
 */
package com.torvatec.socketlibrary.base

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class UdpServerBase {
    private var mIsStop: Boolean = false
    /**
     * initSocket submits two loops, send and receive, that each hold a pool thread until mIsStop
     * is set or their socket is replaced.
     */
    private var executorService: ExecutorService? = Executors.newFixedThreadPool(3)
    private val TAG = "UdpBroadcastHelper"
    private var mSocket: DatagramSocket? = null
    /**
     * Built once per initSocket from mBroadcastSendData and cleared by release(); both loops treat
     * null as "not ready".
     */
    private var mSendPacketBroadcast: DatagramPacket? = null
    /**
     * Created for the first command and then reused, so its address, port and data are overwritten
     * for each host that takes a command.
     */
    private var mSendPacketData: DatagramPacket? = null
    private var mReceivePacket: DatagramPacket? = null

    /**
     * 存放回复我的ip + 端口
     */
    private val mRebackIpAndPortList: ConcurrentLinkedQueue<String> =
        ConcurrentLinkedQueue<String>()
    /**
     * Limit on recorded responders: the receive loop evicts the oldest past this, and the send
     * loop stops broadcasting once it is reached.
     */
    private val mMaxRebackSize: Int = 5
    private val mSendCommandQueue: ConcurrentLinkedQueue<ByteArray> =
        ConcurrentLinkedQueue<ByteArray>()
    /**
     * Read only when initSocket builds the broadcast packet, so reassigning it afterwards does not
     * change the packet already in use; set it before calling initSocket.
     */
    var mBroadcastSendData = byteArrayOf(0x00) // 默认广播数据
    /**
     * Pause in milliseconds between passes of both loops, read on every pass, so a change takes
     * effect at the next pass.
     */
    var sleep_time = 500L

    @Throws(SocketException::class, UnknownHostException::class)
    fun initSocket(broadcastIp: String, broadcastPort: Int, myPort: Int) {
        // Cleared so that a release() done earlier does not stop the loops started below.
        mIsStop = false
        // release() shuts the pool down and nulls it, so a re-init after release needs a fresh
        // pool.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(3);
        }
        // 创建未绑定的udp socket，再绑定到本地端口
        mSocket = DatagramSocket(null as SocketAddress?).apply {
            // InetSocketAddress(myPort) binds the wildcard address, so replies arriving on any
            // local interface at myPort are received.
            bind(InetSocketAddress(myPort))
        }
        mSocket?.broadcast = true
        // The loops below end once release() or a later initSocket replaces this socket, so loops
        // left from before a release do not run on after mIsStop is cleared again.
        val socket = mSocket

        // 创建发送广播请求的package
        mSendPacketBroadcast =
            DatagramPacket(
                mBroadcastSendData,
                mBroadcastSendData.size,
                InetAddress.getByName(broadcastIp),
                broadcastPort
            )
        // 自定义请求接受返回数据的缓冲区大小
        val recvBuf = ByteArray(256)
        // Replies longer than 256 bytes are truncated by DatagramPacket to this buffer size.
        mReceivePacket = DatagramPacket(recvBuf, recvBuf.size);

        //创建发送线程
        val mThreadSend: Thread = object : Thread() {
            override fun run() {
                while (!mIsStop && mSocket === socket) {
                    if (mSocket != null && mSendPacketBroadcast != null) {
                        befortSendOnThread()//开放接口，如果在发送数据前需要自定义做额外的操作，可以重写该方法
                        // 2.发送一个广播给在同一局域网的所有设备
                        if (mRebackIpAndPortList.size < mMaxRebackSize) {//当已回复的设备数达到最大连接设备数的时候，停止发送广播指令
                            try {
                                mSocket?.send(mSendPacketBroadcast)
                            } catch (mE: Exception) {
                                mE.printStackTrace()
                            }
                        }
                        // 3.为已回复的设备准备队列中的控制指令数据包
                        if (mRebackIpAndPortList.size > 0 && mSendCommandQueue.size > 0) {
                            // Each recorded host takes at most one command per pass, so 3 hosts
                            // and 5 queued commands use up 3 commands this pass and leave 2 for
                            // later passes.
                            val iterator: Iterator<String> = mRebackIpAndPortList.iterator()
                            while (iterator.hasNext()) {
                                val hostItem: String? = iterator.next()
                                if (hostItem != null) {
                                    // Entries are written by the receive loop in the form
                                    // "$ip:$port".
                                    val ipAndPort = hostItem.split(":")
                                    val ip = ipAndPort[0]
                                    val port = ipAndPort[1].toInt()
                                    val tmpCommandData: ByteArray? = mSendCommandQueue.poll()
                                    if (null != tmpCommandData) {
                                        if (mSendPacketData == null) {
                                            mSendPacketData =
                                                DatagramPacket(
                                                    tmpCommandData,
                                                    tmpCommandData.size,
                                                    InetAddress.getByName(ip),
                                                    port
                                                )
                                        } else {
                                            val mInetAddress = InetAddress.getByName(ip)
                                            mSendPacketData?.setAddress(mInetAddress)
                                            mSendPacketData?.setPort(port)
                                            mSendPacketData?.setData(tmpCommandData)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // With the default 500 ms, the broadcast goes out about twice a second until
                    // five responders are recorded.
                    sleep(sleep_time)
                }
            }
        }
        mThreadSend.name = TAG + "-SendThread_" + broadcastIp

        //创建接收回复的广播的线程
        val mThreadReceive: Thread = object : Thread() {
            override fun run() {
                while (!mIsStop && mSocket === socket) {
                    try {
                        if (mSocket == null || mSendPacketBroadcast == null) {
                            //解决mSocket为null但是一直执行mSocket的receive(msg)方法，导致线程阻塞，sleep无效的问题
                            sleep(sleep_time)
                            continue
                        }
                        // Blocks until a datagram arrives; release() closing the socket makes this
                        // throw, the catch below absorbs it, and the loop condition then fails
                        // because mSocket has changed.
                        mSocket?.receive(mReceivePacket)
                        var length = 0
                        if (mReceivePacket != null){
                            // After receive, length is the size of the received datagram, not the
                            // 256-byte buffer size.
                            length = mReceivePacket!!.length
                        }
                        if (length <= 0 ) {
                            sleep(sleep_time)
                            continue
                        }
                        if (mReceivePacket != null){
                            // Copied because the receive buffer is overwritten by the next
                            // receive, so onReceiveThread gets bytes it can keep.
                            val recvBuf = ByteArray(length)
                            System.arraycopy(
                                mReceivePacket!!.data,
                                0,
                                recvBuf,
                                0,
                                recvBuf.size
                            )

                            mReceivePacket?.let {
                                val ip = it.address?.hostAddress
                                val port = mReceivePacket?.port
                                val ipAndportstr = "$ip:$port"
                                // 放入回复中
                                if (ip != null) {
                                    // Duplicates are skipped; with A–E recorded, a new sender F
                                    // brings the size to 6, so A is polled out and five remain,
                                    // which keeps the broadcast stopped.
                                    if (!mRebackIpAndPortList.contains(ipAndportstr)) {
                                        mRebackIpAndPortList.add(ipAndportstr)
                                        if (mRebackIpAndPortList.size > mMaxRebackSize) {//超过最大连接设备数的时候，移除最早的记录
                                            mRebackIpAndPortList.poll()
                                        }
                                    }
                                }
                                // 收到消息
                                onReceiveThread(recvBuf)
                            }
                            Unit
                        }
                    } catch (mE: Exception) {
                        mE.printStackTrace()
                    }
                }
            }
        }

        mThreadReceive.name = TAG + "-ReceiverThread_" + broadcastIp

        // 启动线程
        Log.d(TAG, "initUdpBroadcastHelper-- ")
        // The Thread objects run as plain Runnables on pool threads, and each loop holds its pool
        // thread until it exits.
        executorService?.execute(mThreadSend)
        executorService?.execute(mThreadReceive)
    }


    /**
     * Called on the receive-loop thread with a copy of each non-empty datagram, after its sender
     * has been recorded.
     */
    abstract fun onReceiveThread(data: ByteArray)

    /**
     * Called on the send-loop thread at the start of each pass while the socket and broadcast
     * packet exist.
     */
    abstract fun befortSendOnThread()

    fun release() {
        mIsStop = true
        // Closing the socket unblocks a pending receive so the receive loop can reach its exit
        // check.
        mSocket?.close()
        mSocket = null
        mSendPacketBroadcast = null
        //线程池中的所有线程需要关闭。一般情况下忘记关闭某个线程就会导致程序无法停止。
        executorService?.let {
            // shutdown() lets running loops finish rather than interrupting them; they exit on
            // mIsStop within about one sleep_time.
            it.shutdown()
            executorService = null
        }
    }
}
