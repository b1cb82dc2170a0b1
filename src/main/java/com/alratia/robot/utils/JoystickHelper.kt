/*
 * Turns Android joystick and key events into crawler drive, pan-tilt (PTZ), camera zoom/focus,
 * lift and cable commands. dispatchGenericMotionEvent picks a stick handler from the device
 * product id: processRightStickLogic sends crawler XY values, and processLeftStickLogic sends PTZ
 * directions. The two are swapped when the screen-overturn preference is set. dispatchKeyEvent
 * sends key presses to handleKeyDown and key releases to handleKeyUp. Per-device latch fields stop
 * repeated presses from acting again until the key is released. A group of PTZ reset flags, with a
 * main-thread Handler, delays the reset command and blocks stick PTZ movement until the stick has
 * been recentred. The shared companion flag canSendCommand is cleared by the emergency stop; while
 * it is false, PTZ stick input, control keys and the delayed reset call stopAllActions instead.
 */
package com.alratia.robot.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCameraControl
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.robot.common.Constants
import com.alratia.robot.model.DevPortableBtnStopLivedate
import com.alratia.robot.model.MainDevOperatorLivedata
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Holds mutable per-instance input state, so events from every joystick must reach the same
 * instance for the latches and last-sent values to work.
 */
class JoystickHelper {
    private val TAG = "JoystickHelper00"

    /**
     * Button latches hold 1 from key-down until key-up, so auto-repeat down events return true and
     * do nothing. On products 98 and 97, keys 188 and 189 share the same latch (btn188Up_98 and
     * btn188Up_97).
     */
    private var btn188Up_97 = 0
    private var btn188Up_98 = 0
    private var btn188Up_99 = 0
    private var btn188Up_100 = 0
    private var btn189Up_99 = 0
    private var btn189Up_100 = 0

    /**
     * Toggled by key 189 on the TrukHmi left stick; it decides whether that stick's axis 11 drives
     * zoom (true) or focus (false).
     */
    private var mTrukHmiModelIsZoom = true

    fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        event?:return false

        val device = InputDevice.getDevice(event.deviceId)
        // Without a device there is no product id to route on, so the event is reported as not
        // consumed.
        device?: return false

        val productId = device.productId

        // Overturn swaps the handlers: the right joystick drives PTZ and the left drives the
        // crawler, both with the 90-degree turn applied.
        if (HmxAbroadSharepreferenceUtil.getHmxScreenOverTurn()){
            when (productId) {
                PID_RIGHT_JOYSTICK ->{
                    // 右摇杆控制
                    processLeftStickLogic(event,true)
                }


                PID_LEFT_JOYSTICK ->{
                    // 左摇杆控制
                    processRightStickLogic(event,true)
                }

            }
        }else{
            when (productId) {
                PID_RIGHT_JOYSTICK ->{
                    // 右摇杆控制
                    processRightStickLogic(event,true)
                }


                PID_LEFT_JOYSTICK ->{
                    // 左摇杆控制
                    processLeftStickLogic(event,true)
                }

            }
        }

