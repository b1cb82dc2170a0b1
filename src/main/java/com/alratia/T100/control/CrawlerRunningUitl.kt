/*
 * Turns a 0–255 joystick position into a crawler direction and passes crawler motion on to the
 * camera, cable and PTZ helpers. getCrawlerActionFromXy255 maps a stick position to an action and
 * a snapped position. setCrawlerActionAutoMoveXy then filters that stream: it drops repeated stops
 * and, after a turn or on alternate stops, replays the strongest Up/Down position it saw.
 * operteWhileCrawlerRunning sends each chosen action to the cable clutch, wire winding, speed
 * level and crawl state. The auto-move fields persist between calls, so one instance must see
 * every event in order, and setLastAutoXyZero clears the remembered peak.
 */
package com.alratia.T100.control

import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.control.wireAuto.T1CableWireAutoUtil
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.common.AppEngin
import com.alratia.robot.common.Constants
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.utils.SharePreferenceUtils
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.pow

class CrawlerRunningUitl {
    /**
     * Acts only when the preference is on, the camera is not type 8, and
     * Constants.mIsFocuseAutoModel is false; any movement turns auto focus change on and a stop
     * turns it off.
     */
    fun setCameraAutoFocusInCrawlerRunning(action:Int){
        if (SharePreferenceUtils.getIsAutoFocuseByCarMove()) {
            if(CameraInfoLiveData.getInstance().value != null
                && CameraInfoLiveData.getInstance().value!!.typeNum == 8){
                return
            }

            if (action != ControlArgs.action_Stop ){
                if(!Constants.mIsFocuseAutoModel){
                    AllCameraControl.getInstance().setFocuseAutoChange(true)
                }
            }else{
                if(!Constants.mIsFocuseAutoModel){
                    AllCameraControl.getInstance().setFocuseAutoChange(false)
                }
            }
        }
    }
    /**
     * Holds the previous action, so the PTZ reset fires only on the change into Up, not on every
     * repeated Up event.
     */
    private var mLastCrawlerActionForPtzAutoReset = ControlArgs.action_Stop
    fun operteWhileCrawlerRunning(ac:Int, speed:Int,  speedMax:Int, speedRate: Double){
        if (mLastCrawlerActionForPtzAutoReset != ControlArgs.action_Up && ac == ControlArgs.action_Up) {
            if (SharePreferenceUtils.getIsPtzAutoResetByCarMove()) {
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Reset)
            }
        }
        mLastCrawlerActionForPtzAutoReset = ac

