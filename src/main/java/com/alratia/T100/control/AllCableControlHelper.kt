/*
 * Routes cable-reel and crawler commands to whichever cable protocol helper comes online, and
 * mirrors the requested values into LiveData for observers. A background thread started at
 * construction polls the cable info LiveData every 5 s and picks protocol 101 (T1 helper), 102
 * (Gator helper) or 1001 (two-device mode). It releases the helpers not picked and posts the
 * choice to mConnectInitLiveData. Most setters then dispatch on mCableProtocolNum, and while it is
 * still -1 they only update LiveData. The suspend, reconnect-reset and restart methods are
 * synchronized on the instance.
 */
package com.alratia.T100.control

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.alratia.T100.control.helper.ControlArgs.Companion.action_Stop
import com.alratia.T100.control.helper.ControlArgs.Companion.cable_Wire_Stop
import com.alratia.T100.control.helper.MyCableControlImpl
import com.alratia.T100.control.protocolForDrc300CableScreen.Drc300CableScreenControlHelper
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.control.protocolForT1Cable.T1CableControlHelper
import com.alratia.T100.control.twoControl.TwoControlHelper
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.robot.common.Constants
import com.alratia.robot.utils.CableUtil

class AllCableControlHelper :MyCableControlImpl{
    private val TAG = "AllCableControlHelper"
    companion object {
        @Volatile
        private var instance: AllCableControlHelper? = null

        fun getInstance(): AllCableControlHelper {
            return instance ?: synchronized(this) {
                instance ?: AllCableControlHelper().also { instance = it }
            }
        }
    }
    /**
     * Written by release() on the caller's thread and read by the polling thread, so it is
     * volatile for the loop to see the change.
     */
    @Volatile
    private var mIsStop = false
    private var mWireTakeSpeed = 0
    private var mWireSpeedAuto = 0
    val cableTorqueLiveData = MutableLiveData<Int>(0)
    val wireTakeSpeedLiveData = MutableLiveData<Int>(0)
    val wireActionLiveData = MutableLiveData<Int>(cable_Wire_Stop)
    val crawlerActionLiveData = MutableLiveData<Int>(action_Stop)
    val wireSpeedAutoLiveData = MutableLiveData<Int>(0)
    val mConnectInitLiveData = MutableLiveData<Int>(0)

    /**
     * -1 until the poller selects 101, 102 or 1001. Once the poller returns it is never changed
     * again, even if the cable later goes offline.
     */
    private var mCableProtocolNum = -1

    private var mL2Cable: T1CableControlHelper? = null
    private var mGatorCable: GatorCableControlHelper? = null
    private var mCrawlerActionCur = 0

    init {
        mL2Cable = T1CableControlHelper.getInstance()
        mGatorCable = GatorCableControlHelper.getInstance()
        TwoControlHelper.getInstance()
        // Poll every 5 s until one of the cable protocols comes online, then release the others
        Thread {
            while(!mIsStop) {
                // `.let` is called without `?.`, so the block also runs when the value is null;
                // the null checks inside handle that case.
                T100CablelInfoLiveData.getInstance()?.value.let {
                    if (it != null && it.cableOnline) {
                        mCableProtocolNum = 101
                        GatorCableControlHelper.getInstance().release()
                        TwoControlHelper.getInstance().release()
                        mConnectInitLiveData.postValue(mCableProtocolNum)
                        return@Thread
                    }
                    GatorCablelInfoLiveData.getInstance()?.value.let {
                        if(it != null && it.cableOnline){
                            if (!Constants.mIsTwoDev) {
                                mCableProtocolNum = 102
                                T1CableControlHelper.getInstance().release()
                                TwoControlHelper.getInstance().release()
                                mConnectInitLiveData.postValue(mCableProtocolNum)
                                return@Thread
                            }
                        }
                    }
                    if(Constants.mIsTwoDev){
                        mCableProtocolNum = 1001
                        GatorCableControlHelper.getInstance().release()
                        T1CableControlHelper.getInstance().release()
                        mConnectInitLiveData.postValue(mCableProtocolNum)
                        return@Thread
                    }

                }
                // The loop sleeps only when nothing matched. After release() the loop can run for
                // up to 5 s more before it sees mIsStop.
                Thread.sleep(5000)
            }
        }.start()
        mCrawlerActionCur = action_Stop
    }

    /**
     * Only ends the polling loop; the protocol helpers are not released here.
     */
    fun release(){
        mIsStop = true
    }

