/*
 * Integer codes for camera focus modes and control commands; the two groups are separate code
 * sets.
 */
package com.alratia.robot.utils.camera;

public class CameraControlEmun {
    public static final int AutoFocuseMode = 0;
    public static final int SemiAutoMaticFocuseModel = 2;
    public static final int controlFar = 1;
    public static final int controlNear = 2;
    public static final int controlStop = 0;

}
