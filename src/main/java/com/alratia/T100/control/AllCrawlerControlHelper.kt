/*
 * Routes crawler commands to the protocol helper chosen by protocolType in T100CrawlInfoLiveData:
 * 1 goes to the T1 helper, 0 to L2 and 2 to Garnelio, and for sonde and PTZ light, 1001 goes to
 * TwoControlHelper. Speed settings go to all three helpers. One shared instance starts a thread
 * that polls every five seconds until a protocol is set, then releases the unused helpers and
 * posts the protocol to mConnectInitLivedata. Setters record what they sent in LiveData for
 * observers and post only when the value changes. Auto-move, XY joystick mode and the reconnect
 * methods share the last-action, rate and counter fields, and the reconnect path resets them.
 */
package com.alratia.T100.control

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alratia.Mqtt.MqttDeviceHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.helper.MyCrawlerControlImpl
import com.alratia.T100.control.protocolForGarnelioCrawler.GarnelioCrawlerContolHelper
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.control.protocolForL2Crawler.L2CrawlerControlHelper
import com.alratia.T100.control.protocolForT1Crawler.T1CrawlerContolHelper
import com.alratia.T100.control.twoControl.TwoControlHelper
import com.alratia.T100.control.wireAuto.T1CableWireAutoHelper
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.common.AppEngin
import com.alratia.robot.common.Constants
import com.alratia.robot.utils.AppUtils
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.SharePreferenceUtils

/**
 * Implements MyCrawlerControlImpl so callers can drive any crawler through one object. Use
 * getInstance rather than the public constructor, because every construction runs init and starts
 * its own detection thread.
 */
class AllCrawlerControlHelper : MyCrawlerControlImpl{
    private val TAG = "AllCrawlerControlHelper"

    /**
     * Becomes true after the first initSpeed call and is never cleared in this class, so later
     * initSpeed calls change nothing and return false.
     */
    var mIsInitSpeed = false
    /**
     * Each startProtocolDetection call takes the next number, and its thread runs only while this
     * field still equals that number. release and suspendNetworkConnections bump it to end a
     * running thread without interrupting it. It is volatile so the detection thread sees the
     * change.
     */
    @Volatile
    private var mProtocolDetectionGeneration = 0
    /**
     * These LiveData fields mirror the last state sent to the crawler for observers. Setters use
     * postValue, which applies later on the main thread, so reading value right after a post can
     * still return the old value.
     */
    val cableWireAutoTakeLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    val crawlerAutoMoveLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Holds five power values, one per light slot, indexed by the Key constants below; the light
     * setters keep it equal to mLightCurNumArr.
     */
    val lightStateLiveData: MutableLiveData<IntArray> = MutableLiveData(intArrayOf(0, 0, 0, 0, 0))
    val clutchStateLiveData: MutableLiveData<Int> = MutableLiveData(ControlArgs.clutch_He)
    /**
     * Holds the current speed and the maximum speed, as passed to setCrawlSpeed.
     */
    val crawlSpeedLiveData: MutableLiveData<Pair<Int, Int>> = MutableLiveData(Pair(0, 20))
    val curCrawlerActionLiveData: MutableLiveData<Int> = MutableLiveData(ControlArgs.action_Stop)
    val ptzActionLiveData: MutableLiveData<Int> = MutableLiveData(ControlArgs.PTZ_Stop)
    val ptzLaserLiveData: MutableLiveData<Int> = MutableLiveData(ControlArgs.dev_Close)
    val sondeStateLiveData: MutableLiveData<Int> = MutableLiveData(ControlArgs.sondsClose)

    /**
     * Receives the protocol type when the detection thread stops on a known protocol.
     */
    val mConnectInitLivedata: MutableLiveData<Int> = MutableLiveData()

    companion object {

        // 使用 @Volatile 关键字来确保多线程环境下的可见性
        @Volatile
        private var instance: AllCrawlerControlHelper? = null
        // 提供一个全局访问点来获取唯一实例
        fun getInstance(): AllCrawlerControlHelper {
            // 检查实例是否已经初始化，如果没有，则初始化
            return instance ?: synchronized(this) {
                instance ?: createInstance().also { instance = it }
            }
        }

        private fun createInstance(): AllCrawlerControlHelper {
            return AllCrawlerControlHelper()
        }
    }

    /**
     * Holds the current power of each light. Each setter writes one slot and then posts a copy, so
     * observers never hold this mutable array.
     */
    private var mLightCurNumArr = intArrayOf(0, 0, 0, 0, 0)
    private val KeyLightNear = 0       //近光灯
    private val KeyLightFar = 1        //远光灯
    private val KeyLightBack = 2
    private val KeyLightFlood = 3     //泛光灯
    private val KeyLightPlus = 4


    /**
     * Only release sets this flag. Once it is true, the detection loop ends, and any later
     * detection thread exits on its first check, because nothing in this class clears it.
     */
    private var mIsStop = false
    private var mCurCrawlerAction = ControlArgs.action_Stop
    private var mCrawlSpeed = 0
    private var mCrawlSpeedMax = 20
    /**
     * Turns joystick positions into axis values and a key action and applies auto-move to them. It
     * also receives each action for camera autofocus and running-time handling.
     */
    private var mCrawlerRunningUitl : CrawlerRunningUitl? = CrawlerRunningUitl()

