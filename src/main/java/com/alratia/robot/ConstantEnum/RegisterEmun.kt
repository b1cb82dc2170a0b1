/*
 * Defines registration status codes and the result codes of a registration attempt, both as
 * constants exposed statically to Java.
 */
package com.alratia.robot.ConstantEnum

// 注册类型状态

class RegisterEmun {
    companion object {
        @JvmStatic
        val registerState_NoRegister = 0
        @JvmStatic
        val registerState_InActive = 1
        @JvmStatic
        val registerState_Activated = 2
        // 永久有效
        @JvmStatic
        val registerState_permanentActivation = 3
        @JvmStatic
        val registerState_Expired = 4
        // 注册的成功失败情况
        @JvmStatic
        val error_NoError = 0
        @JvmStatic
        val error_Success = 0x1
        @JvmStatic
        val error_PassWordFailed = 0x2
        @JvmStatic
        val error_UidFailed = 0x3
        @JvmStatic
        val error_loseEfficacy = 0x4
        @JvmStatic
        val error_lllegalTime = 0x5
    }
}
