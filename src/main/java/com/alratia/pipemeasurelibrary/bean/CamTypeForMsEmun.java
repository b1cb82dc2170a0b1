/*
 * Camera model names held as string constants for measurement; the class has no state or
 * behaviour.
 */
package com.alratia.pipemeasurelibrary.bean;

/**
 * 测量用相机型号常量
 */
public class CamTypeForMsEmun {
    public static final String IPD_C34Y00 = "IPD-C34Y00";
    public static final String IPD_E2A5Y10 = "IPD-E2A5Y10";
    public static final String IPC_E2A5Y10 = "IPC-E2A5Y10";
}
