/*
 * PID controller that keeps its integral in its own field. That integral is clamped to -1..1 and
 * cleared whenever the output hits a limit. The time argument is ignored, and the derivative is
 * the plain difference between consecutive errors. Outputs default to 0..1 and can be changed
 * through setOutputRange.
 */
package com.alratia.T100.control.wireAuto

class PIDController3(
        private val p: Double,        // 比例增益
        private val i: Double,        // 积分增益
        private val d: Double,        // 微分增益
        private var min: Double = 0.0,    // 输出最小值
        private var max: Double = 1.0     // 输出最大值
) : PIDBaseImpl(p, i, d, min, max) {

    private var previousError: Double = 0.0
    override var integral: Double = 0.0

    override fun CalculateByKpi(setpoint: Double, inputValue: Double, time: Double): Double {
        // 计算误差
        val error = setpoint - inputValue

        // 比例项
        val proportional = Kp * error

        // 积分项（使用积分累加）
        integral += Ki * error
        // Ki is applied before the clamp, so the bound is on the scaled term; for example, 0.9
        // plus 0.2 becomes 1.0.
        integral = integral.coerceIn(-1.0, 1.0) // 限制积分，避免积分饱和

        // 微分项（当前误差与上一个误差的差值）
        val derivative = Kd * (error - previousError)

        // 更新上一个误差
        previousError = error

        // 计算 PID 控制输出
        var output = proportional + integral + derivative

        // 限制输出范围
        output = output.coerceIn(outputMin, outputMax)

        // 防止积分项过大引起的积分饱和
        if (output == outputMax || output == outputMin) {
            // Comparing with == works here because coerceIn returns the bound itself when it
            // clamps.
            integral = 0.0
        }

        return output
    }

    // 重置 PID 控制器状态
    fun reset() {
        previousError = 0.0
        integral = 0.0
    }

    // 设置输出范围
    fun setOutputRange(min: Double, max: Double) {
        outputMin = min
        outputMax = max
    }

    override fun resetError() {
        totalIntegralError = 0.0
        previousError = 0.0
        integral = 0.0
    }
}
