/*
 * Connects one or two USB-serial handheld controllers to the robot's camera, cable and light
 * controls for as long as the owner lives. Frames from UsbSerialHelper are parsed in onReceive
 * into a copied UsbSerialReceiveInfo and posted to a shared LiveData. receiveListener turns button
 * edges into toggles and wire actions, and once the controller reports its data as initialized it
 * pushes the controller's light, torque and speed into the control helpers. In the other
 * direction, light, torque and speed changes are debounced for one second and merged into the
 * shared UsbSerialSendInfo, and every posted send info is framed and written for addresses 0 and
 * 1. onDestroy sets mIsStop, drops any pending batch and stops the helper.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCameraControl
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.model.CameraSwitchLiveData
import com.alratia.robot.model.ControllerInfo
import com.alratia.robot.model.UsbSerialReceiveInfo
import com.alratia.robot.model.UsbSerialReceiveLiveData
import com.alratia.robot.model.UsbSerialSendInfo
import com.alratia.robot.model.UsbSerialSendLiveData
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.utils.UsbControllerProtocol
import com.alratia.robot.utils.UsbSerialHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * USB 串口手柄：接收手柄按键数据并控制相机/电缆/灯光，
 * 同时将灯光、电缆力矩、电缆速度及按钮 LED 状态发送给手柄
 */
