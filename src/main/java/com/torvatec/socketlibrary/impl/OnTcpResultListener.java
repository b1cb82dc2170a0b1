package com.torvatec.socketlibrary.impl;

/**
 * Results of a Tcp connection; called on its background threads.
 */
public interface OnTcpResultListener {
    void connectSocketSuccess();

    void sendDataException();

    void getDataResult(byte[] result);

    void getDataOutOfTime();
}
