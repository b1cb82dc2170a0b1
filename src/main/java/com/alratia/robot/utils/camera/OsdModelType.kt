package com.alratia.robot.utils.camera

/**
 * OSD 显示模式类型
 * 用于区分不同的 OSD 显示场景
 */
enum class OsdModelType{
    /**
     * 无自定义模型
     */
    NoCustomModel,
    /**
     * 自定义模型
     */
    CustomeModel,
    /**
     * 调试模型（10B）
     */
    CustomModelDebug10B,
    /**
     * 调试模型（10A）
     */
    CustomModelDebug10A,
    /**
     * 调试模型（无录像）
     */
    CustomModelDebugNoRecord,
    /**
     * 调试模型（录像结束）
     */
    CustomModelDebugRecordEnd
}