    /**
     * Acts on both helpers whatever protocol was chosen. It leaves wire, crawler and auto-take
     * stopped in the helpers and in LiveData. mWireTakeSpeed is kept, so resetWireSpeed can
     * reapply it later.
     */
    @Synchronized
    fun prepareForNetworkReconnect() {
        mL2Cable?.clearFirmwareUpgradeTrigger()
        mGatorCable?.clearFirmwareUpgradeTrigger()
        mL2Cable?.setWireAction(cable_Wire_Stop)
        mGatorCable?.setWireAction(cable_Wire_Stop)
        mL2Cable?.setCrawlMoveAction(action_Stop)
        mGatorCable?.setCrawlMoveAction(action_Stop)
        mGatorCable?.setAutoWireTakeSwitch(false)
        mGatorCable?.resetProtocolForReconnect()
        mWireSpeedAuto = 0
        wireActionLiveData.postValue(cable_Wire_Stop)
        crawlerActionLiveData.postValue(action_Stop)
        wireSpeedAutoLiveData.postValue(0)
    }

    /**
     * Marks both cable infos offline and re-posts the same object, so observers are notified even
     * though the reference is unchanged.
     */
    @Synchronized
    fun suspendNetworkConnections(){
        if(Constants.mIsTwoDev){
            return
        }
        mL2Cable?.suspendConnection()
        mGatorCable?.suspendConnection()
        T100CablelInfoLiveData.getInstance()?.value.let {
            it?.cableOnline = false
        }
        T100CablelInfoLiveData.getInstance()?.postValue(T100CablelInfoLiveData.getInstance()?.value)
        GatorCablelInfoLiveData.getInstance()?.value.let {
            it?.cableOnline = false
        }
        GatorCablelInfoLiveData.getInstance()?.postValue(GatorCablelInfoLiveData.getInstance()?.value)
    }

