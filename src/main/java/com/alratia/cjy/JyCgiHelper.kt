/*
 * Drives a networked camera through HTTP CGI GET requests: lens moves and presets, on-screen text
 * canvases, the device clock, day/night switching and stream resolution. Each public call builds a
 * query URL for the host given by DevArgConstant.host and passes it, with the shared header map,
 * to HttpHelper.Get. sendGet then turns the text reply into success or failure by scanning it for
 * error words. One shared instance comes from getInstance, and only lens requests are serialized
 * by a lock. For video, resetVideoParams reads the stream settings with getVideoParamsIs1080P and,
 * when needed, rewrites them with setVideoParam according to the stored OSD model.
 */
package com.alratia.cjy

import com.alratia.robot.ConstantEnum.DevArgConstant
import android.util.Log
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.helpers.HttpHelper
import com.alratia.robot.model.osdRoom.OsdText
import com.alratia.robot.utils.SharePreferenceUtils
import java.net.URLEncoder
import java.util.Calendar
import okhttp3.Credentials

class JyCgiHelper {
    /**
     * Nullable, so when no HttpHelper is available, every request here yields a null reply and the
     * Boolean calls report failure.
     */
    private val mHttpHelper: HttpHelper?
    private val mapHead = HashMap<String, String>()
    /**
     * Only sendPtzRequest takes this lock, so lens commands from different threads reach the
     * camera one at a time, while OSD, clock and video requests are not serialized.
     */
    private val ptzRequestLock = Any()

    init {
        mHttpHelper = HttpHelper.getInstance()
        // Every GET in this class sends this header map as well as the user fields in the query
        // string.
        mapHead["Authorization"] = Credentials.basic("admin", "your_password")
    }

    fun zoomIn(): Boolean {
        return sendPtzRequest("zoom", "pan=1")
    }

    fun zoomOut(): Boolean {
        return sendPtzRequest("zoom", "pan=-1")
    }

    fun focusNear(): Boolean {
        return sendPtzRequest("focusNear")
    }

    fun focusFar(): Boolean {
        return sendPtzRequest("focusFar")
    }

    fun stop(): Boolean {
        return sendPtzRequest("stop")
    }

    fun autoFocus(): Boolean {
        return sendPtzRequest("runAutoFocus")
    }

    fun invokePreset(presetID: Int): Boolean {
        return sendPtzRequest("presetInvoke", "presetID=$presetID")
    }

    /**
     * Builds the ptz.cgi URL with the fixed camera id and the given action, for example
     * action=presetInvoke plus presetID=3. A null or empty extraParams adds nothing.
     */
    private fun sendPtzRequest(action: String, extraParams: String? = null): Boolean {
        val sb = StringBuilder("http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/ptz.cgi")
        sb.append("?userName=")
            .append("admin")
            .append("&password=")
            .append("your_password")
            .append("&cameraID=")
            .append(1)
            .append("&action=")
            .append(action)

        if (!extraParams.isNullOrEmpty()) {
            sb.append('&').append(extraParams)
        }

        val url = sb.toString()
        // The result of sendGet is returned from inside the lock, so a slow reply holds back the
        // next lens command.
        return synchronized(ptzRequestLock) { sendGet(url, "ptz:$action") }
    }