    /**
     * All three protocol helpers are created up front and detection later releases the two that do
     * not match. The speed setters and the reconnect methods still call all three through these
     * references.
     */
    private  var t1Crawler = T1CrawlerContolHelper.getInstance()
    private  var l2Crawler = L2CrawlerControlHelper.getInstance()
    private  var garnelioCrawler = GarnelioCrawlerContolHelper.getInstance()
    /**
     * Counts the stop commands received while auto-move is on. Its parity decides whether a stop
     * is replaced by continued motion, and it wraps to 0 at 100. setCrawlAction and turning
     * auto-move off reset it.
     */
    private var mCrawlerAutoMoveStopNum  = 0
    /**
     * Worker for local cable take-up. Each enable sets mIsStop on the previous worker before
     * starting a new one.
     */
    private var mAutoWireTakeHelper : T1CableWireAutoHelper? = null

    /**
     * Returns the same value as getCurCrawlerAction. The setter only changes the recorded action
     * and sends nothing to the crawler.
     */
    fun getMCurCrawlerAction(): Int{
        return mCurCrawlerAction
    }
    fun setMCurCrawlerAction( curaction  :Int){
        mCurCrawlerAction = curaction
    }
    /**
     * 初始化速度, 针对还没有选择协议的情况下， 确保在选择前对速度有概念
     */
    fun initSpeed(crawlerSpeed: Int, crawlerSpeedMax: Int, ptzSpeed: Int): Boolean {
        if (mIsInitSpeed) {
            return false
        }

        // setCrawlSpeed and setPtzSpeed write to all three helpers, so the speed is already in
        // place whichever protocol detection later picks.
        setCrawlSpeed(crawlerSpeed, crawlerSpeedMax)
        setPtzSpeed(ptzSpeed)

        mIsInitSpeed = true
        return true
    }

    /**
     * Last non-close sonde value sent; setSondeSwitch resends it when opening. The init block
     * changes the 0 set here to -1, so opening before any sonde value has been set sends -1.
     */
    var mLastSonde = 0

    /**
     * Kotlin runs property initialisers and init blocks in source order, so this block runs after
     * the fields above. The detection thread it starts reads the helpers and mConnectInitLivedata,
     * which are all declared above it.
     */
    init {
        startProtocolDetection()

        mLastSonde = -1
    }

    /**
     * Stops detection permanently. Bumping the generation ends the current loop at its next check,
     * and mIsStop blocks any later loop.
     */
    fun release() {
        mIsStop = true
        mProtocolDetectionGeneration++
    }

    /**
     * Brings the controller to an idle state before the network reconnects. It clears connection
     * callbacks and the online flag, drops pending firmware triggers, posts false for auto-move
     * and auto take-up, and sends stop and no-PTZ-action to every helper. It is synchronized with
     * the other connection methods so their steps do not interleave.
     */
    @Synchronized
    fun prepareForNetworkReconnect() {
        // In two-device mode, detection sets protocol 1001 and releases all three helpers, so only
        // the stop and reset steps below run.
        if (!Constants.mIsTwoDev) {
            t1Crawler?.invalidateConnectionCallbacks()
            l2Crawler?.invalidateConnectionCallbacks()
            garnelioCrawler?.invalidateConnectionCallbacks()
            // protocolType is kept, so commands issued during the reconnect still go to the same
            // helper.
            invalidateCrawlerIdentity(false)
        }
        t1Crawler?.clearFirmwareUpgradeTrigger()
        garnelioCrawler?.clearFirmwareUpgradeTrigger()
        crawlerAutoMoveLiveData.postValue(false)
        cableWireAutoTakeLiveData.postValue(false)
        curCrawlerActionLiveData.postValue(ControlArgs.action_Stop)
        ptzActionLiveData.postValue(ControlArgs.ptz_NoAction)
        mCurCrawlerAction = ControlArgs.action_Stop
        mCrawlerAutoMoveStopNum = 0
        mLastCrawlerRate = 0.0
        mLastCrawlerActionWithAutoMove = ControlArgs.action_Stop
        // 128,128 is the centre of the 0 to 255 joystick range, which setCrawlAction also sends
        // for a stop in XY mode. It goes out before the discrete stop so that XY-driven motion
        // ends too.
        if (mUseCrawlerXyModel) {
            t1Crawler?.setCrawlActionInXy(128, 128)
            l2Crawler?.setCrawlActionInXy(128, 128)
            garnelioCrawler?.setCrawlActionInXy(128, 128)
        }
        // Stop is sent to all three helpers, not only the current protocol's helper, so it reaches
        // the crawler whichever helper is in use.
        t1Crawler?.setCrawlAction(ControlArgs.action_Stop)
        l2Crawler?.setCrawlAction(ControlArgs.action_Stop)
        garnelioCrawler?.setCrawlAction(ControlArgs.action_Stop)
        t1Crawler?.setPtzAction(ControlArgs.ptz_NoAction)
        l2Crawler?.setPtzAction(ControlArgs.ptz_NoAction)
        garnelioCrawler?.setPtzAction(ControlArgs.ptz_NoAction)
    }

