/*
 * Encodes and decodes the byte frames exchanged with the remote controllers over USB serial.
 * buildFrame fills a fixed 26-byte array from a UsbSerialSendInfo for one address and hands it to
 * ControlByteUtil. parseFrame walks the blocks of a received frame and writes button states, LED
 * flags and light and cable values straight into the given UsbSerialReceiveInfo. Address 0 selects
 * the left controller and any other value the right, in both directions.
 */
package com.alratia.robot.utils

import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.robot.model.UsbSerialReceiveInfo
import com.alratia.robot.model.UsbSerialSendInfo

/**
 * 遥控器自定义协议处理工具类
 */
object UsbControllerProtocol {
    private const val FRAME_HEADER_H: Byte = 0xFB.toByte()
    private const val FRAME_HEADER_L: Byte = 0xBF.toByte()
    private const val SUB_FRAME_HEADER: Byte = 0xFF.toByte()

    /**
     * 构建发送给遥控器的完整指令帧
     * @param address 遥控器地址 (0:左, 其他:右)
     * @param info 包含灯光、电缆和按键配置的数据模型
     */
    fun buildFrame(address: Int, info: UsbSerialSendInfo): ByteArray {
        val controller = if (address == 0) info.leftController else info.rightController
        var index = 0
        // The layout is bytes 0–4 for the header, address and count, 5–9 for the light and cable
        // block, 10–19 for the button LED block and 20–23 for the upgrade block; bytes 24–25 are
        // still zero when the array goes to calculateAndInsertCRC16.
        val data = ByteArray(26)

        // 1. 帧头、地址与数据块数量
        data[index++] = FRAME_HEADER_H
        data[index++] = FRAME_HEADER_L
        data[index++] = address.toByte()
        data[index++] = 0x03
        data[index++] = 0x06

        // 2. 灯光与电缆控制块 (0x20)
        data[index++] = 0x20.toByte()
        data[index++] = info.lightBrightness.toByte()
        data[index++] = info.cableSpeed.toByte()
        val torque = info.cableTorque
        // Torque is written big-endian: 4660 (0x1234) becomes 0x12 then 0x34, and only the low 16
        // bits are kept.
        data[index++] = (torque shr 8).toByte()
        data[index++] = (torque and 0xFF).toByte()

        // 3. 按钮 LED 灯控制块 (0x21)
        data[index++] = 0x0A
        data[index++] = 0x21.toByte()
        // Missing buttons are written as 0, so a controller with fewer than four buttons still
        // fills all eight bytes.
        for (i in 0 until 4) {
            data[index++] = (controller.buttons.getOrNull(i)?.ledMode ?: 0).toByte()
        }
        for (i in 0 until 4) {
            val ledMode = controller.buttons.getOrNull(i)?.ledMode ?: 0
            // Brightness is 100 only for a button in LED mode 0 that is switched on; for example,
            // mode 0 and on gives 100, while mode 2 and on gives 0.
            val lum = if (ledMode == 0 && controller.buttons.getOrNull(i)?.isLedOn == true) 100 else 0
            data[index++] = lum.toByte()
        }

        // 4. 升级模式状态块 (0x24)
        data[index++] = 0x04
        data[index++] = 0x24.toByte()
        data[index++] = 0x01.toByte()
        // There is no increment here, so index ends at 23.
        data[index] = if (info.isUpgradeMode) 0x01.toByte() else 0x00.toByte()

        ControlByteUtil.calculateAndInsertCRC16(data)
        return data
    }

    /**
     * 解析从遥控器接收到的按键数据块
     * @return 返回解析出的遥控器地址，帧过短或帧头不符时返回 null
     */
    fun parseFrame(data: ByteArray, targetInfo: UsbSerialReceiveInfo): Int? {
        if (data.size < 4) return null

        val header = data[0].toInt() and 0xFF
        val subHeader = data[1].toInt() and 0xFF

        if (header != 0xFB || subHeader != 0xBF) return null

        // Address and block count are read as signed values: 0x80 gives -128, which selects the
        // right controller, and a negative count skips the loop entirely.
        val address = data[2].toInt()
        val blockCount = data[3].toInt()
        var index = 4

        // 目标地址数据对象引用
        val targetController = if (address == 0) targetInfo.leftController else targetInfo.rightController

        // Each skipped non-0xFF byte uses up one blockCount iteration; a block that runs past the
        // array end stops parsing, but the address is still returned.
        for (i in 0 until blockCount) {
            if (index + 3 > data.size) break

            val sub = data[index].toInt() and 0xFF
            val id = data[index + 1].toInt() and 0xFF
            val len = data[index + 2].toInt() and 0xFF

            // 非子帧头时前移一个字节继续查找
            if (sub != 0xFF) {
                index += 1
                continue
            }

            if (index + 3 + len > data.size) break

            when (id) {
                0x10 -> { // 按钮状态回传
                    if (len >= 4) {
                        for (j in 0..3) {
                            targetController.buttons.getOrNull(j)?.state = (data[index + 3 + j].toInt() and 0xFF)
                        }
                    }
                }
                0x11 -> { // 灯光与电缆属性回传
                    if (len >= 4) {
                        val light = data[index + 3].toInt() and 0xFF
                        val speed = data[index + 4].toInt() and 0xFF
                        val high = data[index + 5].toInt() and 0xFF
                        val low = data[index + 6].toInt() and 0xFF
                        // For example, high 0x01 and low 0x2C give a torque of 300.
                        val torque = (high shl 8) or low

                        // 首次收到非零数据时标记初始化完成
                        if (!targetInfo.mSbDataInit && (torque != 0 || speed != 0 || light != 0)) {
                            targetInfo.lightBrightness = light
                            targetInfo.cableSpeed = speed
                            targetInfo.cableTorque = torque
                            targetInfo.mSbDataInit = true
                        } else {
                            targetInfo.lightBrightness = light
                            targetInfo.cableSpeed = speed
                            targetInfo.cableTorque = torque
                        }
                    }
                }
                0x12 -> { // 按钮 LED 独立状态回传
                    if (len >= 5) {
                        for (j in 0..3) {
                            // This reads bytes index+4 to index+7, skipping the first payload
                            // byte; only a value of exactly 100 counts as on.
                            val lightVal = (data[index + 4 + j].toInt() and 0xFF)
                            targetController.buttons.getOrNull(j)?.isLedOn = (lightVal == 100)
                        }
                    }
                }
            }
            // Skips the 3-byte block header plus the declared payload length, including for ids
            // not handled above.
            index += 3 + len
        }
        return address
    }
}
