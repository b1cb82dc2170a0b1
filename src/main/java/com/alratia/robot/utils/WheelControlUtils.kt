/*
 * Turns an x, y pair into a direction code and a strength in [0,1]. calculateControl checks the
 * inputs and maps each axis to [-1,1]. It then takes the clamped length of the vector as strength,
 * and the vector's angle, split into four 90° sectors, as direction.
 */
package com.alratia.robot.utils

import kotlin.math.atan2
import kotlin.math.sqrt

class WheelControlUtils {
    companion object {
        /**
         * These direction codes go as Float into the first slot of the result array.
         */
        const val DIRECTION_STOP: Float = 0.0f
        const val DIRECTION_FORWARD: Float = 1.0f
        const val DIRECTION_BACKWARD: Float = 2.0f
        const val DIRECTION_LEFT: Float = 3.0f
        const val DIRECTION_RIGHT: Float = 4.0f

        private val TAG = "WheelControlUtils"

        /**
         * 主要计算方法：根据输入的X、Y值计算方向和速度
         *
         * @param input 输入的X、Y值，范围在[min,max]，数据为int数组[x, y]
         * @param min 输入值的最小值，默认-100
         * @param max 输入值的最大值，默认100
         * @return 包含方向和速度的数组 [direction, distanceRatio]
         *         direction: 0=停止, 1=前进, 2=后退, 3=左转, 4=右转
         *         distanceRatio: 距离比例，范围[0,1]
         */
        fun calculateControl(
            input: IntArray,
            min: Int = -100,
            max: Int = 100
        ): FloatArray {
            // Throws IllegalArgumentException unless the array has exactly two values, both within
            // [min, max].
            require(input.size == 2) { "输入数组必须包含2个元素 [x, y]" }

            val inputX = input[0]
            val inputY = input[1]

            // 验证输入范围
            require(min <= inputX && inputX <= max) { "X值 $inputX 超出范围 [$min, $max]" }
            require(min <= inputY && inputY <= max) { "Y值 $inputY 超出范围 [$min, $max]" }

            // 将输入值归一化到[-1,1]范围
            val normalizedX = normalize(inputX, min, max)
            val normalizedY = normalize(inputY, min, max)

            // 计算距离比例
            val distanceRatio = calculateDistanceRatio(normalizedX, normalizedY)

            // 计算方向
            val direction = determineDirection(normalizedX, normalizedY)

            // Example: (100, 100) normalizes to (1, 1), whose length of about 1.414 is clamped to
            // 1 at an angle of 45°, giving [1.0, 1.0], forward at full strength.
            return floatArrayOf(direction, distanceRatio)
        }

        /**
         * 将输入值从原始范围映射到[-1,1]
         */
        private fun normalize(value: Int, min: Int, max: Int): Float {
            // With the defaults, 50 maps to 2*150/200-1 = 0.5, -100 to -1 and 100 to 1.
            return 2.0f * (value - min).toFloat() / (max - min) - 1.0f
        }


        /**
         * 计算距离比例
         * 距离比例 = sqrt(x² + y²)，范围限制在[0,1]
         *
         * @param normalizedX 归一化后的X值
         * @param normalizedY 归一化后的Y值
         * @return 距离比例值，范围[0,1]
         */
        private fun calculateDistanceRatio(normalizedX: Float, normalizedY: Float): Float {
            // 计算距离比例
            val distanceRatio = sqrt((normalizedX * normalizedX + normalizedY * normalizedY).toDouble()).toFloat()

            // 限制在[0,1]范围内
            return distanceRatio.coerceIn(0f, 1f)
        }

        /**
         * 判断运动方向
         */
        private fun determineDirection(normalizedX: Float, normalizedY: Float): Float {
            // 计算距离，判断是否接近中心点（停止）
            val distance = sqrt((normalizedX * normalizedX + normalizedY * normalizedY).toDouble()).toFloat()
            // Only a point at or very near the centre stops; any other point, however small, gets
            // a direction.
            if (distance < 0.001f) {
                return DIRECTION_STOP
            }

            // 计算角度（弧度）
            val angleRad = atan2(normalizedY.toDouble(), normalizedX.toDouble())
            var angleDeg = Math.toDegrees(angleRad).toFloat()

            // 将角度转换到[0, 360)范围，便于比较
            angleDeg = if (angleDeg < 0) angleDeg + 360 else angleDeg

            // 根据角度范围判断方向
            if (angleDeg >= 45 && angleDeg <= 135) {  // 上方扇区（45°~135°）为前进方向
                // Positive y means forward. Sector edges are shared and the earlier branch wins,
                // so exactly 45° and 135° are forward, 225° is left and 315° is backward.
                return DIRECTION_FORWARD  // 前进
            } else if (angleDeg >= 135 && angleDeg <= 225) {  // 左侧扇区（135°~225°）为左转方向
                return DIRECTION_LEFT  // 左转
            } else if (angleDeg >= 225 && angleDeg <= 315) {  // 下方扇区（225°~315°）为后退方向
                return DIRECTION_BACKWARD  // 后退
            } else {  // 右侧扇区（315°~45°）为右转方向
                // Covers 315° to 360° and 0° to 45°; for example (50, 0) lies at 0° and turns
                // right.
                return DIRECTION_RIGHT  // 右转
            }
        }
    }
}