class LifecycleForUsbSerial(
    private val owner: LifecycleOwner,
    private val binding: ActivityHmxmainBinding?,
    private val fragmentManager: FragmentManager,
    private val model: HmxMainViewModel
) : DefaultLifecycleObserver, UsbSerialHelper.Listener {

    private val TAG = LifecycleForUsbSerial::class.java.simpleName
    /**
     * Set only in onDestroy; both LiveData observers and the debounce coroutine check it, so
     * nothing is applied or sent after teardown.
     */
    private var mIsStop = false

    /**
     * Resolved on first use in onCreate; when binding is null the owner itself is cast to Context,
     * so the owner must then be a Context such as an Activity.
     */
    private val usbHelper: UsbSerialHelper by lazy {
        if (binding != null) {
            UsbSerialHelper.getInstance(binding.root.context)
        } else {
            UsbSerialHelper.getInstance(owner as Context)
        }
    }

    // 记录最后一次按键状态，数组索引对应手柄按钮的索引
    private val lastRightButtonsState = IntArray(4) { -1 } // -1 代表尚未初始化
    /**
     * Because both arrays start at -1, the first reported state of a button always counts as a
     * change; only indices 0 and 1 are read.
     */
    private val lastLeftButtonsState = IntArray(4) { -1 } // -1 代表尚未初始化

    // 手柄地址 -> USB 设备 ID 的映射
    private val addressToDeviceIdMap = ConcurrentHashMap<Int, Int>()

    // 缓存光灯带、电缆力矩、电缆速度，1秒防抖后同步到串口
    private var pendingLightBrightness: Int? = null
    private var pendingCableTorque: Int? = null
    private var pendingCableSpeed: Int? = null
    /**
     * At most one debounce job is kept; each new change cancels the previous one, so only the last
     * change in any one-second quiet window leads to a send.
     */
    private var usbSendDebounceJob: Job? = null
    private val usbSendDebounceLock = Any()

    private var mIsSbDataInit = false //从usb串口接收到的数据是否初始化过

    private var mIsTorqueInit = false
    private var mIsSpeedInit = false
    private var mIsCableDataInitTime = 0L

    init {
        // addObserver brings this observer up to the owner's current state, so onCreate runs as
        // soon as the owner is created, or at once if it already is.
        owner.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        Log.d(TAG, "USB 串口助手：onCreate")

        // 初始化串口配置：115200, 8(名义), 1(停止位), None(0)
        val config = UsbSerialHelper.SerialConfig(115200, 8, 1, 0)

        // 启动串口服务
        usbHelper.start(this, config, true)

        setupSendObserver()     //对接外部在线数据进行统一发送

        receiveListener()

        // -------- 原始数据:光灯带、电缆力矩、电缆速度，对缓存的进行统一改变

        // 电缆力矩、电缆速度 缓存统一改变监听，1秒后才进行发送（基于 pendingCableTorque/pendingCableSpeed）
        val tensionForceLiveData = AllCableControlHelper.getInstance().cableTorqueLiveData
        // LiveData also delivers an already-set value once the owner is started, so the current
        // torque, speed and light are scheduled too, not only later changes.
        tensionForceLiveData.observe(owner) { value ->
            Log.d(TAG, "onCreate: 缓存力矩数据，1秒后同步到USB串口 torque=$value")
            scheduleUsbSerialSendDebounced(cableTorque = value)
        }
        val winDSpeedLiveData = AllCableControlHelper.getInstance().wireTakeSpeedLiveData
        winDSpeedLiveData.observe(owner) { value ->
            Log.d(TAG, "onCreate: 缓存速度数据，1秒后同步到USB串口 speed=$value")
            scheduleUsbSerialSendDebounced(cableSpeed = value)
        }

        val lightState = AllCrawlerControlHelper.getInstance().lightStateLiveData
        lightState.observe(owner) { value ->
            if(value != null && value.size > 0) {
                // Only the first element of the light state array is forwarded as the brightness.
                val state = value[0]
                Log.d(TAG, "onCreate: 缓存灯光数据，1秒后同步到USB串口 light=$state")
                scheduleUsbSerialSendDebounced(lightBrightness = state)
            }
        }

    }

    /**
     * 对光灯带 / 力矩 / 速度的变更进行 1 秒防抖，到点后统一同步到串口发送数据（与 onCreate 中 LiveData 缓存对接）
     */
    private fun scheduleUsbSerialSendDebounced(
        lightBrightness: Int? = null,
        cableTorque: Int? = null,
        cableSpeed: Int? = null
    ) {
        // Only non-null arguments overwrite pending values, so separate calls accumulate; for
        // example torque=5 at 0 s and speed=3 at 0.5 s give one send at 1.5 s carrying both.
        synchronized(usbSendDebounceLock) {
            lightBrightness?.let { pendingLightBrightness = it }
            cableTorque?.let { pendingCableTorque = it }
            cableSpeed?.let { pendingCableSpeed = it }
        }
        // Cancelling a job that is still in delay ends it with a CancellationException, so it
        // never reaches the drain below.
        usbSendDebounceJob?.cancel()
        usbSendDebounceJob = owner.lifecycleScope.launch {
            delay(1000)
            if (mIsStop) return@launch
            var light: Int?
            var torque: Int?
            var speed: Int?
            synchronized(usbSendDebounceLock) {
                // Values are read and cleared under the lock, so a change arriving during the send
                // starts a new batch instead of being lost or sent twice.
                light = pendingLightBrightness
                torque = pendingCableTorque
                speed = pendingCableSpeed
                pendingLightBrightness = null
                pendingCableTorque = null
                pendingCableSpeed = null
            }
            // The existing send info is changed in place when present, so fields not in this batch
            // keep their last values, including LED states set by receiveListener; posting it
            // makes setupSendObserver frame and send it.
            val info = UsbSerialSendLiveData.getInstance().value ?: UsbSerialSendInfo()
            light?.let { info.lightBrightness = it }
            torque?.let {
                info.cableTorque = it
                mIsTorqueInit = true
            }
            speed?.let {
                info.cableSpeed = it
                mIsSpeedInit = true
            }
            Log.d(TAG, "scheduleUsbSerialSendDebounced: 1秒防抖结束，同步最终值到USB串口，light=${info.lightBrightness}, torque=${info.cableTorque}, speed=${info.cableSpeed}")
            UsbSerialSendLiveData.getInstance().postValue(info)
        }
    }

    /**
     * 1. 接收手柄数据
     */
    private fun receiveListener() {
        // postValue may merge several posts made before the main thread runs, so this observer can
        // skip intermediate frames and see only the latest state.
        UsbSerialReceiveLiveData.getInstance().observe(owner) { data ->
            if (data == null || mIsStop) return@observe
            // 处理 Buttons (索引 0 和 1)
            val leftButtons = data.leftController.buttons
            val rightButtons = data.rightController.buttons

            // When a value exists, sendInfo is the same object the send LiveData holds, so the LED
            // edits below change it even if it is never posted.
            val sendInfo = UsbSerialSendLiveData.getInstance().value ?: UsbSerialSendInfo()
            var isChanged = false

            // --- 右手是一个开关 ---
            val rb0State = rightButtons[0].state
            // Acts only when the state differs from the last one seen; a press (state 1) flips
            // cable auto-take and a release only records the state. States 0,1,1,0,1 toggle at the
            // second and fifth frame.
            if (rb0State != lastRightButtonsState[0]) {
                if (rb0State == 1) { // 按下
                    val isAuto = !AllCrawlerControlHelper.getInstance().isCableAutoTake
                    AllCrawlerControlHelper.getInstance().isCableAutoTake = isAuto
                    sendInfo.rightController.buttons[0].ledMode = 0
                    sendInfo.rightController.buttons[0].isLedOn = isAuto

                    isChanged = true
                }
                lastRightButtonsState[0] = rb0State
            }

            // --- 右手按钮1：状态为3时收线，状态为0时停止收线 ---
            val rb1State = rightButtons[1].state
            // State 3 starts taking wire only if taking is not already the current action, and
            // state 0 stops only if it is; any other new state is just recorded.
            if (rb1State != lastRightButtonsState[1]) {
                val isBtnRun = AllCableControlHelper.getInstance().wireActionLiveData.value
                if (rb1State == 3 && (isBtnRun == null || isBtnRun != ControlArgs.cable_Wire_Take)) {
                    AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Take)
                    sendInfo.rightController.buttons[1].isLedOn = true
                    sendInfo.rightController.buttons[1].ledMode = 0
                    isChanged = true
                }
                else if (rb1State == 0 && (isBtnRun != null && isBtnRun == ControlArgs.cable_Wire_Take)) {
                    AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Stop)
                    sendInfo.rightController.buttons[1].isLedOn = false
                    sendInfo.rightController.buttons[1].ledMode = 0
                    isChanged = true
                }

                lastRightButtonsState[1] = rb1State
            }

            // --- 左手是一个开关 ---
            val lb0State = leftButtons[0].state
            if (lb0State != lastLeftButtonsState[0]) {
                if (lb0State == 1) { // 按下
                    // A missing autofocus value counts as off, so the first press turns autofocus
                    // on and lights the LED.
                    val isAuto = AllCameraControl.getInstance().isAutoFocusLiveData.value ?: false
                    val newIsAuto = !isAuto
                    AllCameraControl.getInstance().setFocuseAutoChange(newIsAuto)
                    sendInfo.leftController.buttons[0].ledMode = 0
                    sendInfo.leftController.buttons[0].isLedOn = newIsAuto

                    isChanged = true
                }
                lastLeftButtonsState[0] = lb0State
            }

            val lb1State = leftButtons[1].state
            if (lb1State != lastLeftButtonsState[1]) {
                if (lb1State == 1) { // 按下
                    // The camera switch has no LED, so isChanged is left as it is.
                    CameraSwitchLiveData.triggerSwitch()
                }
                lastLeftButtonsState[1] = lb1State
            }

            // Only the toggles above post immediately; otherwise LED edits wait for the next
            // debounced or connection post.
            if(isChanged) { // 按钮状态有变化时立即发送一次，更新手柄 LED
                UsbSerialSendLiveData.getInstance().postValue(sendInfo)
            }

            Log.d(TAG, "xxxxreceiveListener: ${data.mSbDataInit}, ${data.lightBrightness}, ${data.cableSpeed}, ${data.cableTorque}")

            // 手柄数据初始化后，同步灯光、力矩、速度
            val isBootDataInited = data.mSbDataInit
            // Light, torque and speed from the controller are ignored until a parsed frame sets
            // mSbDataInit.
            if(!isBootDataInited) return@observe
            val light = data.lightBrightness
            val torque = data.cableTorque
            val speed = data.cableSpeed
            Log.d(TAG, "receiveListener: $light, $torque, $speed")
            // A missing light state compares as 0, so controller brightness 0 then leaves the
            // light untouched.
            val lightRaw = AllCrawlerControlHelper.getInstance().lightStateLiveData.value?.get(0) ?: 0

            if(light != lightRaw) {
                AllCrawlerControlHelper.getInstance().setPtzLight(light)
            }

            val torqueRaw = AllCableControlHelper.getInstance().cableTorqueLiveData.value ?: 0
            // The setter runs when the controller value is not an Int or differs from the helper's
            // current value, with a missing current value counted as 0.
            if(torque !is Int || torque != torqueRaw) {
                AllCableControlHelper.getInstance().setCableLijuCur(torque)
            }

            val speedRaw = AllCableControlHelper.getInstance().wireTakeSpeedLiveData.value ?: 0
            if(speed !is Int || speed != speedRaw) {
                AllCableControlHelper.getInstance().setWireSpeed(speed)
            }

        }
    }

    /**
     * 2. 监听发送数据 (LiveData) -> 构建帧 -> 发送
     */
    private fun setupSendObserver() {
        // Every posted info is framed twice, once for address 0 and once for address 1, whichever
        // controllers are actually connected.
        UsbSerialSendLiveData.getInstance().observe(owner) { info ->
            if (info == null || mIsStop) return@observe

            // 将数据发送给地址 0 的手柄
            sendToController(0, info)

            // 将数据发送给地址 1 的手柄
            sendToController(1, info)

        }
    }

    /**
     * 辅助方法：发送逻辑
     */
    private fun sendToController(address: Int, info: UsbSerialSendInfo) {
        // 1. 构建帧数据
        val frame = UsbControllerProtocol.buildFrame(address, info)

        // The map is filled by onReceive; until a frame has arrived from an address, its frames
        // are sent to all devices.
        val targetDeviceId = addressToDeviceIdMap[address]

        // 2. 发送
        if (targetDeviceId != null) {
            // 精确发送：如果在分配表中找到了设备
            val success = usbHelper.send(targetDeviceId, frame)
            // After a failed targeted send the frame is broadcast and the mapping is removed, so
            // later frames for that address are broadcast until it replies again.
            if (!success) {
                // 发送失败（可能设备刚断开）时群发兜底，并清理无效映射
                usbHelper.sendToAll(frame)
                addressToDeviceIdMap.remove(address)
            }
        } else {
            // 兜底：针对新连接设备（还没收到回包，无法识别Address）或广播
            usbHelper.sendToAll(frame)
        }

        // 日志记录发送内容
        Log.v(TAG, "Sent to addr $address (Device: ${targetDeviceId ?: "Broadcast"}): ${ControlByteUtil.bytes2HexString(frame, frame.size)}")
    }

    // ==========================================
    // UsbSerialHelper.Listener 回调接口实现
    // ==========================================

    override fun onStateChanged(device: UsbSerialHelper.DeviceInfo?, state: UsbSerialHelper.State) {
        Log.d(TAG, "串口状态变更 [${device?.deviceName ?: "Global"}]: $state")

        // 1. 处理断开连接：清理该设备的手柄分配状态
        if (state is UsbSerialHelper.State.Disconnected && device != null) {
            // 移除映射到该设备的地址
            addressToDeviceIdMap.values.removeIf { it == device.deviceId }
            // The flag is changed in place without posting; the next copy in onReceive starts from
            // false, so controller values are applied again only after a frame marks them
            // initialized.
            val data = UsbSerialReceiveLiveData.getInstance().value
            if (data != null) {
                data.mSbDataInit = false // 标记为未初始化，等待重新连接时同步数据
            }
        }
        // 2. 处理连接成功：发送初始状态
        if (state is UsbSerialHelper.State.Connected) {
            // On connect the send info is refilled from the robot's current light, speed, torque
            // and both toggle LEDs, and the post sends it to both addresses so the controller
            // matches the robot.
            val info = UsbSerialSendLiveData.getInstance().value ?: UsbSerialSendInfo()
            info.lightBrightness = AllCrawlerControlHelper.getInstance().lightStateLiveData.value?.get(0) ?: 0
            info.cableSpeed = AllCableControlHelper.getInstance().wireTakeSpeedLiveData?.value ?: 0
            info.cableTorque = AllCableControlHelper.getInstance().cableTorqueLiveData?.value ?: 0
            info.leftController?.buttons?.get(0)?.isLedOn = AllCameraControl.getInstance().isAutoFocusLiveData?.value ?: false
            info.leftController?.buttons?.get(0)?.ledMode = 0
            info.rightController?.buttons?.get(0)?.isLedOn = AllCrawlerControlHelper.getInstance().cableWireAutoTakeLiveData.value ?: false
            info.rightController?.buttons?.get(0)?.ledMode = 0

            UsbSerialSendLiveData.getInstance().postValue(info)
        }
    }

    override fun onReceive(device: UsbSerialHelper.DeviceInfo, data: ByteArray) {
        // 1. 获取当前状态的引用
        val liveData = UsbSerialReceiveLiveData.getInstance()

        // 2. 获取当前值 (如果为空则新建一个)
        val currentInfo = liveData.value ?: UsbSerialReceiveInfo()

        // 3. 创建 Info 的深拷贝
        // 我们对 Info 里面的 ControllerInfo 和 ButtonInfo 也都必须拷贝
        val nextInfo = currentInfo.copy(
            leftController = ControllerInfo(
                buttons = currentInfo.leftController.buttons.map { it.copy() }
            ),
            rightController = ControllerInfo(    // 右手同理
                buttons = currentInfo.rightController.buttons.map { it.copy() }
            )
        )

        Log.d(TAG, "---------parseFrame: ${ControlByteUtil.bytes2HexString(data, data.size)}")

        // 4. 让解析函数去修改这个“克隆体” (nextInfo)
        // 此时 currentInfo (原状态) 不会变，可用于判断数据是否变化
        val address = UsbControllerProtocol.parseFrame(data, nextInfo)
        // A null address means parseFrame took nothing from the data, so both the mapping and the
        // LiveData stay unchanged.
        if (address != null) {
            // The device that last sent a valid frame for an address replaces any earlier device
            // for it.
            addressToDeviceIdMap.put(address, device.deviceId)
            Log.d(TAG, "onReceive: 数据Get，更新 LiveData -> $nextInfo")
            // Equality compares the nested button lists; the deep copy above keeps parseFrame from
            // changing the object observers already hold, so identical repeated frames post
            // nothing.
            if( nextInfo != currentInfo)  { // 最后更新 LiveData，触发 Observer
                liveData.postValue(nextInfo)
                Log.d(TAG, "onReceive: 数据发生变化，更新 LiveData -> $nextInfo")
            }
        }

    }

    override fun onError(device: UsbSerialHelper.DeviceInfo?, message: String, throwable: Throwable?) {
        // Errors are only logged; cleanup for a lost device happens when onStateChanged reports
        // Disconnected.
        Log.e(TAG, "串口发生异常 [${device?.deviceId ?: "Global"}]: $message", throwable)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Each resume with no connected device asks the helper to reconnect at once.
        if (usbHelper.getConnectedDevices().isEmpty()) {
            usbHelper.reconnectNow()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.d(TAG, "USB 串口助手：onDestroy")
        // The flag is set first, so an observer callback or debounce job running after this point
        // returns without sending; pending values are then cleared before the helper stops.
        mIsStop = true
        usbSendDebounceJob?.cancel()
        usbSendDebounceJob = null
        synchronized(usbSendDebounceLock) {
            pendingLightBrightness = null
            pendingCableTorque = null
            pendingCableSpeed = null
        }
        // 停止串口服务
        usbHelper.stop()
        super.onDestroy(owner)
    }


}
