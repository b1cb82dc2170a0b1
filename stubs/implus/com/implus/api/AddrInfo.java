// Stand-in for the vendor board SDK's com.implus.api.AddrInfo (see NativeLib): the network address
// fields the app reads.
package com.implus.api;

public class AddrInfo {
    private int ipMode;
    private String ipAddress = "";
    private String netmask = "";
    private String gateway = "";
    private String dns1 = "";

    public int getIpMode() {
        return ipMode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns1() {
        return dns1;
    }
}
