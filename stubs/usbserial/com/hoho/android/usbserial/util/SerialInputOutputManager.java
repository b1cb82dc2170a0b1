// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.util.SerialInputOutputManager (not
// served by the registry): a thread that reads the port and hands each chunk to the listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running;
    private Thread thread;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (running) throw new IllegalStateException("already started");
        running = true;
        thread = new Thread(this, "SerialInputOutputManager");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                // Each read waits a fixed 200 ms here, while the library takes its read timeout
                // from setReadTimeout, which is 0 by default.
                int n = port.read(buffer, 200);
                if (n > 0) {
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    Listener current = listener;
                    if (current != null) current.onNewData(data);
                }
            }
        } catch (Exception e) {
            Listener current = listener;
            if (running && current != null) current.onRunError(e);
        } finally {
            running = false;
        }
    }
}
