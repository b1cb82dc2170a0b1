/*
 * Wraps a library serial port handle with null-tolerant close and stream access. A wrapper built
 * without a handle acts as already closed: close returns true and both streams are null.
 */
package com.calnetec.toolkit;

import java.io.InputStream;
import java.io.OutputStream;

public final class SerialPort {

    private com.implus.api.SerialPort mBasePort = null;


    SerialPort() {
    }


    SerialPort(com.implus.api.SerialPort port) {
        mBasePort = port;
    }


    public static boolean close(SerialPort port) {
        return null != port ? port.close() : true;
    }


    public boolean close() {
        // Delegates to the library's static close; mBasePort stays set afterwards.
        return null != mBasePort ? com.implus.api.SerialPort.close(mBasePort) : true;
    }


    public InputStream getInputStream() {
        return null != mBasePort ? mBasePort.getInputStream() : null;
    }


    public OutputStream getOutputStream() {
        return null != mBasePort ? mBasePort.getOutputStream() : null;
    }

}