    @Synchronized
    fun restartNetworkConnections(){
        // The else branch covers -1 (nothing selected yet) and restarts both helpers.
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.restartConnection()
            }
            102 ->{
                mGatorCable?.restartConnection()
            }
            1001 ->{
                // two-device mode has no cable connection to restart
            }
            else -> {
                mL2Cable?.restartConnection()
                mGatorCable?.restartConnection()
            }
        }
    }


    /**
     * With 1001 or -1 no helper is called, but the torque LiveData is still updated. The
     * comparison uses the current value, so a postValue still pending is not seen.
     */
    override fun setLiJu(liJu :Int){
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.setLiJu(liJu)
            }
            102 ->{
                mGatorCable?.setLiJu(liJu)
            }
        }
        cableTorqueLiveData.value.let {
            if(it==null || it!=liJu)
                cableTorqueLiveData.postValue(liJu)
        }
    }
    override fun setWireAction(action: Int){
        // When mHmxAutoSotpInCrawlerMove is set, every requested action becomes cable_Wire_Stop,
        // both for the helper and for the LiveData.
        val actionTmp = if(Constants.mHmxAutoSotpInCrawlerMove){ cable_Wire_Stop} else{action}
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.setWireAction(actionTmp)
            }
            102 ->{
                mGatorCable?.setWireAction(actionTmp)
            }
        }
        wireActionLiveData.value.let {
            if(it == null || it != actionTmp){
                wireActionLiveData.postValue(actionTmp)
            }
        }
    }

    val curWireTakeSpeed: Int
        get() = mWireTakeSpeed

    fun resetWireSpeed() {
        setWireSpeed(mWireTakeSpeed)
    }

    /**
     * Does nothing unless the crawler helper reports cable auto-take. The stored value is what
     * getCableWireAutoTakeSpeed returns.
     */
    fun setWireSpeedAuto(speed: Int) {
        if (!AllCrawlerControlHelper.getInstance().isCableAutoTake) {
            return
        }
        mWireSpeedAuto = speed
        wireSpeedAutoLiveData.value.let{
            if(it== null || it!= speed){
                wireSpeedAutoLiveData.postValue(speed)
            }
        }
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.setWireSpeed(speed)
            }
            102 ->{
                // Scales to the Gator speed unit. For example, speed 1500 with args 2 gives 1500 /
                // 3000 × 100 × 2 = 100. Protocol 101 gets the speed unscaled.
                val rmp = (speed / 3000.0f * 100 * CableUtil.getGatorCableSpeedArgs()).toInt()
                mGatorCable?.setWireSpeed(rmp)
            }
        }
    }
    /**
     * Unlike most setters, this sends to both helpers whatever the protocol, using different
     * scales: speed 10 with args 2 sends 300 to T1 and 20 to Gator. The screen receives args ×
     * speed only when the LiveData value changes.
     */
    override fun setWireSpeed(speed: Int) {
        Log.d(TAG, "setWireSpeedXX: $speed")
        mWireTakeSpeed = speed
        wireTakeSpeedLiveData.value.let {
            if(it == null || it != speed){
                wireTakeSpeedLiveData.postValue(speed)
                Drc300CableScreenControlHelper.getInstance().sendCableSpeed(CableUtil.getGatorCableSpeedArgs() * speed)
            }
        }
        mL2Cable?.setWireSpeed(speed * 30)
        mGatorCable?.setWireSpeed(speed * CableUtil.getGatorCableSpeedArgs())
    }
    override fun setClearDisNum() {
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.setClearDisNum()
            }
            102 ->{
                mGatorCable?.setClearDisNum()
            }
        }
    }
    override fun setClearDisNumInAndroid() {
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.setClearDisNumInAndroid()
            }
            102 ->{
                mGatorCable?.setClearDisNumInAndroid()
            }
            // In two-device mode, the Android-side distance clear goes to TwoControlHelper.setJiMi
            // instead of a cable helper.
            1001 ->{
                TwoControlHelper.getInstance().setJiMi()
            }
        }
    }
    override fun updateDevCode() {
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.updateDevCode()
            }
            102 ->{
                mGatorCable?.updateDevCode()
            }
        }
    }
    fun clearFirmwareUpgradeTrigger() {
        when (mCableProtocolNum) {
            101 -> {
                mL2Cable?.clearFirmwareUpgradeTrigger()
            }
            102 -> {
                mGatorCable?.clearFirmwareUpgradeTrigger()
            }
        }
    }
    override fun forceGetAuthor(get: Boolean){
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.forceGetAuthor(get)
            }
            102 ->{
                mGatorCable?.forceGetAuthor(get)
            }
        }
    }
    /**
     * Returns the last speed accepted by setWireSpeedAuto, or 0 after prepareForNetworkReconnect.
     */
    override fun getCableWireAutoTakeSpeed(): Int {
        return mWireSpeedAuto
    }

    val crawlerCurAction: Int
        get() = mCrawlerActionCur

    /**
     * The forced action_Stop is stored, so crawlerCurAction reports what was actually sent, not
     * what was asked for.
     */
    override fun setCrawlMoveAction(action: Int) {
        mCrawlerActionCur = if(Constants.mHmxAutoSotpInCrawlerMove){ action_Stop} else{action}
        crawlerActionLiveData.value.let{
            if(it== null || it != mCrawlerActionCur){
                crawlerActionLiveData.postValue(mCrawlerActionCur)
            }
        }
        when(mCableProtocolNum){
            101 -> {
                mL2Cable?.setCrawlMoveAction(mCrawlerActionCur)
            }
            102 ->{
                mGatorCable?.setCrawlMoveAction(mCrawlerActionCur)
            }
        }
    }

    /**
     * Gator-only; a no-op under 101, 1001 or before selection.
     */
    fun setCrawlerSpeedLevel(speedLevel: Int) {
        if (this.mCableProtocolNum != 102) {
            return
        }
        mGatorCable?.setCrawlerSpeedLevel(speedLevel)
    }

    /**
     * When Gator is active, the auto-take state also goes to the DRC300 screen.
     */
    fun setAutoWireTakeSwitch(isopen: Boolean) {
        if (this.mCableProtocolNum != 102) {
            return
        }
        mGatorCable?.setAutoWireTakeSwitch(isopen)
        Drc300CableScreenControlHelper.getInstance().autoCableControl(isopen)
    }

    /**
     * Only the Gator helper receives the value. The LiveData and screen torque update happen in
     * any mode, but only when the value differs from the current LiveData value.
     */
    fun setCableLijuCur(lijuNum: Int) {
        if (this.mCableProtocolNum == 102) {
            mGatorCable?.setCableLijuCur(lijuNum)
        }
        cableTorqueLiveData.value.let {
            if(it==null || it!=lijuNum) {
                cableTorqueLiveData.postValue(lijuNum)
                Drc300CableScreenControlHelper.getInstance().sendCableTorque(lijuNum)
            }
        }
    }

    /**
     * Gator-only; forwards the diameter unchanged.
     */
    fun setCrawlerWheelSize(diameter: Int) {
        if (this.mCableProtocolNum != 102) {
            return
        }
        mGatorCable?.setCrawlerWheelDiameter(diameter)
    }

    /**
     * Gator-only power command; ignored in every other protocol state.
     */
    fun closeSystemPower(isClose: Boolean){
        if (this.mCableProtocolNum != 102) {
            return
        }
        mGatorCable?.closeSystemPower(isClose)
    }

    /**
     * Gator-only, like closeSystemPower, but for the drum driver.
     */
    fun closeDrumDriverPower(isClose: Boolean){
        if (this.mCableProtocolNum != 102) {
            return
        }
        mGatorCable?.closeDrumDriverPower(isClose)
    }

}
