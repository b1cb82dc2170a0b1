// Stand-in for usb-serial-for-android's CDC-ACM driver (not served by the registry): one port that
// talks to the device's bulk endpoints and sets line coding and control lines with the CDC class
// requests.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new Port();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class Port implements UsbSerialPort {
        private static final int REQUEST_TYPE = 0x21;
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;
        private UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private boolean dtr;
        private boolean rts;

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            // Unlike the library, which throws when the port is already open, a second open here
            // searches the interfaces again and replaces the connection.
            if (connection == null) throw new IOException("No connection");
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                    controlInterface = usbInterface;
                }
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    dataInterface = usbInterface;
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = endpoint;
                    else writeEndpoint = endpoint;
                }
            }
            if (readEndpoint == null || writeEndpoint == null) throw new IOException("No bulk endpoints");
            // Only the interface with the bulk endpoints is claimed here, while the library's
            // CDC-ACM port claims the control interface too.
            if (!connection.claimInterface(dataInterface, true)) throw new IOException("Cannot claim interface");
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (connection == null) throw new IOException("Already closed");
            connection.releaseInterface(dataInterface);
            connection.close();
            connection = null;
        }

        private void control(int request, int value, byte[] data) throws IOException {
            int index = controlInterface != null ? controlInterface.getId() : 0;
            int length = data != null ? data.length : 0;
            if (connection.controlTransfer(REQUEST_TYPE, request, value, index, data, length, 5000) < 0) {
                throw new IOException("Control transfer failed");
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Values go out unchecked here, while the library throws IllegalArgumentException for
            // a baud rate of zero or less.
            int stopBitsCode = stopBits == 1 ? 0 : stopBits == 2 ? 2 : 1;
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) stopBitsCode, (byte) parity, (byte) dataBits};
            control(SET_LINE_CODING, 0, coding);
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            if (connection == null) throw new IOException("Not open");
            int n = connection.bulkTransfer(readEndpoint, dest, dest.length, timeout);
            return Math.max(n, 0);
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (connection == null) throw new IOException("Not open");
            // One bulk transfer carries the whole buffer, and a short count is a plain IOException
            // rather than the library's SerialTimeoutException.
            if (connection.bulkTransfer(writeEndpoint, src, src.length, timeout) < src.length) {
                throw new IOException("Write failed");
            }
        }

        private void setLines() throws IOException {
            control(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        }

        @Override
        public boolean getDTR() {
            return dtr;
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            dtr = value;
            setLines();
        }

        @Override
        public boolean getRTS() {
            return rts;
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            rts = value;
            setLines();
        }
    }
}