        Log.d(TAG, "dispatchGenericMotionEvent: ${productId}")
        // Only the TrukHmi products match here. Products 97 and 98 were handled above and fall
        // through to return true.
        when (productId){
            TrukHmi_LEFT_JOYSTICK ->{
                val axisValue = event.getAxisValue(11)
                Log.d(TAG, "dispatchGenericMotionEvent:22 ${axisValue}")

                // The TrukHmi left stick drives PTZ from X/Y without the turn, and axis 11 then
                // drives zoom or focus.
                processLeftStickLogic(event,false)

                //防抖点
                // 1: 拉近, 2: 拉远, 3: 近焦, 4: 远焦, 5: 无动作
                if (axisValue>=-0.01&&axisValue<0.01&&mLastLeftZAction!=0){
                    // Axis 11 inside the dead band [-0.01, 0.01) ends whatever action is recorded
                    // and marks the axis idle (5). When the axis is already idle, the when matches
                    // nothing.
                    when(mLastLeftZAction){
                        1->AllCameraControl.getInstance().zoomNear(false)
                        2->AllCameraControl.getInstance().zoomFar(false)
                        3->AllCameraControl.getInstance().focuseNear(false)
                        4->AllCameraControl.getInstance().focuseFar(false)
                    }
                    mLastLeftZAction = 5
                    return true
                }

                // Example: in zoom mode, 0.4 gives 2 (zoom far) and -0.4 gives 1 (zoom near). In
                // focus mode, the same values give 4 and 3.
                val newLeftZAction = if (mTrukHmiModelIsZoom) (if (axisValue>0f) 2 else 1) else (if (axisValue>0f) 4 else 3)
                // Changing direction or mode releases the old hold before the new one starts, so
                // two camera motions are never left running. A matching action is sent again with
                // true on every event.
                if (newLeftZAction!=mLastLeftZAction){
                    when(mLastLeftZAction){
                        1->AllCameraControl.getInstance().zoomNear(false)
                        2->AllCameraControl.getInstance().zoomFar(false)
                        3->AllCameraControl.getInstance().focuseNear(false)
                        4->AllCameraControl.getInstance().focuseFar(false)
                    }
                }
                if (mTrukHmiModelIsZoom){
                    if (axisValue>0f){
                        AllCameraControl.getInstance().zoomFar(true)
                        mLastLeftZAction = 2
                    }else{
                        AllCameraControl.getInstance().zoomNear(true)
                        mLastLeftZAction = 1
                    }
                }else{
                    if (axisValue>0f){
                        AllCameraControl.getInstance().focuseFar(true)
                        mLastLeftZAction = 4
                    }else{
                        AllCameraControl.getInstance().focuseNear(true)
                        mLastLeftZAction = 3
                    }
                }
            }

            TrukHmi_RIGHT_JOYSTICK ->{
                // 右摇杆
                val axisValue = event.getAxisValue(11)
                Log.d(TAG, "dispatchGenericMotionEvent:11 ${axisValue}")

                // 停止控制
                if (axisValue>-0.01&&axisValue<0.01){
                    if (!processRightStickLogic(event,false)){
                        AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
                    }
                }else{
                    // Z drives X alone, with Y held at the 128 center. For example, 0.5 maps to 0.5*128+128 =
                    // 192, and -1 maps to 0.
                    val newX = (axisValue * 128 + 128).coerceIn(0f, 255f)
                    Log.d(TAG, "dispatchGenericMotionEvent: ${newX.toInt()}")
                    AllCrawlerControlHelper.getInstance()
                        .setCrawlActionInXy(newX.toInt(), 128)
                }
            }
        }

