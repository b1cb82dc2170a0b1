/*
 * Drives a status light through four GPIO lines with the Calnetec toolkit, using one shared
 * instance reached through hmiLightUtil. initCalnetec must run first to create the GPIO handle and
 * enable the lines; until then every write is skipped. Steady colors drive one of KEY2, KEY3 or
 * KEY4 high and record the choice in COLOR_TYPE. The blink methods start a thread that alternates
 * a color with the clear pattern every 500 ms. The volatile flags and blinkGen let a newer call
 * stop an older thread, which then restores the color held in COLOR_TYPE.
 */
package com.alratia.robot.utils

import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.calnetec.toolkit.Calnetec

class HmiLightUtil {
    val TAG = "HmiLightUtil"
    private var mCalnetec: Calnetec? = null
    private val millisSleep = 500L
    @Volatile private var isGreenThread = false
    @Volatile private var isRedThread = false
    /**
     * Incremented on each blink start, and a blink thread loops only while its captured value
     * still matches. For example, a green thread holds gen 1; startRedThread raises blinkGen to 2,
     * so the green thread leaves its loop at the next check and skips the restore.
     */
    @Volatile private var blinkGen = 0
    private var context: Context? = null
    companion object {

        private var instance: HmiLightUtil? = null // 单例模式，保证只有一个实例

        /**
         * Creates the instance on first access and returns that same object on every later access.
         */
        val hmiLightUtil: HmiLightUtil
            get() {
                if (instance == null) {
                    instance = HmiLightUtil()
                }
                return instance!!
            }

        const val PORT_LIGHT_KEY1 = 104
        const val PORT_LIGHT_KEY2 = 36//这是绿色灯
        const val PORT_LIGHT_KEY3 = 105
        const val PORT_LIGHT_KEY4 = 37
        const val PORT_LIGHT_KEY5 = 116
        const val PORT_LIGHT_KEY6 = 102
        const val PORT_LIGHT_KEY7 = 117
        const val PORT_LIGHT_KEY8 = 103


        val COLOR_BLUE = 0
        val COLOR_GREEN = 1
        val COLOR_RED = 2

        /**
         * Last steady color chosen, or -1 until startGreen, startRed or startBlue runs. Because it
         * lives in the companion, all instances share it.
         */
        var COLOR_TYPE = -1
    }