        // Speed fraction scaled by speedRate: speed 60, speedMax 120 and speedRate 1.0 give 0.5
        // and speed level 50. Dividing by a Float avoids integer truncation.
        var rate = speed/speedMax.toFloat()*speedRate
        T1CableWireAutoUtil.setCrawlerSpeedLevel((rate*100).toInt())
        if(AllCrawlerControlHelper.getInstance().isCableAutoTake){
            T1CableWireAutoUtil.mCurCrawlerAction = ac
        }
        if(ac == ControlArgs.action_Up){
            GatorCableControlHelper.getInstance().cableCluthSwitch(ControlArgs.clutch_Li)
            AllCableControlHelper.getInstance().setCrawlMoveAction(ControlArgs.action_Up)
        }else if(ac == ControlArgs.action_Down) {
            // In cable auto-take mode, backing up engages clutch_He on devices in that mode and
            // starts winding when the coefficient is -1. It also hands the speed fraction to the
            // wire util.
            if(AllCrawlerControlHelper.getInstance().isCableAutoTake){
                if(AllCrawlerControlHelper.getInstance().isDeviceCableAutoTakeMode()){
                    GatorCableControlHelper.getInstance().cableCluthSwitch(ControlArgs.clutch_He)
                }
                val tt = T100CablelInfoLiveData.getInstance().value
                if (tt != null
                    && tt.wireTakeSpeedCoefficient == -1) {
                    AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Take)
                }
                T1CableWireAutoUtil.crawlerSpeedRate = rate.toFloat()
            }
            AllCableControlHelper.getInstance().setCrawlMoveAction(ControlArgs.action_Down)
        }else if(ac == ControlArgs.action_Left) {
            AllCableControlHelper.getInstance().setCrawlMoveAction(ControlArgs.action_Left)
        }else if(ac == ControlArgs.action_Right) {
            AllCableControlHelper.getInstance().setCrawlMoveAction(ControlArgs.action_Right)
        }else{
            // Stop and any unrecognised code halt winding, reset the tracked cable distance, and
            // restore the clutch position held in AppEngin.mCluthSwitchCur.
            if(AllCrawlerControlHelper.getInstance().isCableAutoTake){
                AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Stop)
                T1CableWireAutoUtil.mCurCableDistance = -1000f
            }
            GatorCableControlHelper.getInstance().cableCluthSwitch(AppEngin.mCluthSwitchCur)
            AllCableControlHelper.getInstance().setCrawlMoveAction(ControlArgs.action_Stop)
        }

        // Only protocol types 1 and 2 get the action written into the crawl state. Reposting the
        // same object still notifies observers.
        if (T100CrawlInfoLiveData.getInstance().getValue() != null
            && (T100CrawlInfoLiveData.getInstance().getValue()!!.protocolType == 1 ||
                    T100CrawlInfoLiveData.getInstance().getValue()!!.protocolType == 2)
        ) { //UI控制履带操作指令
            if (T100CrawlInfoLiveData.getInstance().getValue() != null) {
                 T100CrawlInfoLiveData.getInstance().getValue()!!.crawlerMoveAction = ac
            }
            T100CrawlInfoLiveData.getInstance().postValue(T100CrawlInfoLiveData.getInstance().getValue())
        }
    }

    /**
     * Peak Up/Down stick position (rate and x/y), remembered by setCrawlerActionAutoMoveXy and
     * replayed on later stops.
     */
    private var mLastCrawlerRate = 0.0
    private var mLasX = 0
    private var mLasY = 0
    private var mLastAction = 0
    fun getCrawlerActionFromXy255(posx0:Int,posy0:Int):Array<String>{

        var x = posx0
        var y = posy0

        var action = ControlArgs.action_Stop

        // Normalises to about -1..1 around centre 128. atan2 takes x first, so after the -90 shift
        // x=128,y=255 lands at 270 (Up), x=255,y=128 at 0 (Right), x=128,y=0 at 90 (Down) and
        // x=0,y=128 at 180 (Left).
        val xx = ((x - 128) / 128.0f).toDouble()
        val yy = ((y - 128) / 128.0f).toDouble()
        var angle = (atan2(xx, yy)*180 / PI).toInt() - 90

        // Stick deflection. Below 0.05, about 6 units from centre, the stick counts as stopped;
        // corners reach about 1.41, so snapped coordinates can pass 255.
        var rate = Math.sqrt(xx.pow(2) + yy.pow(2))
        var isAutoTurn = 0

        if(rate>=0.05) {
            while (angle >= 360) {
                angle -= 360
            }
            while (angle < 0) {
                angle += 360
            }

            // angle sectors map to actions; angles between the sectors turn automatically
            if(angle<=(45  - Constants.CrawlerControlAngleOffset) || angle >= (315 + Constants.CrawlerControlAngleOffset)){
                action = ControlArgs.action_Right
                // Snaps to the axis with the same deflection, so rate 0.5 gives x=192, y=128.
                x = 128+(128*rate).toInt()
                y = 128
            }else if(angle<=(225 -Constants.CrawlerControlAngleOffset) && angle > (135 + Constants.CrawlerControlAngleOffset)) {
                action = ControlArgs.action_Left
                x = 128-(128*rate).toInt()
                y = 128
            }else if (angle < (315 - Constants.CrawlerControlAngleOffset) && angle > (225 + Constants.CrawlerControlAngleOffset)) {
                action = ControlArgs.action_Up
                x = 128
                y = 128+(128*rate).toInt()
            } else if(angle>(45 +Constants.CrawlerControlAngleOffset) && angle < (135 -Constants.CrawlerControlAngleOffset)) {
                action = ControlArgs.action_Down
                x = 128
                y = 128-(128*rate).toInt()
            }else{
                if(x>128){
                    action = ControlArgs.action_Right
                }else{
                    action = ControlArgs.action_Left
                }
                isAutoTurn = 1
            }
        }else{
            action = ControlArgs.action_Stop
            x = 128
            y = 128

        }

        // Clamps to 0..255, since corner deflections exceed the stick range.
        if( x < 0 ){
            x = 0
        }

        if( x > 255 ){
            x = 255
        }

        if( y < 0 ){
            y = 0
        }

        if( y > 255 ){
            y = 255
        }


         // Order is x, y, rate, angle, action, isAutoTurn, all as strings.
         return arrayOf<String>(""+x,""+y,""+rate,""+angle,""+action, ""+isAutoTurn)
    }

    /**
     * Last action passed in; two stops in a row return null, so each stop is handled once.
     */
    private var mlastxxxxStop = -1
    fun setCrawlerActionAutoMoveXy(posx0: Int, posy0: Int, action0: Int):Array<String>?{
        var x = posx0
        var y = posy0
        var action = action0
        if(action == ControlArgs.action_Stop && action == mlastxxxxStop){
            return null
        }
        mlastxxxxStop = action

        val xx = ((x - 128) / 128.0f).toDouble()
        val yy = ((y - 128) / 128.0f).toDouble()
        val rate = Math.sqrt(xx.pow(2) + yy.pow(2))
        // Only Up/Down update the peak, and only when this deflection beats it.
        if(action == ControlArgs.action_Up || action == ControlArgs.action_Down){
            mLastCrawlerAcitonOnAutoMove = action
            if(rate>mLastCrawlerRate) {
                mLastCrawlerRate = rate
                mLasX = x
                mLasY = y
            }
        }
        // Handles a stop that follows no output or an Up/Down. On even counts the stop is swapped
        // for the peak Up/Down unless crawlPoseOverState is set. The counter starts at -1, and -1
        // % 2 is -1 in Kotlin, so the very first stop passes through.
        if(mlastEndAacAction == -1 || mlastEndAacAction == ControlArgs.action_Up || mlastEndAacAction == ControlArgs.action_Down){
            if(action == ControlArgs.action_Stop) {
                android.util.Log.d("sdfsdfdsfsf", "setCrawlerActionAutoMoveXy:" + action + "," + mLastAction + ", "+ mCrawlerAutoMoveStopNum)
                if(mCrawlerAutoMoveStopNum%2 == 0){
                    if(T100CrawlInfoLiveData.getInstance().value == null || !T100CrawlInfoLiveData.getInstance().value!!.crawlPoseOverState) {
                        x = mLasX
                        y = mLasY
                        action = mLastCrawlerAcitonOnAutoMove
                        android.util.Log.d("sdfsdfdsfsf", "===========setCrawlerActionAutoMoveXy:"+ action+" "+x +","+y)
                    }
                }

                // Wraps to 0 at 100, which keeps the even/odd alternation.
                mCrawlerAutoMoveStopNum ++
                if(mCrawlerAutoMoveStopNum >= 100){
                    mCrawlerAutoMoveStopNum = 0
                }
            }
        }
        android.util.Log.d("sdfsdfdsfsf", "***********************end+++: " + x + "," + y + "," + action + "," + rate+ "," + mlastEndAacAction+ "," + mLasX + "," + mLasY + "," + mLastCrawlerAcitonOnAutoMove)
        if(action == ControlArgs.action_Stop) {
            // A stop after a straight move clears the peak, while a stop after a Left/Right turn
            // resumes the last Up/Down, if one was seen, at its peak instead.
            if((mlastEndAacAction != ControlArgs.action_Left && mlastEndAacAction != ControlArgs.action_Right)
                || mLastCrawlerAcitonOnAutoMove == -1) {
                mLastCrawlerRate = 0.0
                mLasX = 128
                mLasY = 128
            }else{
                x = mLasX
                y = mLasY
                action = mLastCrawlerAcitonOnAutoMove
            }
        }
        android.util.Log.d("sdfsdfdsfsf", "--------------: " + x + "," + y + "," + action)
        // Remembers the emitted action; on the next call it decides both the stop swap and the
        // turn resume.
        mlastEndAacAction = action
        return arrayOf<String>(""+x,""+y,""+action)
    }

    /**
     * Clears the peak to the centre and sets the stop counter to 0, so the next eligible stop is
     * replaced by the last Up/Down action at 128,128.
     */
    fun setLastAutoXyZero(){
        android.util.Log.d("sdfsdfdsfsf","---zero0000")
        mLasX = 128
        mLasY = 128
        mLastCrawlerRate = 0.0
        mCrawlerAutoMoveStopNum = 0
    }

    private var mCrawlerAutoMoveStopNum = -1
    private var mlastEndAacAction = -1
    private var mLastLeftOrRightAction = -1
    private var mLastCrawlerAcitonOnAutoMove = -1
}
