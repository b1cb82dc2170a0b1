/*
 * Holds one network interface's address settings: a mode flag that is either DHCP or STATIC, plus
 * IP address, netmask, gateway and DNS strings. The setters fill them in and toString renders them
 * for logging.
 */
package com.calnetec.toolkit;

public class AddrInfo {

    public static final int DHCP = 0;
    public static final int STATIC = 1;

    /**
     * Starts as DHCP, and setIpMode rejects anything else, so this field is only ever 0 or 1.
     */
    private int mMode = DHCP;

    private String mIpAddr;
    private String mDns;
    private String mGateway;
    private String mNetmask;

    /**
     * The strings start empty rather than null, but the setters accept null, so toString guards
     * each one.
     */
    public AddrInfo() {
        mIpAddr = "";
        mDns = "";
        mGateway = "";
        mNetmask = "";
    }


    public int getIpMode() {
        return mMode;
    }

    public boolean setIpMode(int mode) {
        // Any value other than 0 or 1 throws IllegalArgumentException, so true is the only result
        // a caller can see.
        if (DHCP != mode && STATIC != mode) {
            throw new IllegalArgumentException("Invalid mode");
        }

        mMode = mode;
        return true;
    }


    public String getIpAddress() {
        return mIpAddr;
    }

    public void setIpAddress(String ipAddr) {
        mIpAddr = ipAddr;
    }


    public String getNetmask() {
        return mNetmask;
    }

    public void setNetmask(String netmask) {
        mNetmask = netmask;
    }


    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }


    public String getDns() {
        return mDns;
    }

    public void setDns(String dns) {
        mDns = dns;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("[");

        // Example: a STATIC entry with only ipaddr set to "a" gives "[static] ipaddr=a netmask=
        // gateway= dns=".
        sb.append(DHCP == mMode ? "dhcp" : STATIC == mMode ? "static" : "" + mMode)
                .append("] ipaddr=").append(mIpAddr == null ? "" : mIpAddr)
                .append(" netmask=").append(mNetmask == null ? "" : mNetmask)
                .append(" gateway=").append(mGateway == null ? "" : mGateway)
                .append(" dns=").append(mDns == null ? "" : mDns);

        return sb.toString();
    }
}
