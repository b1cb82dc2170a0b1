package com.torvatec.socketlibrary.impl;

/**
 * Results of a SocketSimpleUsage connection, passed on from its Tcp or Udp.
 */
public interface OnSocketUsageResultListener {
    void tcpConnectSuccess();

    void tcpSendDataException();

    void tcpGetData(byte[] bytes);

    void tcpGetDataOutofTime();

    void udpGetData(byte[] bytes);
}
