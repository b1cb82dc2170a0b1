// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.ProbeTable (not served by the
// registry): vendor/product id pairs mapped to driver classes.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<Long, Class<? extends UsbSerialDriver>> products = new LinkedHashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        products.put(((long) vendorId << 16) | (productId & 0xFFFF), driverClass);
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(UsbDevice device) {
        return products.get(((long) device.getVendorId() << 16) | (device.getProductId() & 0xFFFF));
    }
}
