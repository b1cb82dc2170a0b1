/*
 * UDP link to one device on a fixed local port. socketLogin closes any earlier socket, binds a new
 * one (optionally to one interface's IPv4 address) and starts a reader thread for it, while
 * sendCommands sends to the stored target on the caller's thread. The reader reports each datagram
 * with its sender's IP, and reports a RECEIVE_TIMEOUT_MS silence or a receive error through
 * connectException, until release closes its socket. socketLogin and release share the object
 * lock; sendCommands and the reader read the volatile fields without it.
 */
package com.torvatec.socketlibrary.utils;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;

/**
 * UDP link to one device: a socket bound to the local port sends commands to ip:port, and a receive
 * thread hands every datagram (at most rxBuf bytes) to the listener with the sender's IP. Errors
 * and RECEIVE_TIMEOUT_MS without a datagram are reported through connectException.
 */
public class UdpSocketUtil {
    private static final String TAG = "UdpSocketUtil";
    private static final int RECEIVE_TIMEOUT_MS = 3_000;
    //优先使用的网卡名称，空字符串表示不指定
    private static volatile String sPreferredInterface = "";

    private volatile DatagramSocket mSocket;
    private volatile InetSocketAddress mTarget;
    private volatile OnCommandResultListener mListener;

    public interface OnCommandResultListener {
        void result(byte[] bytes, String ip);

        void connectException(String e);
    }

    /**
     * Sockets opened after this call bind to the interface's IPv4 address; "" binds to all.
     */
    public static void setPreferredNetworkInterface(String name) {
        // A null name is stored as no preference.
        sPreferredInterface = name == null ? "" : name;
    }

    public void setOnCommandResultListener(OnCommandResultListener listener) {
        mListener = listener;
    }

    public synchronized void socketLogin(String ip, int port, int rxBuf, int localPort) {
        // The previous socket is closed first, which makes its reader thread stop at its next loop
        // check.
        release();
        try {
            // The socket is created unbound, because reuse-address has to be set before binding.
            DatagramSocket socket = new DatagramSocket(null);
            // The socket just released may hold the local port a moment longer (a receive in progress).
            socket.setReuseAddress(true);
            // A null address from preferredLocalAddress binds to all interfaces.
            socket.bind(new InetSocketAddress(preferredLocalAddress(), localPort));
            // receive gives up after 3 s of silence, so the reader reports "receive timeout" every
            // 3 s while the device is quiet.
            socket.setSoTimeout(RECEIVE_TIMEOUT_MS);
            // The target is written before the socket, so a sender that reads the new socket also
            // sees its target.
            mTarget = new InetSocketAddress(ip, port);
            mSocket = socket;
            startReceiveThread(socket, rxBuf);
        } catch (IOException e) {
            Log.e(TAG, "socketLogin: " + ip + ":" + port + " local " + localPort + " " + e);
            notifyException("socketLogin: " + e);
        }
    }

    private void startReceiveThread(final DatagramSocket socket, final int rxBuf) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[rxBuf];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                while (!socket.isClosed()) {
                    try {
                        packet.setLength(buf.length);
                        socket.receive(packet);
                        // The listener is read once into a local, so clearing it between the check
                        // and the call cannot cause a null call.
                        OnCommandResultListener listener = mListener;
                        if (listener != null) {
                            listener.result(Arrays.copyOf(packet.getData(), packet.getLength()),
                                    packet.getAddress().getHostAddress());
                        }
                    } catch (SocketTimeoutException e) {
                        // A timeout does not end the loop; listening goes on with the same socket.
                        notifyException("receive timeout");
                    } catch (Exception e) {
                        // A closed socket ends the loop on its next check; release() closes it.
                        if (!socket.isClosed()) {
                            Log.e(TAG, "receive: " + e);
                            notifyException(e.toString());
                        }
                    }
                }
            }
        }, "UdpSocketUtil-Reader-" + socket.getLocalPort()).start();
    }

    public void sendCommands(byte[] data) {
        DatagramSocket socket = mSocket;
        InetSocketAddress target = mTarget;
        if (socket == null || target == null || data == null) {
            return;
        }
        try {
            socket.send(new DatagramPacket(data, data.length, target));
        } catch (IOException e) {
            Log.e(TAG, "sendCommands: " + e);
            notifyException("sendCommands: " + e);
        }
    }

    public synchronized void release() {
        DatagramSocket socket = mSocket;
        // The field is cleared before closing, so senders stop using this socket; closing it makes
        // the reader's receive throw and its loop end.
        mSocket = null;
        if (socket != null) {
            socket.close();
        }
    }

    private void notifyException(String e) {
        OnCommandResultListener listener = mListener;
        if (listener != null) {
            listener.connectException(e);
        }
    }

    private static InetAddress preferredLocalAddress() {
        String name = sPreferredInterface;
        if (name.isEmpty()) {
            return null;
        }
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            if (networkInterface != null) {
                // Takes the first IPv4 address in the interface's list. An interface that is
                // missing, has only IPv6 addresses or cannot be read gives null, and the socket
                // then binds to all interfaces.
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "preferredLocalAddress: " + name + " " + e);
        }
        return null;
    }
}
