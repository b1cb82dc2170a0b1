package com.alratia.robot.model;

/**
 * 相机图像参数：亮度、对比度、锐度、3D 降噪、饱和度、背光补偿、透雾、白平衡、曝光模式、最大增益、快门。
 */
public class CameraSetInfo {
    private int brightness;
    private int contrast;
    private int sharpness;
    private int denoise3D;
    private int saturation;
    private int bLightCompensation;
    private int througFog;
    private int whiteBalance;
    private int exposureMode;
    private int maxGain;
    private int shutterSpeed;

    public int getBrightness() { return brightness; }
    public void setBrightness(int brightness) { this.brightness = brightness; }
    public int getContrast() { return contrast; }
    public void setContrast(int contrast) { this.contrast = contrast; }
    public int getSharpness() { return sharpness; }
    public void setSharpness(int sharpness) { this.sharpness = sharpness; }
    public int getDenoise3D() { return denoise3D; }
    public void setDenoise3D(int denoise3D) { this.denoise3D = denoise3D; }
    public int getSaturation() { return saturation; }
    public void setSaturation(int saturation) { this.saturation = saturation; }
    public int getbLightCompensation() { return bLightCompensation; }
    public void setbLightCompensation(int bLightCompensation) { this.bLightCompensation = bLightCompensation; }
    public int getThrougFog() { return througFog; }
    public void setThrougFog(int througFog) { this.througFog = througFog; }
    public int getWhiteBalance() { return whiteBalance; }
    public void setWhiteBalance(int whiteBalance) { this.whiteBalance = whiteBalance; }
    public int getExposureMode() { return exposureMode; }
    public void setExposureMode(int exposureMode) { this.exposureMode = exposureMode; }
    public int getMaxGain() { return maxGain; }
    public void setMaxGain(int maxGain) { this.maxGain = maxGain; }
    public int getShutterSpeed() { return shutterSpeed; }
    public void setShutterSpeed(int shutterSpeed) { this.shutterSpeed = shutterSpeed; }
}
