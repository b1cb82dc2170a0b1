package com.alratia.robot.ConstantEnum;

/**
 * Modes run 0 to 3. DefaultModel uses 9, leaving a gap for more modes.
 */
public class OsdModelEmun {


    /**
     * 相机 摄像器件信息
     */
    public static final int CameraModel =0;

    /**
     * sd卡视频播放时候的 信息显示
     */
    public static final int PlayerModel=1;

    /**
     * 综合 播发数据
     */
    public static final int CustomModel=2;

    /**
     * srt推流 使用 osd协议
     */
    public static final int SrtModel=3;

    /**
     * 默认 不用任何处理的
     */
    public static  final  int DefaultModel =9;
}
