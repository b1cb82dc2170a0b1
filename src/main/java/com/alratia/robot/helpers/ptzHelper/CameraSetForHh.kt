/*
 * Reads and writes a network camera's image, exposure, white-balance and fog settings over HTTP,
 * through a single shared instance of this CameraSetHelperImpl. getCameraInfo runs on the caller's
 * thread and parses the XML-like replies with getIntValueFromXml. Most setters hand their request
 * to BaseApplication.MAIN_EXECUTOR, so callers return before the camera answers. Form settings are
 * POSTed to one CameraSet URL, with a "flag" field choosing the group, and exposure settings go as
 * GET query strings; every request carries the shared header map. Failed requests are printed and
 * dropped, so the setters report no result.
 */
package com.alratia.robot.helpers.ptzHelper

import com.alratia.robot.ConstantEnum.DevArgConstant
import android.text.TextUtils
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.AppEngin
import com.alratia.robot.helpers.HttpHelper
import com.alratia.robot.model.CameraSetInfo
import com.alratia.robot.utils.SharePreferenceUtils
import java.io.IOException
import okhttp3.Credentials

/**
 * The constructor is private; callers use instance, so they all share one header map and one
 * helper.
 */
class CameraSetForHh private constructor() : CameraSetHelperImpl {
    private val httpHelper: HttpHelper = HttpHelper.getInstance()

    /**
     * Filled once in init and only read after that, so executor tasks running at the same time
     * never write to it.
     */
    private val mHeaderMap: MutableMap<String, String> = HashMap()

    private val url_httpCameraSet = "http://" + DevArgConstant.host("203.0.113.65") + "/form/CameraSet"

    init {
        // A basic authorization header that goes with every request this class makes.
        mHeaderMap["Authorization"] = Credentials.basic("admin", "PASSWORD_PLACEHOLDER")
    }

    //快门值选择数组
    private val shutterArr = intArrayOf(25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 300, 400, 500, 750, 800, 1000, 2000, 4000, 8000)

    //AGC值选择数组
    private val agcArr = intArrayOf(1, 2, 4, 8, 16, 32, 64)


    /**
     * Fetches three groups one after another with blocking calls, so it must run on a thread that
     * may block on network I/O. It returns null when any reply is empty or an IOException occurs.
     * A field whose tag is absent or cannot be parsed becomes -1 instead of failing the whole
     * read.
     */
    override fun getCameraInfo(): CameraSetInfo? {
        val cameraSetInf = CameraSetInfo()
        var exposureInfo: String? = ""
        var basciInfo: String? = ""
        var basciInfoHh: String? = ""
        try {
            exposureInfo = this.httpHelper.Get(
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_get?Channel=1&Group=ExposureInfo",
                mHeaderMap
            )
            basciInfo = this.httpHelper.Get(
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_get?Channel=1&Group=BasicInfo",
                mHeaderMap
            )
            basciInfoHh = this.httpHelper.Get(
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi/image_get?Channel=1&Group=ImageInfo",
                mHeaderMap
            )

            // A partial result is never returned, because all three replies are required.
            if (TextUtils.isEmpty(exposureInfo) || TextUtils.isEmpty(basciInfo) || TextUtils.isEmpty(basciInfoHh)) {
                return null
            }
            cameraSetInf.brightness = getIntValueFromXml(basciInfoHh!!, "<Brightness><int>", "</int></Brightness>")
            cameraSetInf.contrast = getIntValueFromXml(basciInfoHh, "<Contrast><int>", "</int></Contrast>")
            cameraSetInf.sharpness = getIntValueFromXml(basciInfoHh, "<Sharpness><int>", "</int></Sharpness>")
            cameraSetInf.denoise3D = getIntValueFromXml(basciInfoHh, "<Denoise><int>", "</int></Denoise>")
            cameraSetInf.saturation = getIntValueFromXml(basciInfoHh, "<Saturation><int>", "</int></Saturation>")
            // 背光补偿
            cameraSetInf.setbLightCompensation(getIntValueFromXml(exposureInfo!!, "<BLCSwitch><int>", "</int></BLCSwitch>"))

            /**
             * 透雾 查询
             */
            val afgSwitch = getIntValueFromXml(basciInfo!!, "<AFGSwitch><int>", "</int></AFGSwitch>")
            // The switch value read from the camera is stored first. When it is 1, it is replaced
            // below by the level saved in preferences, so a fog-enabled camera with saved position
            // 3 reports 100 instead of 1.
            cameraSetInf.setThrougFog(afgSwitch)
            // 读取sp中的透雾等级
            val fogNum = getThroughFogLevel(SharePreferenceUtils.getThroughFog())
            if (afgSwitch == 1) {
                cameraSetInf.setThrougFog(fogNum)
            }
            /**
             * 固定透雾值
             */
            val paramMap = HashMap<String, String>()
            // This read also writes: the saved fog level is posted back to the camera on every
            // call, even when fog was read as off. With saved position 0, the post sends
            // AFGLevel=0.
            paramMap["AFGLevel"] = fogNum.toString()
            paramMap["flag"] = "20"
            this.httpHelper.post(url_httpCameraSet, paramMap, mHeaderMap)

            var whiteBalance = getIntValueFromXml(basciInfo, "<WBMode><int>", "</int></WBMode>")
            // Camera mode 1 is reported as 0, so callers see the two as one value;
            // setWhiteBalanceOnCurrentThread maps values in the other direction.
            if (whiteBalance == 1) {
                whiteBalance = 0
            }
            cameraSetInf.whiteBalance = whiteBalance
            cameraSetInf.exposureMode = getIntValueFromXml(exposureInfo, "<ExposureMode><int>", "</int></ExposureMode>")
            cameraSetInf.maxGain = getIntValueFromXml(exposureInfo, "<AGCMax><int>", "</int></AGCMax>")
            cameraSetInf.shutterSpeed = getIntValueFromXml(exposureInfo, "<ShutterMax><int>", "</int></ShutterMax>")

            return cameraSetInf
        } catch (e: IOException) {
            e.printStackTrace()
            // An IOException returns null, as in the empty-reply case.
            return null
        }

    }


