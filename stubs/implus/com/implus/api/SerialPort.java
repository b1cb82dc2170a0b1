// Stand-in for the vendor board SDK's com.implus.api.SerialPort (see NativeLib): a serial device opened
// as a pair of streams.
package com.implus.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public SerialPort(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public static boolean close(SerialPort port) {
        try {
            port.inputStream.close();
            port.outputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