    /**
     * Halts detection by bumping the generation and suspends all three helper connections;
     * restartNetworkConnections is the counterpart. In two-device mode it does nothing.
     */
    @Synchronized
    fun suspendNetworkConnections() {
        if (Constants.mIsTwoDev) {
            return
        }
        mProtocolDetectionGeneration++
        t1Crawler?.suspendConnection()
        l2Crawler?.suspendConnection()
        garnelioCrawler?.suspendConnection()
    }

    @Synchronized
    fun restartNetworkConnections() {
        if (Constants.mIsTwoDev) {
            return
        }
        // Clearing protocolType to -1 makes the new detection thread wait until a restarted
        // connection reports the protocol again, instead of matching the old value at once.
        invalidateCrawlerIdentity(true)

        t1Crawler?.restartT1Connection()
        l2Crawler?.restartL2Connection()
        garnelioCrawler?.restartGarnelioConnection()
        startProtocolDetection()
    }

    /**
     * Edits the object held by T100CrawlInfoLiveData in place and posts that same object back so
     * observers are told. If the LiveData holds null, nothing is changed and null is posted.
     */
    private fun invalidateCrawlerIdentity(clearProtocol: Boolean) {
        val info = T100CrawlInfoLiveData.getInstance().value
        info?.crawlStateOnline = false
        info?.crawlInfo?.deviceKind = -1
        info?.garnelioBaseInfo?.devUid = null
        info?.garnelioBaseInfo?.calibrationUid = null
        if (clearProtocol) {
            info?.protocolType = -1
        }
        T100CrawlInfoLiveData.getInstance().postValue(info)
    }

    /**
     * Starts a new detection thread tagged with the next generation. Any older thread sees the
     * mismatch and exits at its next check, so only one thread keeps polling.
     */
    @Synchronized
    private fun startProtocolDetection() {
        val generation = ++mProtocolDetectionGeneration
        Thread {
            while (!mIsStop && generation == mProtocolDetectionGeneration) {
            // The protocols are checked in order: 0 keeps the L2 helper, 1 keeps T1 and 2 keeps
            // Garnelio, and each releases the other two, posts the protocol and ends the thread.
            // For example, once a connection sets protocolType to 2, the next pass releases T1 and
            // L2 and posts 2.
            if (T100CrawlInfoLiveData.getInstance().value != null && T100CrawlInfoLiveData.getInstance().value!!.protocolType == 0
            ) {
                t1Crawler?.release()
                garnelioCrawler?.release()
                mConnectInitLivedata.postValue(  T100CrawlInfoLiveData.getInstance().value?.protocolType ?: 0 )
                break
            }

            if (T100CrawlInfoLiveData.getInstance().value != null && T100CrawlInfoLiveData.getInstance().value!!.protocolType == 1
            ) {
                l2Crawler?.release()
                garnelioCrawler?.release()
                mConnectInitLivedata.postValue(  T100CrawlInfoLiveData.getInstance().value?.protocolType ?: 0 )
                break
            }

            if (T100CrawlInfoLiveData.getInstance().value != null && T100CrawlInfoLiveData.getInstance().value!!.protocolType == 2
            ) {
                t1Crawler?.release()
                l2Crawler?.release()
                mConnectInitLivedata.postValue(  T100CrawlInfoLiveData.getInstance().value?.protocolType ?: 0 )
                break
            }

                // This branch is reached only when none of 0, 1 or 2 is set. In two-device mode it
                // marks the protocol as 1001 and releases all three helpers. If the info value is
                // null, the assignment is skipped and 0 is posted.
                if (Constants.mIsTwoDev) {
                T100CrawlInfoLiveData.getInstance().value?.protocolType = 1001
                t1Crawler?.release()
                l2Crawler?.release()
                garnelioCrawler?.release()
                mConnectInitLivedata.postValue(  T100CrawlInfoLiveData.getInstance().value?.protocolType ?: 0 )
                break
            }

            // Polls every five seconds. An interrupt sets the thread's interrupt flag again and
            // ends detection without posting anything.
            try {
                Thread.sleep(5000)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                return@Thread
            }
            }
        }.also { it.name = "CrawlerProtocolDetection" }.start()
    }