    /**
     * Pushes the five image values saved in preferences in one POST with flag 4. The
     * underscore-suffixed fields and the hue fields are fixed at 128, the same form that
     * resetHhCamArgs sends.
     */
    override fun setCamImgSet() {
        runOnThreadPool {
            try {
                val paramMap = HashMap<String, String>()
                paramMap["flag"] = "4"
                paramMap["EdgeStrength_G"] = SharePreferenceUtils.getSharpness().toString()
                paramMap["ImgDenoise_G"] = SharePreferenceUtils.get3DDenoise().toString()
                paramMap["ImgContrast_G"] = SharePreferenceUtils.getPtzContrastNum().toString()
                paramMap["ImgBrightness_G"] = SharePreferenceUtils.getBrightness().toString()
                paramMap["ImgSaturation_G"] = SharePreferenceUtils.getSaturation().toString()
                paramMap["ImgBrightness_G_"] = 128.toString()
                paramMap["ImgContrast_G_"] = 128.toString()
                paramMap["ImgDenoise_G_"] = 128.toString()
                paramMap["EdgeStrength_G_"] = 128.toString()
                paramMap["ImgHue_G"] = 128.toString()
                paramMap["ImgHue_G_"] = 128.toString()
                paramMap["ImgSaturation_G_"] = 128.toString()
                httpHelper.post(url_httpCameraSet, paramMap, mHeaderMap)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置曝光模式
     *
     * @param mode
     */
    override fun setExposureMode(mode: Int) {
        // The mode goes into the query unchanged, while setExposureModel translates its indices
        // before sending.
        runOnThreadPool {
            executeGetQuietly("http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&ExposureMode=$mode")
        }
    }

    /**
     * 设置最大增益
     *
     * @param maxGain int
     */
    override fun setMaxGain(maxGain: Int) {
        runOnThreadPool {
            executeGetQuietly("http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&AGCMax=$maxGain")
        }
    }

    /**
     * 设置快门速度
     *
     * @param shutterSpeed
     */
    override fun setShutterSpeed(shutterSpeed: Int) {
        runOnThreadPool {
            executeGetQuietly("http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&ShutterMax=$shutterSpeed")
        }
    }

    /**
     * 白平衡设置
     */
    override fun setWhiteBalance(balance: Int, redOffset: Int, blueOffset: Int) {
        runOnThreadPool { setWhiteBalanceOnCurrentThread(balance, redOffset, blueOffset) }
    }

    /**
     * Runs the POST on the calling thread; setWhiteBalance wraps it in the executor. Caller values
     * 1, 2 and 3 become camera modes 4, 5 and 1, and any other value, such as 0, is sent as it is.
     * The red and blue gains go in their own fields, and WBBG, WBM and WBRG are sent as fixed
     * values.
     */
    internal fun setWhiteBalanceOnCurrentThread(balance: Int, redOffset: Int, blueOffset: Int) {
        var wbMode = balance
        when (balance) {
            1 -> wbMode = 4
            2 -> wbMode = 5
            3 -> wbMode = 1
        }
        try {
            val paramMap = HashMap<String, String>()
            paramMap["flag"] = "3"
            paramMap["WBBG"] = "26"
            paramMap["WBM"] = "0"
            paramMap["WBRG"] = "24"
            paramMap["WBMode_Select"] = wbMode.toString()
            paramMap["WhiteBalanceBlueGain"] = blueOffset.toString()
            paramMap["WhiteBalanceRedGain"] = redOffset.toString()
            httpHelper.post(url_httpCameraSet, paramMap, mHeaderMap)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 透雾 0 - 250
     */
    override fun setThrougFog(fognum: Int) {
        //当透雾为0的时候 关闭透雾
        runOnThreadPool {
            try {
                val paramMap = HashMap<String, String>()
                // The level is sent unchanged, with no range check; getThroughFogLevel produces
                // values from 0 to 250.
                paramMap["AFGLevel"] = fognum.toString()
                paramMap["flag"] = "20"
                httpHelper.post(url_httpCameraSet, paramMap, mHeaderMap)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置背光补偿
     *
     * @param value
     */
    override fun setbLightCompensation(value: Int) {
        runOnThreadPool {
            executeGetQuietly("http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&BLCSwitch=$value")
        }
    }

    /**
     * 复位出厂值
     */
    override fun resetCameraArgs() {
        // Returns at once, and every reset step runs in order inside one executor task.
        runOnThreadPool { resetHhCamArgs() }
    }

    /**
     * One catch covers every step, so the first failure skips the rest of the reset. The steps
     * are: image values, the BasicInfo GET, fog off, then two exposure GETs, first mode 2 and then
     * mode 0, each with AGCMax 32, ShutterMax 100 and BLCSwitch 0.
     */
    private fun resetHhCamArgs() {
        try {
            // 机芯型号 IPD-C34Y00、IPD-D53Y00 使用特殊对比度
            var contrast = 128
            val cno = AppEngin.DEV_INFO?.cno
            val isbIsCameraHk = BaseApplication.context().isbIsCameraHk()
            // Contrast is 180 only when isbIsCameraHk() returns 1 and the device's cno contains
            // one of the two model strings. A null DEV_INFO or cno keeps 128.
            if (isbIsCameraHk == 1 && cno != null) {
                if (cno.contains("IPD-C34Y00")|| cno.contains("IPD-D53Y00")) {
                    contrast = 180
                }
            }
            // 1.设置锐度，3D降噪，对比度为固定默认值
            val paramMap = HashMap<String, String>()
            // This uses the same flag 4 form as setCamImgSet, but with sharpness fixed at 150 and
            // denoise at 70.
            paramMap["flag"] = "4"
            paramMap["EdgeStrength_G"] = "150"
            paramMap["ImgDenoise_G"] = "70"
            paramMap["ImgContrast_G"] = contrast.toString()
            paramMap["EdgeStrength_G_"] = "128"
            paramMap["ImgBrightness_G"] = "128"
            paramMap["ImgBrightness_G_"] = "128"
            paramMap["ImgContrast_G_"] = "128"
            paramMap["ImgDenoise_G_"] = "128"
            paramMap["ImgHue_G"] = "128"
            paramMap["ImgHue_G_"] = "128"
            paramMap["ImgSaturation_G"] = "128"
            paramMap["ImgSaturation_G_"] = "128"
            httpHelper.post(url_httpCameraSet, paramMap, mHeaderMap)

            // 3.复位白平衡 auto
            this.httpHelper.Get(
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=BasicInfo",
                mHeaderMap
            )

            // 透雾 关闭
            val errMap = HashMap<String, String>()
            // AFGLevel 0 is the same value that getThroughFogLevel gives for position 0.
            errMap["AFGLevel"] = "0"
            errMap["flag"] = "20"
            httpHelper.post(url_httpCameraSet, errMap, mHeaderMap)

            // 5.自动曝光模式
            httpHelper.Get("http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&ExposureMode=2&AGCMax=32&ShutterMax=100&BLCSwitch=0", mHeaderMap)
            // 6.重启自动曝光
            httpHelper.Get("http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&ExposureMode=0&AGCMax=32&ShutterMax=100&BLCSwitch=0", mHeaderMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Queues the task on the shared executor; exceptions not caught inside the task are left to
     * that executor.
     */
    private fun runOnThreadPool(runnable: Runnable) {
        BaseApplication.MAIN_EXECUTOR.execute(runnable)
    }

    /**
     * Sends a GET with the shared headers and discards the reply; an IOException is printed, not
     * rethrown.
     */
    private fun executeGetQuietly(url: String) {
        try {
            httpHelper.Get(url, mHeaderMap)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the integer between the first startKey and the first endKey. For
     * "<AGCMax><int>32</int></AGCMax>" it yields 32. A missing start tag, empty text, non-numeric
     * text or a missing end tag (an indexOf of -1 makes substring throw) all give -1, so -1 is the
     * only failure signal.
     */
    private fun getIntValueFromXml(xmlResult: String, startKey: String, endKey: String): Int {
        if (TextUtils.isEmpty(xmlResult) || !xmlResult.contains(startKey)) {
            return -1
        }
        try {
            val result = xmlResult.substring(xmlResult.indexOf(startKey) + startKey.length, xmlResult.indexOf(endKey))
            return if (TextUtils.isEmpty(result)) -1 else Integer.parseInt(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }


    /**
     * 设置曝光模式
     *
     * @param mode
     * @param aperture
     */
    fun setExposureModel(mode: Int, aperture: Int, shutterSpeed: Int, gain: Int) {
        runOnThreadPool {
            var shutterSpeed = shutterSpeed
            var gain = gain
            var url = ""
            // With mode 0, only ExposureMode=0 is sent, and shutterSpeed and gain are ignored.
            if (mode != 0) {
                shutterSpeed = if (shutterSpeed >= 0) {
                    // shutterSpeed is an index into shutterArr, and an index outside 0..18 falls
                    // back to the first entry, 25; index 3 sends 100.
                    if (shutterSpeed < shutterArr.size) shutterArr[shutterSpeed] else shutterArr[0]
                } else {
                    shutterArr[0]
                }
                // Gain is divided by ten and used as an index into agcArr, and indices past the
                // end are clamped to the last entry. For example, 35 becomes index 3 and sends 8,
                // while 90 becomes 9 and sends 64. The same value goes to both AGCMax and
                // AGCManual.
                gain /= 10
                if (gain >= agcArr.size) {
                    gain = agcArr[agcArr.size - 1]
                } else {
                    gain = agcArr[gain]
                }
                url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&ExposureMode=$mode&AGCMax=$gain&ShutterMax=$shutterSpeed&AGCManual=$gain"
            } else {
                url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi/camera_set?Channel=1&Group=ExposureInfo&ExposureMode=0"
            }
            try {
                httpHelper.Get(url, mHeaderMap)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Maps a saved preference position to a fog level: positions 0 to 6 give 0, 10, 50, 100, 150,
     * 200 and 250, and any other position gives 0.
     */
    private fun getThroughFogLevel(spPos: Int): Int {
        return when (spPos) {
            0 -> 0
            1 -> 10
            2 -> 50
            3 -> 100
            4 -> 150
            5 -> 200
            6 -> 250
            else -> 0
        }
    }

    companion object {
        /**
         * Created on first access under a lock, so concurrent first calls all get the same object.
         */
        @JvmStatic
        val instance: CameraSetForHh by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CameraSetForHh() }
    }
}