        // Returns true for any device that was found, even if no branch matched its product id.
        return true
    }

    /**
     * The last integer XY sent to the crawler. The starting value of -1 can never be produced, so
     * the first stick event always sends.
     */
    private var mLastX = -1
    private var mLastY = -1

    /**
     * Holds the camera action started by the TrukHmi left axis, using the codes listed above; it
     * starts idle.
     */
    private var mLastLeftZAction = 5

    /**
     * Returns true only when a new XY pair was sent. Y is negated so that pushing up gives a
     * positive value, because Android's Y axis grows downward.
     */
    private fun processRightStickLogic(event: MotionEvent,needTurn90:Boolean):Boolean{
        val x = event.getAxisValue(MotionEvent.AXIS_X)
        val y = event.getAxisValue(MotionEvent.AXIS_Y)
        // --- 大范围模式 (XY Mode) ---
        // 使用 HAL 限制的值 (-1.0 ~ 1.0)
        // 映射到 0-255 (128 为中心)

        var x1 = NumberUtil.getDecimalDit(x, 100)
        var y1 = -NumberUtil.getDecimalDit(y, 100)

        val f1 = -x1
        // The turn maps (x, y) to (y, -x). Example: stick right (1, 0) becomes (0, -1).
        if (needTurn90){
            x1 = y1
            y1 = f1
        }

        // Squaring the length slows small deflections. Example: (0.5, 0) maps to (0.25, 0), which
        // becomes 0.25*128+128 = 160.
        var (mappedX, mappedY) = applyNonlinearSpeedMapping(x1, y1, 2.0f)
        // With overturn, both components are negated, which turns the 90-degree rotation the other
        // way.
        if (HmxAbroadSharepreferenceUtil.getHmxScreenOverTurn() && needTurn90){
            mappedX = -mappedX
            mappedY = -mappedY
        }

        // toInt truncates the value, and a full deflection of 256 is clamped to 255.
        val newX = (mappedX * 128 + 128).coerceIn(0f, 255f)
        val newY = (mappedY * 128 + 128).coerceIn(0f, 255f) // 128 + (-1 * 128) = 0, 128+(1*128)=255
        //防抖
        if (newX.toInt() != mLastX||newY.toInt() != mLastY){

            // A command is sent only when either integer changes, so jitter smaller than one step
            // sends nothing.
            mLastX = newX.toInt()
            mLastY = newY.toInt()
            Log.d(TAG, "RightStick (XY Mode): ${newX.toInt()}, ${newY.toInt()}")
            AllCrawlerControlHelper.getInstance()
                .setCrawlActionInXy(newX.toInt(), newY.toInt())

            return true
        }
        return false
    }

    /**
     * The last centred state of the PTZ stick. handleKeyUp reads it when the reset key is
     * released.
     */
    private var isPtzStickCentered = true


    /**
     * Unlike the right stick, Y is not negated here. Direction is worked out later from the angle.
     */
    private fun processLeftStickLogic(event: MotionEvent,isNeedTurn90:Boolean){
        val x = event.getAxisValue(MotionEvent.AXIS_X)
        val y = event.getAxisValue(MotionEvent.AXIS_Y)

        var ptzX: Float = NumberUtil.getDecimalDit(x, 100)
        var ptzY: Float = NumberUtil.getDecimalDit(y, 100)

        if (HmxAbroadSharepreferenceUtil.getHmxScreenOverTurn()){
            if (isNeedTurn90){
                ptzX = -ptzX
                ptzY = -ptzY
            }
        }

        // 检查摇杆是否回中
        val isCentered = abs(ptzX) < 0.05f && abs(ptzY) < 0.05f
        // Updated before the canSendCommand check, so the centred state is tracked even while
        // commands are blocked.
        isPtzStickCentered = isCentered

        // While commands are blocked, every stick event sends a full stop again.
        if (!canSendCommand) {
            stopAllActions()
            return
        }

        // Reset protection: while the reset key is held or the delayed reset is pending, stick
        // input is ignored. Once both have cleared, the stick must be seen centred (within 0.05)
        // before an off-centre push clears protection and moves the PTZ. Example: reset is pressed
        // with the stick pushed and released still pushed, so PTZ stays still until the stick
        // returns to centre.
        if (isPtzResetProtected) {
            if (ptzResetKey == null && !isPtzResetPending) {
                if (isCentered) {
                    isPtzManualReady = true
                    return
                }
                if (!isPtzManualReady) {
                    return
                }
                isPtzResetProtected = false
            }
            if (ptzResetKey != null || isPtzResetPending) {
                isPtzManualReady = isCentered
                return
            }
        }

        if (isCentered) {
            Log.d(TAG, "LeftStick: Stop")
            moveControl(DIR_STOP, 1, 1.0)
        } else if(abs(ptzX)>0.99f && abs(ptzY)>0.99f){
            // 不作处理
        } else{
            // 计算角度
            var offsetAngle = 0f
            if (isNeedTurn90){
                offsetAngle = -90f
            }
            // lr = 1 selects the PTZ branch in moveControl. Corners where both axes are above 0.99
            // were skipped above.
            calculateDirectionAndMove(ptzX, ptzY, 1, offsetAngle)
        }
    }

    fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event?:return false
        val action = event.action
        when (action) {
            KeyEvent.ACTION_DOWN -> return handleKeyDown(event)
            KeyEvent.ACTION_UP -> return handleKeyUp(event)
        }

        // Key actions other than down and up, such as ACTION_MULTIPLE, are not consumed.
        return false
    }

    private fun handleKeyDown(event: KeyEvent): Boolean {
        val code = event.keyCode

        // A. 紧急停止响应 (最高优先级)
        if (!canSendCommand && isControlKey(code)) {
            // While blocked, any key from 188 to 196 only sends the stop again and is consumed.
            stopAllActions()
            return true
        }

        Log.d(TAG, "handleKeyDown: $code")
        when (code){
            // Zoom, focus and lift keys start a hold here, and handleKeyUp ends it with false or a
            // lift stop.
            192->{
                AllCameraControl.getInstance().zoomFar(true)
            }

            191->{
                AllCameraControl.getInstance().zoomNear(true)
            }

            195->{
                AllCameraControl.getInstance().focuseNear(true)
            }

            196->{
                AllCameraControl.getInstance().focuseFar(true)
            }

            193->{
                AllCrawlerControlHelper.getInstance()
                    .setLiftCran(ControlArgs.liftCrane_Up)
            }

            194->{
                AllCrawlerControlHelper.getInstance()
                    .setLiftCran(ControlArgs.liftCrane_Down)
            }

            188->{
                // Key 188 from any product not listed here, or from a device that cannot be found
                // (null), triggers the emergency stop.
                val deviceId = InputDevice.getDevice(event.deviceId)?.productId
                when (deviceId){
                    PID_LEFT_JOYSTICK ->{
                        if (btn188Up_98==1){
                            return true
                        }
                        btn188Up_98 = 1
                        // Overturn swaps the roles of the two joystick buttons, to match the stick
                        // swap in dispatchGenericMotionEvent.
                        if (HmxAbroadSharepreferenceUtil.getHmxScreenOverTurn()){
                            resetCrawler()
                        }else{
                            // 摇杆左键 重置云台位置
                            resetPtzAction(event)
                        }
                    }

                    PID_RIGHT_JOYSTICK ->{
                        if (btn188Up_97==1){
                            return true
                        }
                        btn188Up_97 = 1
                        if (HmxAbroadSharepreferenceUtil.getHmxScreenOverTurn()){
                            // 摇杆左键 重置云台位置
                            resetPtzAction(event)
                        }else{
                            // 右摇杆左键
                            resetCrawler()
                        }
                    }

                    TrukHmi_LEFT_JOYSTICK->{
                        if (btn188Up_100==1){
                            return true
                        }
                        btn188Up_100 = 1

                        // 摇杆左键 重置云台位置
                        requestPtzReset(event)
                        // Zoom near is started together with the reset request. Key-up for 188
                        // sends no matching zoomNear(false).
                        AllCameraControl.getInstance().zoomNear(true)
                    }

                    TrukHmi_RIGHT_JOYSTICK ->{
                        if (btn188Up_99==1){
                            return true
                        }
                        btn188Up_99 = 1
                        // 右摇杆左键
                        stopAllActions()
                        // Stopping everything also clears the reset state, and auto move is then
                        // turned off.
                        MainDevOperatorLivedata.setCrawlerAutoMove(false)
                    }

                    else->{
                        // 紧急停止
                        triggerEmergencyStop()

                    }
                }

            }

            189->{
                val deviceId = InputDevice.getDevice(event.deviceId)?.productId
                when (deviceId){
                    PID_LEFT_JOYSTICK ->{
                        // Uses the key-188 latch, so holding 188 on this device blocks 189 as
                        // well.
                        if (btn188Up_98==1){
                            return true
                        }
                        btn188Up_98 = 1

                        // 摇杆左键 重置云台位置
                        requestPtzReset(event)
                        AllCameraControl.getInstance().zoomNear(true)
                    }

                    PID_RIGHT_JOYSTICK ->{
                        if (btn188Up_97==1){
                            return true
                        }
                        btn188Up_97 = 1
                        stopAllActions()
                        MainDevOperatorLivedata.setCrawlerAutoMove(false)
                    }

                    TrukHmi_LEFT_JOYSTICK->{
                        if (btn189Up_100==1){
                            return true
                        }
                        btn189Up_100 = 1

                        // A zoom or focus hold that is running is released on the next axis event,
                        // because the new action code differs from the old one.
                        mTrukHmiModelIsZoom = !mTrukHmiModelIsZoom
                    }

                    TrukHmi_RIGHT_JOYSTICK ->{
                        if (btn189Up_99==1){
                            return true
                        }
                        btn189Up_99 = 1

                        // A null LiveData value does not equal true, so it starts auto move.
                        if (AllCrawlerControlHelper.getInstance().crawlerAutoMoveLiveData.value==true){
                            AllCrawlerControlHelper.getInstance()
                                .setCrawlerAutoMove(false)
                        }else{
                            AllCrawlerControlHelper.getInstance()
                                .setCrawlerAutoMove(true)
                        }
                    }

                    else->{
                        // 摇杆左键 重置云台位置
                        requestPtzReset(event)
                        // Any other device, including one that cannot be found, asks for a PTZ
                        // reset and starts zoom far.
                        AllCameraControl.getInstance().zoomFar(true)
                    }
                }
            }

            else->return false
        }
        // Only keys 188 to 196 reach this point, so only they are consumed.
        return true
    }

    private fun resetCrawler() {
        // Stops the crawler and the other actions, then turns off crawler auto move.
        stopAllActions()
        MainDevOperatorLivedata.setCrawlerAutoMove(false)
    }

    private fun resetPtzAction(event: KeyEvent) {
        // Asks for the delayed PTZ reset and starts zoom near.
        requestPtzReset(event)
        AllCameraControl.getInstance().zoomNear(true)
    }

    private fun handleKeyUp(event: KeyEvent): Boolean {
        val code = event.keyCode

        // Only releasing the same device and key that asked for the reset ends the hold phase. If
        // the stick is already centred, the next push can move the PTZ at once.
        if (ptzResetKey == Pair(event.deviceId, code)) {
            ptzResetKey = null
            isPtzManualReady = isPtzStickCentered
        }

        when (code){
            // Either lift key's release stops the lift, no matter which key started it.
            193, 194 -> {
                AllCrawlerControlHelper.getInstance()
                    .setLiftCran(ControlArgs.liftCrane_Stop)
            }


            192->{
                AllCameraControl.getInstance().zoomFar(false)
            }

            191->{
                AllCameraControl.getInstance().zoomNear(false)
            }

            195->{
                AllCameraControl.getInstance().focuseNear(false)
            }

            196->{
                AllCameraControl.getInstance().focuseFar(false)
            }

            188->{
                val deviceId = InputDevice.getDevice(event.deviceId)?.productId
                when (deviceId){
                    PID_LEFT_JOYSTICK ->btn188Up_98 = 0

                    PID_RIGHT_JOYSTICK ->btn188Up_97 = 0

                    TrukHmi_LEFT_JOYSTICK->{
                        btn188Up_100 = 0
                    }

                    TrukHmi_RIGHT_JOYSTICK ->{
                        btn188Up_99 = 0
                    }
                }

            }

            189->{
                val deviceId = InputDevice.getDevice(event.deviceId)?.productId
                when (deviceId){
                    // Key 189 releases clear the same latches as key 188 on these products.
                    PID_LEFT_JOYSTICK ->btn188Up_98 = 0
                    PID_RIGHT_JOYSTICK ->btn188Up_97 = 0
                    TrukHmi_LEFT_JOYSTICK->{
                        btn189Up_100 = 0
                    }

                    TrukHmi_RIGHT_JOYSTICK ->{
                        btn189Up_99 = 0
                    }
                }
            }

            else->return false
        }
        return true
    }

    /**
     * 增强版非线性速度映射：
     * 基于向量总幅值映射，保持摇杆中心稳定性，防止斜向推动时的速度抖动。
     * * @param x 原始 X 轴输入值 [-1, 1]
     * @param y 原始 Y 轴输入值 [-1, 1]
     * @param exponent 速度非线性幂次，默认 2.0
     * @return Pair(newX, newY) 映射后的分量
     */
    fun applyNonlinearSpeedMapping(x: Float, y: Float, exponent: Float = 2.0f): Pair<Float, Float> {
        // 1. 计算原始向量长度 (L)
        val magnitude = sqrt(x * x + y * y)

        // 处理接近 0 的情况，避免除以零
        if (isAlmostZero(magnitude)) {
            return Pair(0f, 0f)
        }

        // 2. 计算新的速度幅值 (L^n)
        val newMagnitude = magnitude.pow(exponent)

        // 3. 计算方向向量 (单位向量)
        // dirX = x / L, dirY = y / L

        // 4. 计算新的分量 = 方向向量 * 新幅值
        // newX = (x / L) * (L^n) = x * (L^(n-1))
        // newY = (y / L) * (L^n) = y * (L^(n-1))
        var newX = (x / magnitude) * newMagnitude
        // Example: (0.3, 0.4) has length 0.5, and its square 0.25 gives (0.15, 0.2). A full-length
        // input such as (0.6, 0.8) is unchanged.
        var newY = (y / magnitude) * newMagnitude

        // 5. 安全限制：如果 L 接近 1 且功率 > 1，L^n 可能略大于 1，进行最终检查
        val finalMagnitude = sqrt(newX * newX + newY * newY)
        // Square stick corners can exceed length 1. Example: (1, 1) has length 1.414; squaring
        // gives (1.414, 1.414) with length 2, which is scaled back to (0.707, 0.707).
        if (finalMagnitude > 1.0f) {
            newX /= finalMagnitude
            newY /= finalMagnitude
        }

        return Pair(newX, newY)
    }

    /**
     * atan2(x, y) measures the angle from the +Y axis toward +X. For raw Android input, 0 degrees
     * is the stick pulled down.
     */
    private fun calculateDirectionAndMove(x: Float, y: Float, lr: Int,angleOffset:Float) {
        // 计算角度 (-PI 到 PI)
        var angle =
            (Math.atan2(x.toDouble(), y.toDouble()) * 180 / Math.PI).toInt()

        // The angle is truncated to an integer before the offset is added. With the -90 offset,
        // stick right (1, 0) gives 90 - 90 = 0.
        angle+=angleOffset.toInt()
        // 归一化到 0-360
        angle = (angle % 360 + 360) % 360

        var direction = DIR_DOWN
        // The sectors are: 0-45 and 315-359 give DOWN, 46-135 give RIGHT, 136-225 give UP, and
        // 226-314 give LEFT.
        if (!(angle <= 45 || angle >= 315)) {
            if (angle in 136..<226) {
                direction = DIR_UP
            } else if (angle in 226..<315) {
                direction = DIR_LEFT
            } else {
                direction = DIR_RIGHT
            }
        }

        // The raw vector length, not the squared mapping, is sent as the rate. Diagonals can
        // exceed 1, for example (0.98, 0.98) gives 1.386.
        val distanceRate = Math.sqrt(
            Math.pow(x.toDouble(), 2.0) + Math.pow(
                y.toDouble(), 2.0
            )
        )

        moveControl(direction, lr, distanceRate)
    }


    /**
     * lr = 0 sends crawl actions: UP is sent as action_Down, DOWN as action_Up, LEFT as
     * action_Right and RIGHT as action_Left. lr = 1 sets the PTZ speed to the tilt or rotate
     * percent divided by 10 using integer division (75 gives 7), then sends the PTZ action. This
     * check blocks movement even if canSendCommand is cleared between calls.
     */
    private fun moveControl(direction: Int, lr: Int, distanceRate: Double) {
        // 二次检查：如果紧急停止已激活，阻止新的移动指令
        if (!canSendCommand) {
            stopAllActions(); return
        }

        val instance = AllCrawlerControlHelper.getInstance()
        when (direction) {
            DIR_UP -> if (lr == 0) {
                instance
                    .setCrawlActionWithDistanceRate(ControlArgs.action_Down, distanceRate)
            } else {
                instance
                    .setPtzSpeed(
                        HmxAbroadSharepreferenceUtil.getMotionSpeedPercent(
                            HmxAbroadSharepreferenceUtil.MotionSpeed.CAMERA_TILT
                        ) / 10
                    )
                instance
                    .setPtzAction(ControlArgs.ptz_Top, distanceRate.toFloat())
            }

            DIR_DOWN -> if (lr == 0) {
                instance
                    .setCrawlActionWithDistanceRate(ControlArgs.action_Up, distanceRate)
            } else {
                instance
                    .setPtzSpeed(
                        HmxAbroadSharepreferenceUtil.getMotionSpeedPercent(
                            HmxAbroadSharepreferenceUtil.MotionSpeed.CAMERA_TILT
                        ) / 10
                    )
                instance
                    .setPtzAction(ControlArgs.ptz_Bottom, distanceRate.toFloat())

            }

            DIR_LEFT -> if (lr == 0) {
                instance
                    .setCrawlActionWithDistanceRate(ControlArgs.action_Right, distanceRate)
            } else {
                instance
                    .setPtzSpeed(
                        HmxAbroadSharepreferenceUtil.getMotionSpeedPercent(
                            HmxAbroadSharepreferenceUtil.MotionSpeed.CAMERA_ROTATE
                        ) / 10
                    )
                instance
                    .setPtzAction(ControlArgs.ptz_Left, distanceRate.toFloat())
            }

            DIR_RIGHT -> if (lr == 0) {
                instance
                    .setCrawlActionWithDistanceRate(ControlArgs.action_Left, distanceRate)
            } else {
                instance
                    .setPtzSpeed(
                        HmxAbroadSharepreferenceUtil.getMotionSpeedPercent(
                            HmxAbroadSharepreferenceUtil.MotionSpeed.CAMERA_ROTATE
                        ) / 10
                    )
                instance
                    .setPtzAction(ControlArgs.ptz_Right, distanceRate.toFloat())
            }

            DIR_STOP -> if (lr == 0) {
                instance
                    .setCrawlActionWithDistanceRate(ControlArgs.action_Stop, 1.0)
            } else {
                // The PTZ stop also puts the speed back to 10.
                instance
                    .setPtzAction(ControlArgs.PTZ_Stop, 1f)
                instance
                    .setPtzSpeed(10)

            }
        }
    }

    private var ptzNoActonRunn:Runnable = Runnable {
        AllCrawlerControlHelper.getInstance()
            .setPtzAction(ControlArgs.ptz_NoAction, 1f)
    }

    private fun stopAllActions() {
        // Reset state is cleared first, so a delayed reset cannot fire after the stop. Manual
        // readiness is also cleared.
        cancelPendingPtzReset()
        ptzResetKey = null
        isPtzResetProtected = false
        isPtzManualReady = false
        val instance = AllCrawlerControlHelper.getInstance()
        instance
            .setCrawlAction(ControlArgs.action_Stop)
        instance
            .setPtzAction(ControlArgs.PTZ_Stop)
        instance
            .setLiftCran(ControlArgs.liftCrane_Stop)
        AllCableControlHelper.getInstance()
            .setWireAction(ControlArgs.cable_Wire_Stop)
    }

    /**
     * (deviceId, keyCode) of the key that asked for the reset. It is null when no reset key is
     * held.
     */
    private var ptzResetKey: Pair<Int, Int>? = null
    private var isPtzResetPending = false
    /**
     * While this is true, processLeftStickLogic ignores stick PTZ input until the stick has been
     * recentred.
     */
    private var isPtzResetProtected = false
    private var isPtzManualReady = false
    /**
     * Runs the delayed reset on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The pending flag is cleared first, and canSendCommand is checked again, because an emergency
     * stop may arrive during the 400 ms delay.
     */
    private val ptzResetRunnable = Runnable {
        isPtzResetPending = false
        if (canSendCommand) {
            AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Reset)
        } else {
            stopAllActions()
        }
    }

    private fun requestPtzReset(event: KeyEvent) {
        // Only one reset runs at a time. A key that is already held, or an auto-repeat down event,
        // cannot start another.
        if (isPtzResetPending || ptzResetKey != null) return
        if (event.repeatCount > 0) return
        ptzResetKey = Pair(event.deviceId, event.keyCode)
        isPtzResetProtected = true
        isPtzManualReady = false
        isPtzResetPending = true
        mainHandler.removeCallbacks(ptzResetRunnable)
        // PTZ is sent no-action at once; the reset follows after PTZ_RESET_DELAY_MS (400 ms).
        AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_NoAction)
        mainHandler.postDelayed(ptzResetRunnable, PTZ_RESET_DELAY_MS)
    }

    private fun cancelPendingPtzReset() {
        // The flag check keeps this from running when nothing is scheduled.
        if (!isPtzResetPending) return
        isPtzResetPending = false
        mainHandler.removeCallbacks(ptzResetRunnable)
    }

    private fun isAlmostZero(value: Float, epsilon: Float = 1e-6f): Boolean {
        // The default 1e-6 is only used to guard the division by the vector length.
        return abs(value) < epsilon
    }

    // 紧急停止核心逻辑
    private fun triggerEmergencyStop() {
        // 1. 设置标志位阻止后续指令
        canSendCommand = false

        // 2. 立即物理停止
        stopAllActions()

        // 3. UI/状态层停止
        Constants.mHmiCanControl = false

        // Nothing in this class sets canSendCommand back to true.
        DevPortableBtnStopLivedate.getInstance().postValue(false)
    }

    private fun isControlKey(keyCode: Int): Boolean {
        // Covers keys 188 to 196, the same set handled by handleKeyDown.
        return keyCode >= 188 && keyCode < 197
    }

    /**
     * 摇杆回调接口：
     * 当用户点击右摇杆中心时触发
     */
    interface OnJoyStickListener {
        fun onclickRightCenter()
    }

    /**
     * Direction codes used by calculateDirectionAndMove and moveControl. canSendCommand is held in
     * the companion, so it is shared by every instance.
     */
    companion object {
        private const val DIR_UP: Int = 1
        private const val DIR_DOWN: Int = 3
        private const val DIR_LEFT: Int = 2
        private const val DIR_RIGHT: Int = 0
        private const val DIR_STOP: Int = 4
        private const val PTZ_RESET_DELAY_MS = 400L
        var canSendCommand: Boolean = true
        /**
         * Compared with InputDevice.productId to tell the four joysticks apart.
         */
        private const val PID_LEFT_JOYSTICK = 98
        private const val PID_RIGHT_JOYSTICK = 97
        private const val TrukHmi_LEFT_JOYSTICK = 100
        private const val TrukHmi_RIGHT_JOYSTICK = 99

    }
}
