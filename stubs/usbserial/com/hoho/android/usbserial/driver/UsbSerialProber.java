// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.UsbSerialProber (not served
// by the registry): finds the attached devices that a probe table names; the default prober takes
// every device with a CDC (communications) interface as a CDC-ACM serial device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber(null);
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) drivers.add(driver);
        }
        return drivers;
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        Class<? extends UsbSerialDriver> driverClass = probeTable != null ? probeTable.findDriver(device) : null;
        // Only the default prober, which has no table here, falls back to CDC, while the library's
        // default prober also matches FTDI, CP21xx, PL2303 and CH34x chips by id.
        if (driverClass == null && probeTable == null && hasCdcInterface(device)) {
            driverClass = CdcAcmSerialDriver.class;
        }
        if (driverClass == null) return null;
        try {
            return driverClass.getConstructor(UsbDevice.class).newInstance(device);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean hasCdcInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) return true;
        }
        return false;
    }
}
