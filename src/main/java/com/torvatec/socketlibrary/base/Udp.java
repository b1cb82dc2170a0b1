/*
 * UDP client for one remote address. socketConnect opens a socket on a free local port and starts
 * a reader thread, which passes each received datagram's bytes to the listener. sendData sends on
 * the caller's thread, while sendDataOnThread queues sends on one background thread. stopConnect
 * closes the socket, which ends the reader, and drops any queued sends.
 */
package com.torvatec.socketlibrary.base;

import android.util.Log;

import com.torvatec.socketlibrary.impl.OnUdpResultListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP client: sends datagrams to ip:port from a socket on a free local port, and hands every
 * datagram it receives (at most respBuffSize bytes) to the listener on its receive thread.
 */
public class Udp {
    private static final String TAG = "UdpClient";

    private final String mIp;
    private final int mPort;
    private final int respBuffSize;
    //发送用的数据包，每次发送时替换其中的数据
    private final DatagramPacket sendPacket;
    private volatile DatagramSocket mSocket;
    private ExecutorService sendExecutor;
    private OnUdpResultListener listener;

    public Udp(String ip, int port, int reqBuffSize, int respBuffSize) {
        mIp = ip;
        mPort = port;
        this.respBuffSize = respBuffSize;
        // setData replaces the send buffer on every send, so reqBuffSize only sizes the packet
        // until the first send.
        sendPacket = new DatagramPacket(new byte[reqBuffSize], reqBuffSize);
    }

    public void setOnUdpResultListener(OnUdpResultListener listener) {
        this.listener = listener;
    }

    public synchronized void socketConnect() {
        // Calling it again while open does nothing; after stopConnect it opens a new socket and a
        // new reader.
        if (mSocket != null) {
            return;
        }
        try {
            final DatagramSocket socket = new DatagramSocket();
            sendPacket.setSocketAddress(new InetSocketAddress(mIp, mPort));
            mSocket = socket;
            sendExecutor = Executors.newSingleThreadExecutor();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receiveLoop(socket);
                }
            }, "Udp-Reader-" + mIp + ":" + mPort).start();
        } catch (Exception e) {
            Log.e(TAG, "socketConnect: " + e);
            if (listener != null) {
                listener.sendDataException(e);
            }
        }
    }

    private void receiveLoop(DatagramSocket socket) {
        byte[] buf = new byte[respBuffSize];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (!socket.isClosed()) {
            try {
                // receive shrinks the packet length to the datagram it got, so the length is reset
                // to the full buffer each time; a longer datagram is cut to respBuffSize bytes.
                packet.setLength(buf.length);
                socket.receive(packet);
                if (listener != null) {
                    // The copy gives the listener an array of exactly the received length, which
                    // the next receive will not overwrite.
                    listener.dataResult(Arrays.copyOf(packet.getData(), packet.getLength()));
                }
            } catch (Exception e) {
                // Once stopConnect closes the socket, receive throws, and the loop ends without
                // logging.
                if (!socket.isClosed()) {
                    Log.e(TAG, "receive: " + e);
                }
            }
        }
    }

    /**同步发送数据*/
    public void sendData(byte[] data) {
        DatagramSocket socket = mSocket;
        if (socket == null || data == null) {
            return;
        }
        try {
            // Senders on different threads share sendPacket, so setting its data and sending it
            // happen as one step.
            synchronized (sendPacket) {
                sendPacket.setData(data);
                socket.send(sendPacket);
            }
        } catch (IOException e) {
            Log.e(TAG, "sendData: " + e);
            if (listener != null) {
                listener.sendDataException(e);
            }
        }
    }

    /**在发送线程中异步发送数据*/
    public synchronized void sendDataOnThread(final byte[] data) {
        // Before socketConnect or after stopConnect the data is silently dropped; the single
        // thread keeps queued sends in order.
        if (sendExecutor == null) {
            return;
        }
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendData(data);
            }
        });
    }

    public synchronized void stopConnect() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        if (sendExecutor != null) {
            // shutdownNow discards any sends still queued.
            sendExecutor.shutdownNow();
            sendExecutor = null;
        }
    }
}