    fun initCalnetec(context: Context) {
        this.context=context
        try {
            Log.e(TAG, "initCalnetec: 开始初始化 Build.MODEL = "+Build.MODEL )
            // The GPIO handle is created only on models whose name contains "rk3588"; elsewhere
            // mCalnetec stays null and every light call does nothing.
            if (Build.MODEL.contains("rk3588")) {
                Log.e(TAG, "initCalnetec: 开始初始化" )
                mCalnetec = Calnetec.create(context)
                Log.e(TAG, "initCalnetec: 成功初始化" )
                // 通过单例实例设置输入模式
                instance?.setGpioInputMode(PORT_LIGHT_KEY1)
                instance?.setGpioInputMode(PORT_LIGHT_KEY2)
                instance?.setGpioInputMode(PORT_LIGHT_KEY3)
                instance?.setGpioInputMode(PORT_LIGHT_KEY4)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 绿灯闪烁
     */
    @Synchronized
    fun startGreenThread() {
        Log.d(TAG, "startGreenThread: ")
        // A repeat call while green is blinking returns without starting a second thread.
        // @Synchronized stops two concurrent callers from both passing this check.
        if(isGreenThread) return
        Log.d(TAG, "startGreenThread: 2")
        // Clearing the red flag makes a running red thread exit at its next check.
        isRedThread=false
        isGreenThread=true
        val gen = ++blinkGen
        Thread{
            try {
                while (isGreenThread && gen == blinkGen){
                    // The flag is checked again after each sleep, so a stop during a sleep writes
                    // no further frame.
                    if(isGreenThread) setGreen()
                    Thread.sleep(millisSleep)
                    if(isGreenThread) setClear()
                    Thread.sleep(millisSleep)
                }
                // Only the newest thread restores the steady color. A thread replaced by a newer
                // blink exits without writing, so it cannot overwrite the newer thread's frames.
                if (gen == blinkGen) whenColorType()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }.start()
    }
    /**
     * 红灯闪烁
     */
    @Synchronized
    fun startRedThread() {
        Log.d(TAG, "startRedThread: ")
        if(isRedThread) return
        Log.d(TAG, "startRedThread: 2")
        isRedThread=true
        isGreenThread=false
        val gen = ++blinkGen
        Thread{
            try {
                while (isRedThread && gen == blinkGen){
                    if(isRedThread) setRed()
                    Thread.sleep(millisSleep)
                    if(isRedThread) setClear()
                    Thread.sleep(millisSleep)
                }
                if (gen == blinkGen) whenColorType()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * 开始绿灯
     */
    fun startGreen() {
        Log.d(TAG, "startGreen: ")
        // The blink flags are cleared first, so any blinking stops even if the color is already
        // green.
        isRedThread=false
        isGreenThread=false
        if(COLOR_TYPE==COLOR_GREEN) return
        COLOR_TYPE=COLOR_GREEN
        setGreen()
    }

    /**
     * 开始红灯
     * */
    fun  startRed(){
        Log.d(TAG, "startRed: ")
        // The early return comes before the flags are cleared. So calling this while the light is
        // already red leaves any running blink going, unlike startGreen.
        if(COLOR_TYPE==COLOR_RED) return
        isRedThread=false
        isGreenThread=false
        COLOR_TYPE=COLOR_RED
        setRed()
    }
    /**
     * 开始蓝灯
     */
    fun startBlue(){
        Log.d(TAG, "startBlue: ")
        if(COLOR_TYPE==COLOR_BLUE) return
        isRedThread=false
        isGreenThread=false
        COLOR_TYPE=COLOR_BLUE
        setBlue()
    }

    /**
     * 判断当前的灯光类型
     */
    private fun  whenColorType(){
        if(COLOR_TYPE==COLOR_GREEN){
            setGreen()
        }else if(COLOR_TYPE==COLOR_BLUE){
            setBlue()
        }else if(COLOR_TYPE==COLOR_RED){
            setRed()
        }
    }

    /**
     * 绿色常亮
     */
    private fun setGreen(){
        Log.d(TAG, "setGreen: ")
        setGpioValue(PORT_LIGHT_KEY1,0)
        setGpioValue(PORT_LIGHT_KEY2,1)
        setGpioValue(PORT_LIGHT_KEY3,0)
        setGpioValue(PORT_LIGHT_KEY4,0)
    }
    /**
     * 蓝色色常亮
     */
    private fun setBlue(){
        Log.d(TAG, "setBlue: ")
        setGpioValue(PORT_LIGHT_KEY1,0)
        setGpioValue(PORT_LIGHT_KEY2,0)
        setGpioValue(PORT_LIGHT_KEY3,1)
        setGpioValue(PORT_LIGHT_KEY4,0)
    }
    /**
     * 红色色常亮
     */
    private fun setRed(){
        Log.d(TAG, "setRed: ")
        setGpioValue(PORT_LIGHT_KEY1,0)
        setGpioValue(PORT_LIGHT_KEY2,0)
        setGpioValue(PORT_LIGHT_KEY3,0)
        setGpioValue(PORT_LIGHT_KEY4,1)
    }

    /**
     * 清除当前状态
     */
    private fun setClear(){
        Log.d(TAG, "setClear: ")
        // Clear is the only pattern that drives KEY1 high; each color pattern holds it low.
        setGpioValue(PORT_LIGHT_KEY1,1)
        setGpioValue(PORT_LIGHT_KEY2,0)
        setGpioValue(PORT_LIGHT_KEY3,0)
        setGpioValue(PORT_LIGHT_KEY4,0)
    }



    /**
     * 设置GPIO为输入模式
     * @param port GPIO 端口
     * @return 端口值
     */
    private fun setGpioInputMode(port: Int): Int {
        // A failure is reported only when a handle exists. With a null handle, the ?. calls below
        // are skipped and the port is still returned.
        if (mCalnetec != null && !mCalnetec!!.gpioEnable(port)) {
            Log.e(TAG, "setGpioInputMode: gpioEnable(port) == false")
            Toast.makeText(context, "GPIO[" + port + "] enable failed", Toast.LENGTH_LONG).show()
            return port
        }
        // set into input mode
        mCalnetec?.setGpioInputMode(port)
        Log.v(TAG, "setGpioInputMode: $port  =  true")
        return port
    }

    /**
     * 读取GPIO的值
     * @param mPort 当前的端口
     * @return 0 或 1，读取失败返回 -1
     */
    private fun getGpioValue(mPort: Int): Int {
        // This throws when initCalnetec never created the handle.
        val value = mCalnetec!!.getGpioValue(mPort)
        // Any reading other than 0 or 1 counts as a failure and becomes -1.
        if (0 != value && 1 != value) {
            Log.e(TAG, "getGpioValue: 0 != value && 1 != value")
            Toast.makeText(context, "GPIO[" + mPort + "] read failed", Toast.LENGTH_LONG).show()
            return -1
        } else {
            Log.e(TAG, "getGpioValue: $mPort  =  $value")
            return value
        }
    }

    /**
     * 设置GPIO的值
     * @param mPort GPIO 端口
     * @param value 0 或 1
     */
    private fun setGpioValue(mPort: Int, value: Int) {
        // Values other than 0 or 1 are rejected before they reach the toolkit; every caller here
        // passes 0 or 1.
        if (0 != value && 1 != value) {
            Log.e(TAG, "setGpioValue: 0 != value && 1 != value")
            Toast.makeText(context, "GPIO[" + mPort + "] read failed", Toast.LENGTH_LONG).show()
            return
        } else {
            // With a null handle this write does nothing, but the log line below still runs.
            mCalnetec?.setGpioValue(mPort, value)
            Log.v(TAG, "setGpioValue: $mPort  =  $value")
        }

    }
}