    /**
     * Returns the live internal array, not a copy, so a caller that writes to it changes what the
     * light setters compare against.
     */
    fun getCurLightState(): IntArray {
        return mLightCurNumArr
    }
    /**
     * Every switch, in either direction, begins with a stop, and the flag is posted only when it
     * differs. Turning auto-move off sends a second stop and resets the stop counter.
     */
    fun  setCrawlerAutoMove(autoMove : Boolean){

        setCrawlAction(ControlArgs.action_Stop)
        if (crawlerAutoMoveLiveData.getValue() != autoMove){
            crawlerAutoMoveLiveData.postValue(autoMove)
        }

        Log.e(TAG, "setCrawlerAutoMove: $autoMove", )
        if (!autoMove){
            setCrawlAction(ControlArgs.action_Stop )
            mCrawlerAutoMoveStopNum = 0
        }
    }
    /**
     * Reads the LiveData value, which lags behind any pending postValue, and treats an unset value
     * as false.
     */
    val isCrawlerAutoMove: Boolean
        get() = crawlerAutoMoveLiveData.value ?: false
    var isCableAutoTake: Boolean
        get() = cableWireAutoTakeLiveData.value ?: false
        set(autoTake) = changeCableAutoTake(autoTake)
    /**
     * Returns true only when auto take-up is supported, the Liju model preference is on and the
     * current cable info reports hasLijuModel. Null cable info gives false.
     */
    fun isDeviceCableAutoTakeMode() : Boolean{
        if (AppUtils.isSupportAutoWireTake() && SharePreferenceUtils.getIsAtuoWireTakeUseLijuModel()){
            val cableinfo = GatorCablelInfoLiveData.getInstance().value
            if (cableinfo != null && cableinfo.hasLijuModel ){
                return true

            }
        }
        return false
    }
    /**
     * Chooses one of two take-up paths. When the device has the Liju model, the switch and limit
     * go to the cable hardware; otherwise a local T1CableWireAutoHelper worker drives take-up.
     * Disabling stops the crawler first, and the flag is posted at the end only when it changes.
     */
    private fun changeCableAutoTake(autoTake : Boolean ){

        Log.d(TAG, "setCableAutoTake: $autoTake")

        if (!autoTake){
            setCrawlAction(ControlArgs.action_Stop)
        }

        if (AppUtils.isSupportAutoWireTake()){

            if (isDeviceCableAutoTakeMode()){
                GatorCableControlHelper.getInstance(). setMaxCurrentOfMotor(20 )

                val cableinfo = GatorCablelInfoLiveData.getInstance().value
                if (cableinfo != null && cableinfo.hasLijuModel ){
                    AllCableControlHelper.getInstance().setAutoWireTakeSwitch(autoTake)
                    GatorCableControlHelper.getInstance().setCableLijuCur(SharePreferenceUtils.getAutoWireTakeMaxLiju())
                }
            }else{
                // A new worker starts only when enabling while the protocol is not 0, and a null
                // protocol also passes this test. Any old worker is told to stop before the new
                // one starts.
                if (autoTake && !(T100CrawlInfoLiveData.getInstance().value?.protocolType==0 )){
                    mAutoWireTakeHelper?.mIsStop = true
                    mAutoWireTakeHelper =  T1CableWireAutoHelper()
                    mAutoWireTakeHelper?.start()
                }else{
                    mAutoWireTakeHelper?.mIsStop = true
                }
            }

        }else{
            mAutoWireTakeHelper?.mIsStop = true
        }


        if (cableWireAutoTakeLiveData.value != autoTake) {
            cableWireAutoTakeLiveData.postValue(autoTake)
        }
    }
    override fun getclutchState(): Int {
        var clutchSte = ControlArgs.clutch_He
        val mCurrentProtocol = T100CrawlInfoLiveData.getInstance().value?.protocolType
        // Protocol 1 maps to t1Crawler, 0 to l2Crawler and 2 to garnelioCrawler, the same mapping as
        // every dispatch below. An unknown protocol reports clutch_He.
        when (mCurrentProtocol) {
            1 -> {
                clutchSte = t1Crawler?.getclutchState() ?: ControlArgs.clutch_He
            }

            0 -> {
                clutchSte = l2Crawler?.getclutchState() ?: ControlArgs.clutch_He
            }
            2 ->{
                clutchSte = garnelioCrawler?.getclutchState() ?: ControlArgs.clutch_He
            }

            else -> {
            }
        }
        // The reading is also posted when it differs, so calling this getter refreshes
        // clutchStateLiveData.
        if (clutchStateLiveData.value == null || clutchStateLiveData.value != clutchSte) {
            clutchStateLiveData.postValue(clutchSte)
        }

        return clutchSte
    }

    /**
     * The requested action is posted as the new clutch state even when no protocol is known and
     * nothing is sent.
     */
    override fun setClutch(action: Int) {

        val mCurrentProtocol = T100CrawlInfoLiveData.getInstance().value?.protocolType
        when (mCurrentProtocol) {
            1 -> {
                t1Crawler?.setClutch(action)
            }

            0 -> {
                l2Crawler?.setClutch(action)
            }
            2 -> {
                garnelioCrawler?.setClutch(action)
            }

            else -> {
            }
        }

        if (clutchStateLiveData.value == null || clutchStateLiveData.value != action) {
            clutchStateLiveData.postValue(action)
        }
    }

    /**
     * Holds the distance rate of the last moving command. setCrawlActionWithDistanceRate reuses it
     * when a stop arrives and, while auto-move is on, keeps it as a floor.
     */
    private var mLastCrawlerRate = 0.0
    /**
     * Holds the last Up or Down direction seen during auto-move; a stop can be turned back into
     * this direction.
     */
    private var mLastCrawlerActionWithAutoMove = ControlArgs.action_Stop
    /**
     * Set by the first setCrawlActionInXy call and never cleared in this class. From then on,
     * stops also send the 128,128 centre, and auto-move continues with action_XY instead of a
     * remembered direction.
     */
    private var mUseCrawlerXyModel = false