    /**
     * Sends all eight text canvases in one request. Canvas 1 holds the clock, and canvases 2 to 8
     * take the first seven list entries in order. Entries past the seventh are dropped, and
     * missing ones become disabled placeholders, so a null list still sends eight canvases.
     */
    fun setOsd(osdInfoList: List<OsdText>?, osdTimeText: OsdText?): Boolean {
        // 1. source list
        val list: List<OsdText> = osdInfoList ?: emptyList()

        // 2. sb
        val sb = StringBuilder()

        // time
        sb.append("OSDCanvasBegin=1").append("&")
            .append("canvasID=1").append("&")
        // Without a time text, the clock canvas is placed at 1,1 with font size 2 and
        // OSDEnableFlag=0. Otherwise it takes the caller's position, size and showState.
        if (osdTimeText == null) {
            sb.append("topX=1").append("&")
                .append("topY=1").append("&")
                .append("fontSize=2").append("&")
                .append("alignMode=0").append("&")
                .append("OSDInfoAction=add").append("&")
                .append("OSDInfoBegin=1").append("&")
                .append("arrowID=0").append("&")
                .append("OSDEnableFlag=0").append("&")
                .append("OSDType=4").append("&")
                .append("info=YYYY-MM-DD%20hh:mm:ss%20ww").append("&")
                .append("OSDInfoEnd=1").append("&")
                .append("next_OSDCanvasURL=2")
        } else {
            // The info value stays a fixed date-format pattern in both branches. Only placement,
            // size and the enable flag come from osdTimeText.
            sb.append("topX=").append(osdTimeText.osdX).append("&")
                .append("topY=").append(osdTimeText.osdY).append("&")
                .append("fontSize=").append(osdTimeText.textSize).append("&")
                .append("alignMode=0").append("&")
                .append("OSDInfoAction=add").append("&")
                .append("OSDInfoBegin=1").append("&")
                .append("arrowID=0").append("&")
                .append("OSDEnableFlag=").append(osdTimeText.showState).append("&")
                .append("OSDType=4").append("&")
                .append("info=YYYY-MM-DD%20hh:mm:ss%20ww").append("&")
                .append("OSDInfoEnd=1").append("&")
                .append("next_OSDCanvasURL=2")
        }

        // 3. Complete all non-TIME-OSD fields for 7 lines
        for (i in 0..6) {
            // Each canvas segment starts with '&' because the clock canvas ends without one, and
            // canvas ids run i+2, giving 2 through 8.
            sb.append("&")
                .append("canvasID=").append(i + 2).append("&")

            if (i < list.size) {
                val item = list[i]
                // User text is percent-encoded so that '&' or '=' inside it cannot split the query
                // into extra parameters.
                sb.append("topX=").append(item.osdX).append("&")
                    .append("topY=").append(item.osdY).append("&")
                    .append("fontSize=").append(item.textSize).append("&")
                    .append("alignMode=0").append("&")
                    .append("OSDInfoAction=add").append("&")
                    .append("OSDInfoBegin=1").append("&")
                    .append("arrowID=0").append("&")
                    .append("OSDEnableFlag=").append(item.showState).append("&")
                    .append("OSDType=5").append("&")
                    .append("info=").append(encodeQueryValue(item.textContent)).append("&")
                    .append("OSDInfoEnd=1")
            } else {
                // Empty text
                sb.append("topX=0").append("&")
                    .append("topY=0").append("&")
                    .append("fontSize=2").append("&")
                    .append("alignMode=0").append("&")
                    .append("OSDInfoAction=add").append("&")
                    .append("OSDInfoBegin=1").append("&")
                    .append("arrowID=0").append("&")
                    .append("OSDEnableFlag=0").append("&")
                    .append("OSDType=5").append("&")
                    .append("info=0").append("&")
                    .append("OSDInfoEnd=1")
            }

            // Add next_OSDCanvasURL for all lines except the last one (canvasID 8)
            if (i != 6) {
                // The canvases form a chain. Canvas 1 points to 2, canvas i+2 points to i+3, and
                // canvas 8 has no link because OSDCanvasEnd=8 closes the request.
                sb.append("&")
                    .append("next_OSDCanvasURL=").append(i + 3)
            }
        }

        // 4. send
        val url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/param.cgi?" +
                "userName=admin&password=your_password&" +
                "action=set&type=OSDCanvas&cameraID=1" +
                "&$sb&OSDCanvasEnd=8"
        return sendGet(url, "setOsd")
    }

    /**
     * URLEncoder writes spaces as '+', which is then replaced with %20. For example, "A B+C"
     * becomes "A+B%2BC" and then "A%20B%2BC". A literal plus is already %2B, so only spaces are
     * changed. Null becomes an empty string.
     */
    private fun encodeQueryValue(value: String?): String {
        val encoded = URLEncoder.encode(value ?: "", "UTF-8")
        return encoded.replace("+", "%20")
    }

