package com.torvatec.socketlibrary.impl;

/**
 * Results of a Udp socket; dataResult is called on its receive thread.
 */
public interface OnUdpResultListener {
    void dataResult(byte[] result);

    void sendDataException(Exception e);
}