    /**
     * Converts a 0 to 255 joystick position into axis values and a key action, lets auto-move
     * adjust them and scales them with scaleCrawlerJoystick before sending them to the current
     * helper. The key action is then published and passed on for autofocus and running handling at
     * rate 1.0. If the converter returns null, nothing is sent, but XY mode is already on.
     */
    override fun setCrawlActionInXy(posx: Int, posy: Int) {
        mUseCrawlerXyModel = true
        val xyAction = mCrawlerRunningUitl?.getCrawlerActionFromXy255(posx, posy) ?: return
        var resultX = xyAction[0].toInt()
        var resultY = xyAction[1].toInt()
        var parsedKeyAction = xyAction[4].toInt()
        if (crawlerAutoMoveLiveData.value == true) {
            val autoAction = mCrawlerRunningUitl
                ?.setCrawlerActionAutoMoveXy(resultX, resultY, parsedKeyAction)
                ?: return
            // Auto-move output is clamped to 0..255; for example, 300 becomes 255 and -5 becomes
            // 0.
            resultX = autoAction[0].toInt().coerceIn(0, 255)
            resultY = autoAction[1].toInt().coerceIn(0, 255)
            parsedKeyAction = autoAction[2].toInt()
        } else {
            mCrawlerRunningUitl?.setLastAutoXyZero()
        }

        val scaledXy = HmxAbroadSharepreferenceUtil.scaleCrawlerJoystick(resultX, resultY)
        val scaledX = scaledXy.first
        val scaledY = scaledXy.second
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setCrawlActionInXy(scaledX, scaledY)
            }
            0 -> {
                l2Crawler?.setCrawlActionInXy(scaledX, scaledY)
            }
            2 -> {
                garnelioCrawler?.setCrawlActionInXy(scaledX, scaledY)
            }
            else ->{}
        }

        if (curCrawlerActionLiveData.value == null || curCrawlerActionLiveData.value != parsedKeyAction) {
            curCrawlerActionLiveData.postValue(parsedKeyAction)
        }
        //处理相机自动对焦
        mCrawlerRunningUitl?.setCameraAutoFocusInCrawlerRunning(parsedKeyAction)
        //处理爬行器运行时的操作
        mCrawlerRunningUitl?.operteWhileCrawlerRunning(parsedKeyAction, mCrawlSpeed, mCrawlSpeedMax ,1.0)

    }

    /**
     * In XY mode, a stop first sends the centre position through setCrawlActionInXy, which also
     * publishes its own key action; the discrete stop follows. Every call resets the auto-move
     * stop counter, so a manual command restarts the stop alternation.
     */
    override fun setCrawlAction(action: Int) {
        if (mUseCrawlerXyModel && action == ControlArgs.action_Stop) {
            setCrawlActionInXy(128, 128)
        }
        mCrawlerAutoMoveStopNum = 0
        mCurCrawlerAction = action
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setCrawlAction(action)
            }
            0-> {
                l2Crawler?.setCrawlAction(action)
            }
            2 -> {
                garnelioCrawler?.setCrawlAction(action)
            }
            else ->{}
        }
        if (curCrawlerActionLiveData.value == null || curCrawlerActionLiveData.value != action) {
            curCrawlerActionLiveData.postValue(action)
        }

        //处理相机自动对焦
        mCrawlerRunningUitl?.setCameraAutoFocusInCrawlerRunning(action)
        //处理爬行器运行时的操作
        mCrawlerRunningUitl?.operteWhileCrawlerRunning(action, mCrawlSpeed, mCrawlSpeedMax ,1.0)
    }
    fun getCurCrawlerAction(): Int {
        return mCurCrawlerAction
    }

    /**
     * Starts at -1 so the first stop under auto-move is never treated as a repeat.
     */
    private var mLastCrawlerAcitonOnAutoMove = -1
    /**
     * Drives key-based movement with a distance rate. While auto-move is on, repeated stops are
     * ignored, the rate never falls below the last one, and every other new stop becomes continued
     * motion unless crawlPoseOverState is true. Example: auto-move is on, the last command was Up
     * at rate 0.6 and the counter is 0. A Stop arrives, takes rate 0.6, finds the count even and
     * is sent as Up at 0.6. The counter becomes 1, so the next fresh stop really stops.
     */
    override fun setCrawlActionWithDistanceRate(action0: Int, rate0: Double) {
        //自动行走处理
        var action = action0
        if (mUseCrawlerXyModel && action == ControlArgs.action_Stop) {
            setCrawlActionInXy(128, 128)
        }
        var rate = rate0
        // A stop carries the last rate instead of its own, so doCrawlerRunWithSpeedRate records
        // that same rate again.
        if (action == ControlArgs.action_Stop){
            rate = mLastCrawlerRate
        }
        if (crawlerAutoMoveLiveData.value == true){
            //自动行走状态下
            if (action == ControlArgs.action_Stop && action == mLastCrawlerAcitonOnAutoMove){
                //自动状态下且是重复的停止动作, 不处理，一直保持停的状态
                return
            }else{
                mLastCrawlerAcitonOnAutoMove = action
                if ( rate < mLastCrawlerRate){
                    rate = mLastCrawlerRate
                }
                if (action == ControlArgs.action_Stop){

                    // Only even counts (0, 2, 4 ...) replace the stop, and odd counts let it
                    // through. A true crawlPoseOverState blocks the replacement whatever the
                    // count.
                    if (mCrawlerAutoMoveStopNum % 2 == 0 ){
                        if (T100CrawlInfoLiveData.getInstance().value?.crawlPoseOverState != true){
                            action = if (mUseCrawlerXyModel) {
                                ControlArgs.action_XY
                            } else {
                                mLastCrawlerActionWithAutoMove
                            }
                        }

                    }
                    //自动行走下的停止计数
                    mCrawlerAutoMoveStopNum ++
                    if (mCrawlerAutoMoveStopNum >= 100){
                        // Resetting at 100 keeps the alternation intact, because the count checked
                        // after 99 is 0, which is even.
                        mCrawlerAutoMoveStopNum = 0
                    }

                }
                // This check uses the action after any replacement, so a resumed Up or Down
                // refreshes the remembered direction and rate.
                if (action == ControlArgs.action_Stop){
                    mLastCrawlerRate = 0.0
                    mLastCrawlerActionWithAutoMove = action
                }else{
                    mLastCrawlerRate = rate   ///更新距离
                    if (action == ControlArgs.action_Up || action == ControlArgs.action_Down){
                        mLastCrawlerActionWithAutoMove = action
                    }
                }
            }

        }else{
            // Outside auto-move the counter is held at 0, so the first stop after auto-move is
            // enabled is an even count.
            mCrawlerAutoMoveStopNum = 0
        }

        //处理相机自动对焦
        mCrawlerRunningUitl?.setCameraAutoFocusInCrawlerRunning(action)

        //发送命令的节点进行控制
        doCrawlerRunWithSpeedRate(action, rate)

        //处理爬行器运行时的操作
        mCrawlerRunningUitl?.operteWhileCrawlerRunning(action, mCrawlSpeed, mCrawlSpeedMax  ,1.0)
    }

    /**
     * Sends a discrete action with its rate to the current helper. action_XY returns at once,
     * leaving the XY command already sent as the active one and mCurCrawlerAction unchanged. For
     * every other action, including stop, the rate passed in becomes mLastCrawlerRate.
     */
    private  fun doCrawlerRunWithSpeedRate(action: Int, rate : Double ){
        if (action == ControlArgs.action_XY) return
        mCurCrawlerAction = action

        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setCrawlActionWithDistanceRate(action , rate)
            }

            0 -> {
                l2Crawler?.setCrawlActionWithDistanceRate(action, rate)
            }
            2 -> {
                garnelioCrawler?.setCrawlActionWithDistanceRate(action, rate)
            }
            else ->{}
        }
        mLastCrawlerRate = rate
        if (curCrawlerActionLiveData.value == null || curCrawlerActionLiveData.value != action) {
            curCrawlerActionLiveData.postValue(action)
        }


    }
    fun setSondeSwitch(isOpen: Boolean) {
        val cmd = if (isOpen) mLastSonde else ControlArgs.sondsClose;
        set512WirelessTransmitter(cmd)
    }

    /**
     * Values other than sondsClose are remembered for setSondeSwitch. Protocol 0 has no branch
     * here, so on L2 only the LiveData changes, and 1001 sends the value to
     * TwoControlHelper.setFrequency.
     */
    override fun set512WirelessTransmitter(action: Int) {
        if (action != ControlArgs.sondsClose){
            mLastSonde = action
        }

        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.set512WirelessTransmitter(action)
            }
            2 -> {
                garnelioCrawler?.set512WirelessTransmitter(action)
            }
            1001 ->{
                TwoControlHelper.getInstance().setFrequency(action)
            }
            else -> {}

        }
        Log.d(TAG, "set512WirelessTransmitter: 1111initDevControlAndListener  $action")

        if (sondeStateLiveData.value == null || sondeStateLiveData.value != action) {
            sondeStateLiveData.postValue(action)
        }
    }

    /**
     * Reports 0 for L2, for an unknown protocol and when the helper is null.
     */
    override fun get512WirelessTransmitter(): Int {
        var sondeStatus = 0
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                sondeStatus = t1Crawler?.get512WirelessTransmitter() ?: 0
            }
            0 -> {
            }
            2 -> {
                sondeStatus = garnelioCrawler?.get512WirelessTransmitter() ?: 0
            }
            else -> {}
        }
        return sondeStatus
    }

    /**
     * The speed is written to all three helpers whatever the protocol, so a helper chosen later
     * already has it, and the values are kept for operteWhileCrawlerRunning. Pair equality
     * compares both numbers, so a post happens only when the speed or the maximum changes.
     */
    override fun setCrawlSpeed(speed: Int, speedMax: Int) {
        t1Crawler?.setCrawlSpeed( speed,  speedMax)
        l2Crawler?.setCrawlSpeed( speed,  speedMax)
        garnelioCrawler?.setCrawlSpeed(speed, speedMax)
        mCrawlSpeedMax = speedMax
        mCrawlSpeed = speed
        if (crawlSpeedLiveData.value != Pair(speed, speedMax)){
            crawlSpeedLiveData.postValue(Pair(speed,speedMax))
        }

    }

    override fun setPtzAction(action: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setPtzAction(action)
            }
            0 -> {
                l2Crawler?.setPtzAction(action)
            }

            2 ->{
                garnelioCrawler?.setPtzAction(action)
            }
            else ->{}
        }
        if (ptzActionLiveData.value == null || ptzActionLiveData.value != action) {
            ptzActionLiveData.postValue(action)
        }
    }

    /**
     * The speed offset is clamped to 0..1 before sending; 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    override fun setPtzAction(action: Int, speedOffset: Float) {
        val safeSpeedOffset = speedOffset.coerceIn(0f, 1f)
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setPtzAction(action, safeSpeedOffset)
            }
            0 -> {
                l2Crawler?.setPtzAction(action, safeSpeedOffset)
            }

            2 ->{
                garnelioCrawler?.setPtzAction(action, safeSpeedOffset)
            }
            else ->{}
        }
        if (ptzActionLiveData.value == null || ptzActionLiveData.value != action) {
            ptzActionLiveData.postValue(action)
        }
    }

    /**
     * Like setCrawlSpeed, this goes to all three helpers regardless of protocol, and no LiveData
     * tracks it.
     */
    override fun setPtzSpeed(speed: Int) {
        t1Crawler?.setPtzSpeed(speed)
        l2Crawler?.setPtzSpeed(speed)
        garnelioCrawler?.setPtzSpeed(speed)
    }

    override fun setPtzPeHeaterSwitch(sw: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setPtzPeHeaterSwitch( sw )
            }

            0 -> {
                l2Crawler?.setPtzPeHeaterSwitch( sw )
            }
            2 ->{
                garnelioCrawler?.setPtzPeHeaterSwitch(sw)
            }
            else -> {}
        }
    }

    /**
     * The LiveData changes only on a new value, but the MQTT laser status is sent on every call,
     * as true only for dev_Open.
     */
    override fun setPtzLaserSwitch(sw: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setPtzLaserSwitch( sw )
            }

            0 -> {
                l2Crawler?.setPtzLaserSwitch( sw )
            }
            2 ->{
                garnelioCrawler?.setPtzLaserSwitch(sw)
            }
            else -> {}
        }

        if (ptzLaserLiveData.value != sw) {
            ptzLaserLiveData.postValue(sw)
        }
        //发布激光是否打开了到mqtt中
        MqttDeviceHelper.getInstance().sendCameraLaserStatus(sw == ControlArgs.dev_Open)

    }

    /**
     * 灯光设置
     * 云台灯 the keyLightNear is the key of the near light
     */
    override fun setPtzLight(power: Int) {
        // Among the light setters in this class, only this one handles protocol 1001, through
        // TwoControlHelper.
        mLightCurNumArr[KeyLightNear] = power
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setPtzLight(power)
            }

            0 -> {
                l2Crawler?.setPtzLight(power)
            }

            2 ->{
               garnelioCrawler?.setPtzLight(power)
            }

            1001 ->{
                TwoControlHelper.getInstance().setLight( power )
            }
            else -> {}
        }

        // A null LiveData value counts as different, and posting a copy keeps later writes to
        // mLightCurNumArr out of the posted value.
        if (!mLightCurNumArr.contentEquals(lightStateLiveData.value)) {
            lightStateLiveData.postValue(mLightCurNumArr.copyOf())
        }
    }

    override fun setFarLight(power: Int) {
        mLightCurNumArr[KeyLightFar] = power
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setFarLight(power)
            }

            0 -> {
                l2Crawler?.setFarLight(power)
            }

            2 ->{
                garnelioCrawler?.setFarLight(power)
            }
            else -> {}
        }

        if (!mLightCurNumArr.contentEquals(lightStateLiveData.value)) {
            lightStateLiveData.postValue(mLightCurNumArr.copyOf())
        }
    }

    override fun setbackLight(power: Int) {
        mLightCurNumArr[KeyLightBack] = power
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setbackLight(power)
            }

            0 -> {
                l2Crawler?.setbackLight(power)
            }
            2 ->{
                garnelioCrawler?.setbackLight(power)
            }
            else -> {}
        }

        if (!mLightCurNumArr.contentEquals(lightStateLiveData.value)) {
            lightStateLiveData.postValue(mLightCurNumArr.copyOf())
        }
    }

    override fun setliftPlusLight(power: Int) {
        mLightCurNumArr[KeyLightPlus] = power
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setliftPlusLight(power)
            }
            0 -> {
                l2Crawler?.setliftPlusLight(power)
            }

            2 ->{
                garnelioCrawler?.setliftPlusLight(power)
            }
            else ->{}
        }

        if (!mLightCurNumArr.contentEquals(lightStateLiveData.value)) {
            lightStateLiveData.postValue(mLightCurNumArr.copyOf())
        }
    }

    override fun setLiftCran(action: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setLiftCran(action)
            }
            0 -> {
                l2Crawler?.setLiftCran(action)
            }

            2 ->{
                garnelioCrawler?.setLiftCran(action)
            }
            else ->{}
        }
    }

    /**
     * Records the registration time in AppEngin before sending, even when no protocol is known and
     * nothing is sent.
     */
    override fun setRegistrationCode(code: String) {
        AppEngin.mLastRegisteTime = System.currentTimeMillis()////注册后开始时间
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setRegistrationCode(code)
            }
            0 -> {
                l2Crawler?.setRegistrationCode(code)
            }

            2 -> {
                garnelioCrawler?.setRegistrationCode(code)
            }
            else -> {}
        }
    }

    override fun forceGetAuthor(get: Boolean) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.forceGetAuthor(get)
            }
            0 -> {
                l2Crawler?.forceGetAuthor(get)
            }

            2 ->{
                garnelioCrawler?.forceGetAuthor(get)
            }
            else ->{}
        }
    }

    /**
     * This method has no L2 branch, so PTZ calibration goes only to T1 and Garnelio.
     */
    override fun setPtzCalibration(controlNum: Int, calibrationPos: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setPtzCalibration(controlNum, calibrationPos)
            }

            2 ->{
                garnelioCrawler?.setPtzCalibration(controlNum, calibrationPos)
            }
            else -> {}
        }
    }

    override fun setLiftCraneCalibration(controlNum: Int, calibrationPos: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setLiftCraneCalibration(controlNum, calibrationPos)
            }
            0 -> {
                l2Crawler?.setLiftCraneCalibration(controlNum, calibrationPos)
            }

            2 ->{
                garnelioCrawler?.setLiftCraneCalibration(controlNum, calibrationPos)
            }
            else ->{}
        }
    }

    override fun setPtzMoveToAngle(angleRoll: Int, anglePitch: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setPtzMoveToAngle(angleRoll, anglePitch)
            }
            0 -> {
                l2Crawler?.setPtzMoveToAngle(angleRoll, anglePitch)
            }

            2 ->{
                garnelioCrawler?.setPtzMoveToAngle(angleRoll, anglePitch)
            }
            else ->{}
        }
    }

    override fun setPtzMoveWithAngle(angleRoll: Int, anglePitch: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setPtzMoveWithAngle(angleRoll, anglePitch)
            }
            0 -> {
                l2Crawler?.setPtzMoveWithAngle(angleRoll, anglePitch)
            }

            2 ->{
                garnelioCrawler?.setPtzMoveWithAngle(angleRoll, anglePitch)
            }
            else ->{}
        }
    }

    override fun clearPlugAlarm(sw: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.clearPlugAlarm( sw )
            }
            0 -> {
                l2Crawler?.clearPlugAlarm( sw )
            }
            2 ->{
                garnelioCrawler?.clearPlugAlarm(sw)
            }
            else -> {}
        }
    }

    override fun updateDevCode(devObj: Int, cotrol: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.updateDevCode( devObj, cotrol )
            }

            0 -> {
                l2Crawler?.updateDevCode( devObj, cotrol )
            }

            2 -> {
                garnelioCrawler?.updateDevCode(devObj, cotrol)
            }
            else -> {}
        }
    }

    /**
     * Only T1 and Garnelio hold a firmware upgrade trigger; for L2 or any other protocol this does
     * nothing.
     */
    fun clearFirmwareUpgradeTrigger() {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            1 -> {
                t1Crawler?.clearFirmwareUpgradeTrigger()
            }
            2 -> {
               garnelioCrawler?.clearFirmwareUpgradeTrigger()
            }
            0 -> {
            }
        }
    }
    override fun setMotorControlElect(motorValue: Int) {
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                t1Crawler?.setMotorControlElect( motorValue )
            }

            0 -> {
                l2Crawler?.setMotorControlElect( motorValue )
            }
            2 -> {
                garnelioCrawler?.setMotorControlElect( motorValue )
            }
            else ->{}
        }
    }

    /**
     * Returns 0 for L2, an unknown protocol or a null helper. Garnelio exposes the state as a
     * property rather than a getter.
     */
    fun getLiftCalibrationState(): Int {
        var state = 0
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                state = t1Crawler?.getLiftCalibrationState() ?: 0
            }

            0 -> {

            }

            2 -> {
                state = garnelioCrawler?.liftCalibrationState ?: 0

            }
            else -> {}
        }
        return state
    }

    /**
     * Returns 0 in the same cases as getLiftCalibrationState.
     */
    fun getPtzCalibrationState(): Int {
        var state = 0
        when (T100CrawlInfoLiveData.getInstance().value?.protocolType) {
            null -> {}
            1 -> {
                state = t1Crawler?.getPtzCalibrationState() ?: 0
            }

            0 -> {

            }

            2 -> {
                state = garnelioCrawler?.ptzCalibrationState ?: 0

            }
            else -> {}
        }
        return state
    }

    /**
     * Garnelio only: does nothing unless protocolType is 2, including when the info is null.
     */
    fun setCrawlerRollAngleOffset(rollAngleOffset: Float, pitchAngleOffset: Float) {
        val currentProtocol = T100CrawlInfoLiveData.getInstance().value?.protocolType ?: return
        if (currentProtocol != 2) return
        garnelioCrawler?.setCrawlerRollAngleOffset(rollAngleOffset,pitchAngleOffset)
    }
    /**
     * Uses the same protocol 2 guard as setCrawlerRollAngleOffset.
     */
    fun setCotrolModel(){
        val currentProtocol = T100CrawlInfoLiveData.getInstance().value?.protocolType ?: return
        if (currentProtocol != 2) return
        garnelioCrawler?.setControlModel()
    }



}