    /**
     * timeMillis is read in the phone's default time zone through Calendar. With skipIfSame, the
     * device clock is read first, and the write is skipped when year, month, day and hour match
     * and the minutes differ by less than 10.
     */
    fun setDateTime(timeMillis: Long, skipIfSame: Boolean): Boolean {
        val targetTime = Calendar.getInstance().apply { timeInMillis = timeMillis }

        if (skipIfSame) {
            val current = getDateTime()
            // Calendar.MONTH counts from 0, so 1 is added to compare with the device's month. For
            // example, device 14:03 and target 14:12 differ by 9, so nothing is sent. Target 14:13
            // differs by 10, so the write is sent. Device 14:58 and target 15:02 differ in the
            // hour, so the write is sent.
            if (current != null &&
                current[0] == targetTime.get(Calendar.YEAR) &&
                current[1] == targetTime.get(Calendar.MONTH) + 1 &&
                current[2] == targetTime.get(Calendar.DAY_OF_MONTH) &&
                current[3] == targetTime.get(Calendar.HOUR_OF_DAY) &&
                kotlin.math.abs(current[4] - targetTime.get(Calendar.MINUTE)) < 10
            ) {
                // Counts as success without any request.
                return true
            }
        }

        val url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/param.cgi?" +
                "userName=admin&" +
                "password=your_password&" +
                "action=set&" +
                "type=dateTime&" +
                "year=${targetTime.get(Calendar.YEAR)}&" +
                "month=${targetTime.get(Calendar.MONTH) + 1}&" +
                "day=${targetTime.get(Calendar.DAY_OF_MONTH)}&" +
                "hour=${targetTime.get(Calendar.HOUR_OF_DAY)}&" +
                "minute=${targetTime.get(Calendar.MINUTE)}&" +
                "second=${targetTime.get(Calendar.SECOND)}"
        return sendGet(url, "setDateTime")
    }

    /**
     * Returns year, month, day, hour, minute and second in that order, or null when the reply is
     * blank, holds an error word, or lacks any of the six fields. A null result makes setDateTime
     * write the time.
     */
    private fun getDateTime(): IntArray? {
        val url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/param.cgi?" +
                "userName=admin&" +
                "password=your_password&" +
                "action=get&" +
                "type=dateTime"
        val response = mHttpHelper?.Get(url, mapHead)
        if (response.isNullOrBlank() ||
            response.contains("error", ignoreCase = true) ||
            response.contains("fail", ignoreCase = true)
        ) {
            Log.e("JyCgiSet", "getDateTime failed: ${response.orEmpty()}")
            return null
        }

        // Expects name=value lines, with spaces around either side allowed. The first line whose
        // key matches wins, and a value that is not an integer gives null.
        fun readField(name: String): Int? {
            return response.lineSequence()
                .map { it.trim() }
                .firstOrNull { it.substringBefore('=').trim() == name }
                ?.substringAfter('=')
                ?.trim()
                ?.toIntOrNull()
        }

        return intArrayOf(
            readField("year") ?: return null,
            readField("month") ?: return null,
            readField("day") ?: return null,
            readField("hour") ?: return null,
            readField("minute") ?: return null,
            readField("second") ?: return null
        )
    }

    /**
     * Treats any non-null reply without "error" or "fail" in any letter case as success, so an
     * empty non-null reply also counts as success. A null reply always fails.
     */
    private fun sendGet(url: String, action: String): Boolean {
        val result = mHttpHelper?.Get(url, mapHead)
        val success = result != null &&
            !result.contains("error", ignoreCase = true) &&
            !result.contains("fail", ignoreCase = true)
        if (!success) {
            Log.e("JyCgiSet", "$action failed: ${result.orEmpty()}")
        }
        return success
    }

