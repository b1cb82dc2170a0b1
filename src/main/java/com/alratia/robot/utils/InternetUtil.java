/*
 * Finds the device's IPv4 address, checks whether a host answers the system `ping` command, and
 * reads the active network's DNS servers. getWifiIp first asks getLocalIp for an address on an
 * interface whose display name contains "eth", and falls back to the integer address WifiManager
 * reports, converted by intToIp. pingHost runs one ping, or, on devices EthernetPreferUtil reports
 * as managed, starts one ping per qualifying Ethernet or Wi-Fi interface and polls them all
 * against one shared 3-second deadline. Both ping paths return 0 for a reply, 1 for no reply and
 * -1 for an error or an interrupt. Every process they start is released through closePingProcess.
 */
package com.alratia.robot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alratia.robot.base.BaseApplication;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class InternetUtil {
    /**
     * A null context gives null. When Wi-Fi is disabled, the Ethernet lookup is the only source,
     * so the result may be null.
     */
    public static String getWifiIp(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager mWifiMgr =
          (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!mWifiMgr.isWifiEnabled()) {
            String localIp = getLocalIp();
            Log.d("sdfsdfsdfsfs", "0getLocalIp: "+localIp);
            return localIp;
        } else {
            String localIp = getLocalIp();
            if(TextUtils.isEmpty(localIp) || localIp.equals("0.0.0.0")){
                localIp = intToIp(mWifiMgr.getConnectionInfo().getIpAddress());
            }
            Log.d("sdfsdfsdfsfs", "1getLocalIp: "+localIp);
            if(TextUtils.isEmpty(localIp)){
                String ip = intToIp(mWifiMgr.getConnectionInfo().getIpAddress());
                return TextUtils.isEmpty(ip) || ip.equals("0.0.0.0") ? getLocalIp() : ip;
            }else {
                return localIp;
            }
        }
    }

    /**
     * Walks the interfaces in enumeration order and returns the text of the first non-loopback
     * IPv4 address on an interface whose display name contains "eth". Returns null when there are
     * no interfaces, no such address, or a SocketException.
     */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                Log.e("getWifiIp", "getLocalIp0: ");
                return null;
            }
            for (; en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                String displayName = intf.getDisplayName();
                if (displayName.contains("eth")) {
                    for (Enumeration<InetAddress> enumIpAddr =
                        intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress =
                            enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()
                            && (inetAddress instanceof Inet4Address)) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
            return null;
        } catch (SocketException ex) {
            ex.printStackTrace();
            Log.i("getWifiIp", "getLocalIp1: error=" + ex.toString());
        }
        return null;
    }

    /**
     * Reads the low byte first, e.g. 0x0101A8C0 gives 192.168.1.1. The final mask clears the sign
     * bits that `>>` copies down from a negative int.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
            + "." + (i >> 24 & 0xFF);
    }

    public static int pingHost(String host) {
        if (EthernetPreferUtil.isManagedEthernetDevice()) {
            return pingHostOnDeviceNetworks(host);
        }
        Process process = null;
        try {
            // "-c 1" sends a single echo request and "-w 3" caps the whole run at 3 seconds, so
            // waitFor blocks for about that long at most. Exit status 0 means a reply arrived.
            process = Runtime.getRuntime().exec(
                new String[] {"ping", "-c", "1", "-w", "3", host});
            int status = process.waitFor();
            if (status == 0) {
                return 0;
            }
            return 1;
        } catch (IOException | InterruptedException e) {
            // IOException means ping could not be started, and InterruptedException means the wait
            // was interrupted.
            return -1;
        } finally {
            // Runs on every path, so the process is destroyed and its streams closed even after an
            // exception.
            if (process != null) {
                closePingProcess(process);
            }
        }
    }

    /**
     * Keyed by interface name. LinkedHashMap keeps start order, so polling checks the interfaces
     * in the order they were launched.
     */
    private static int pingHostOnDeviceNetworks(String host) {
        Map<String, Process> pingProcesses = new LinkedHashMap<>();
        try {
            Context context = BaseApplication.context();
            ConnectivityManager connectivityManager = context == null
                ? null : (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return -1;
            }
            // One 3000 ms deadline covers both launching and polling, which matches ping's own "-w
            // 3" limit.
            long deadlineAt = SystemClock.elapsedRealtime() + 3000;
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                if (Thread.currentThread().isInterrupted()) {
                    return -1;
                }
                if (SystemClock.elapsedRealtime() >= deadlineAt) {
                    break;
                }
                NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(network);
                // Skips VPNs, networks with no capabilities, and anything that is neither Ethernet
                // nor Wi-Fi, such as a cellular-only network.
                if (capabilities == null
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))) {
                    continue;
                }
                LinkProperties linkProperties =
                    connectivityManager.getLinkProperties(network);
                if (linkProperties == null) {
                    continue;
                }
                String interfaceName = linkProperties.getInterfaceName();
                // Two Network objects on the same interface start only one ping.
                if (TextUtils.isEmpty(interfaceName)
                    || pingProcesses.containsKey(interfaceName)) {
                    continue;
                }
                boolean hasUsableIpv4 = false;
                for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                    InetAddress address = linkAddress.getAddress();
                    if (address instanceof Inet4Address
                        && !address.isAnyLocalAddress()
                        && !address.isLoopbackAddress()
                        && !address.isLinkLocalAddress()) {
                        hasUsableIpv4 = true;
                        break;
                    }
                }
                if (!hasUsableIpv4) {
                    continue;
                }
                try {
                    NetworkInterface networkInterface =
                        NetworkInterface.getByName(interfaceName);
                    if (networkInterface == null || !networkInterface.isUp()) {
                        continue;
                    }
                    // "-I" binds each ping to its interface, so every process tests that route
                    // alone. Merging stderr into stdout lets the single read below capture the
                    // error text.
                    Process process = new ProcessBuilder(
                        "ping",
                        "-I",
                        interfaceName,
                        "-c",
                        "1",
                        "-w",
                        "3",
                        host).redirectErrorStream(true).start();
                    // The process is stored as soon as it starts, so the outer finally block can
                    // still destroy it if a later step throws.
                    pingProcesses.put(interfaceName, process);
                } catch (IOException e) {
                    Log.w("InternetUtil", "ping start failed: " + interfaceName, e);
                }
            }
            // Returns 1 rather than -1 when no interface qualified or no ping could be launched.
            if (pingProcesses.isEmpty()) {
                Log.w("InternetUtil", "ping: no usable ethernet/WiFi interface");
                return 1;
            }
            // Each pass checks every process without blocking. The first one that exits with
            // status 0 ends the method with 0, and processes that finish with another status are
            // logged and dropped.
            while (!pingProcesses.isEmpty()) {
                if (Thread.currentThread().isInterrupted()) {
                    return -1;
                }
                Iterator<Map.Entry<String, Process>> iterator =
                    pingProcesses.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Process> entry = iterator.next();
                    Process process = entry.getValue();
                    int status;
                    try {
                        // exitValue throws while the process is still running, so that entry is
                        // left for the next pass.
                        status = process.exitValue();
                    } catch (IllegalThreadStateException e) {
                        continue;
                    }
                    if (status == 0) {
                        Log.d("InternetUtil", "ping success: " + entry.getKey() + ", host=" + host);
                        return 0;
                    }
                    try {
                        byte[] buffer = new byte[1024];
                        // A single read of up to 1024 bytes, used only for the log, so longer
                        // output is cut off.
                        int length = process.getInputStream().read(buffer);
                        String error = length > 0
                            ? new String(buffer, 0, length, StandardCharsets.UTF_8).trim() : "";
                        Log.w("InternetUtil", "ping failed: " + entry.getKey() + ", status=" + status + ", " + error);
                    } catch (IOException e) {
                        Log.w("InternetUtil", "read ping output failed: " + entry.getKey(), e);
                    }
                    closePingProcess(process);
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    iterator.remove();
                }
                // Every ping has finished and none succeeded.
                if (pingProcesses.isEmpty()) {
                    return 1;
                }
                long remainingMs = deadlineAt - SystemClock.elapsedRealtime();
                if (remainingMs <= 0) {
                    Log.w("InternetUtil", "ping timeout: " + pingProcesses.keySet() + ", host=" + host);
                    return 1;
                }
                // Sleeps 50 ms between passes, or less near the deadline, e.g. 30 ms left means a
                // 30 ms sleep.
                Thread.sleep(Math.min(50, remainingMs));
            }
            return 1;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the InterruptedException cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
            return -1;
        } catch (Exception e) {
            Log.w("InternetUtil", "ping device networks failed", e);
            return -1;
        } finally {
            // Destroys pings still running after a success, a timeout or an error. Entries already
            // removed were closed in the loop.
            for (Process process : pingProcesses.values()) {
                closePingProcess(process);
            }
        }
    }

    /**
     * Destroys the process, then closes all three streams. A failed close is logged and does not
     * stop the remaining closes.
     */
    private static void closePingProcess(Process process) {
        process.destroy();
        for (Closeable closeable : new Closeable[] {
            process.getInputStream(), process.getErrorStream(), process.getOutputStream()
        }) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w("InternetUtil", "close ping stream failed", e);
            }
        }
    }

    /**
     * Returns the DNS server addresses of the active network, joined by newlines, or null when
     * there are no link properties or no servers.
     */
    public static String getDefaultIpAddresses(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        LinkProperties prop =
            cm.getLinkProperties(cm.getActiveNetwork());
        return formatIpAddresses(prop);
    }


    private static String formatIpAddresses(LinkProperties prop) {
        if (prop == null) {
            return null;
        }
        Iterator<InetAddress> iter = prop.getDnsServers().iterator();
        // If there are no entries, return null
        if (!iter.hasNext()) {
            return null;
        }
        // Concatenate all available addresses, newline separated
        String addresses = "";
        while (iter.hasNext()) {
            addresses += iter.next().getHostAddress();
            if (iter.hasNext()) {
                addresses += "\n";
            }
        }
        return addresses;
    }

}
