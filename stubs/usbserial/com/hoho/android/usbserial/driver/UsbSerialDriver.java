// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.UsbSerialDriver (not served
// by the registry): only the members the app calls. Drivers have a constructor taking the UsbDevice.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