    fun setDnModel() {
        val helper = this
        // Returns at once. The three requests run one after another on the executor, and their
        // replies are only logged.
        BaseApplication.MAIN_EXECUTOR.execute {
            val url_nightModel =
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/sensor.cgi?userName=admin&password=your_password&action=set&type=DNMode&mode=2"
            // The steps run in this order: wait 3 s, set DNMode mode=2, wait 3 s, set mode=1, wait
            // 1.5 s, then reset the lens.
            Thread.sleep(3000)
            Log.e("JyCgiSet", "setDnModelNight: " + helper.mHttpHelper?.Get(url_nightModel, helper.mapHead))

            val url_dayModel =
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/sensor.cgi?userName=admin&password=your_password&action=set&type=DNMode&mode=1"
            Thread.sleep(3000)
            Log.e("JyCgiSet", "setDnModelDay: " + helper.mHttpHelper?.Get(url_dayModel, helper.mapHead))

            // Reset camera
            val url_resetCamera =
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/sensor.cgi?userName=admin&password=your_password&action=lensReset"
            Thread.sleep(1500)
            Log.e("JyCgiSet", "setDnModel: lensReset")
            Log.e("JyCgiSet", "url_resetCamera: " + helper.mHttpHelper?.Get(url_resetCamera, helper.mapHead))
        }
    }

    /**
     * Query resolution and iFrameInterval
     *
     * @return boolean[] { isResolution1920x1080, isIFrameInterval50 }
     */
    fun getVideoParamsIs1080P(): BooleanArray {
        val url =
            "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/param.cgi?userName=admin&password=your_password&action=get&type=AVStream&cameraID=1&streamID=1"

        val param = mHttpHelper?.Get(url, mapHead)

        // These are plain substring checks on the reply. A null reply makes both flags false.
        val isResolution1920x1080 = param != null && param.contains("resolution=1920*1080")
        val isIFrameInterval50 = param != null && param.contains("iFrameInterval=50")

        return booleanArrayOf(isResolution1920x1080, isIFrameInterval50)
    }

    /**
     * is1080P: true表示设置为1080p，false表示设置为2K
     */
    fun setVideoParam(is1080P: Boolean) {
        // Both settings send iFrameInterval=25 and frameRate=25. They differ only in resolution
        // and bitRate. The reply is ignored, so the caller cannot tell whether it worked.
        if (is1080P) {
            val url =
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/param.cgi?userName=admin&password=your_password&action=set&type=AVStream&cameraID=1&streamID=1&streamName=stream1&videoEncoderType=4&audioEncoderType=109&resolution=1920*1080&frameRate=25&iFrameInterval=25&bitRateType=1&bitRate=5096"
            mHttpHelper?.Get(url, mapHead)
        } else {
            val url =
                "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/param.cgi?userName=admin&password=your_password&action=set&type=AVStream&cameraID=1&streamID=1&streamName=stream1&videoEncoderType=4&audioEncoderType=109&resolution=2592*1520&frameRate=25&iFrameInterval=25&bitRateType=1&bitRate=6096"
            mHttpHelper?.Get(url, mapHead)
        }
    }

    /**
     * Matches the resolution to the OSD model; otherwise resets iFrameInterval when it is 50.
     */
    fun resetVideoParams() {
        val paramsIs1080P = getVideoParamsIs1080P()
        val isResolution1920x1080 = paramsIs1080P[0]
        val isIFrameInterval50 = paramsIs1080P[1]

        // OSD model 0 expects 2592*1520, and any other model expects 1920*1080. A mismatch is
        // corrected and the method returns, since that write also sets iFrameInterval to 25. If
        // the query fails, both flags read false, so model 0 changes nothing and other models
        // write 1080p.
        when (SharePreferenceUtils.getOsdModel()) {
            0 -> if (isResolution1920x1080) {
                setVideoParam(false)
                return
            }
            else -> if (!isResolution1920x1080) {
                setVideoParam(true)
                return
            }
        }
        // When the resolution already matches, an interval of 50 is rewritten to 25 while keeping
        // the current resolution.
        if (isIFrameInterval50) setVideoParam(isResolution1920x1080)

    }

    companion object {
        /**
         * Volatile together with the second null check inside synchronized means at most one
         * instance is created, even when threads race.
         */
        @Volatile
        private var instance: JyCgiHelper? = null

        fun getInstance(): JyCgiHelper {
            return instance ?: synchronized(this) {
                instance ?: JyCgiHelper().also { instance = it }
            }
        }
    }
}
