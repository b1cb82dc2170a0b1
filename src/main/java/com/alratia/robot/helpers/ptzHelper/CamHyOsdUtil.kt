/*
 * Talks to a camera over one JSON-over-HTTP endpoint. It logs in for a session and id, keeps them
 * alive from a background thread, and fills string templates with them to set OSD text, white
 * balance, exposure, zoom and focus, or to read back the video-input config. Each request body is
 * built by replacing ${...} placeholders with plain text and is then posted through HttpHelper.
 * The volatile camLoginSession and camLoginId are shared between the heartbeat thread and callers,
 * and each public setter first calls ensureLoggedIn and sends nothing if no session results.
 * Exposure, white balance and focus mode are written once for the "auto" scene and once for
 * "roadway", while getConfigValue reads back only roadway.
 */
package com.alratia.robot.helpers.ptzHelper

import com.alratia.robot.ConstantEnum.DevArgConstant
import android.util.Base64
import android.util.Log

import com.alratia.robot.helpers.HttpHelper
import com.alratia.robot.model.CameraConfigInfo
import com.alratia.robot.model.osdRoom.OsdText

import org.json.JSONObject

/**
 * Setters work without the heartbeat thread, because ensureLoggedIn logs in on demand. The thread
 * sends keepAlive every HEARTBEAT_INTERVAL_MS and logs in again whenever a keepAlive fails.
 */
class CamHyOsdUtil {
    private val TAG = CamHyOsdUtil::class.java.getSimpleName()
    private val httpHelper = HttpHelper.getInstance()

    // 摄像头服务器地址
    private var camUrl: String? = "http://" + DevArgConstant.host("203.0.113.65") + "/SDK/UNIV_API"

    // 心跳控制标志
    @Volatile
    private var isHeartThreadRunning = false
    /**
     * Set after start() returns. The loop's exit check compares it with the running thread, and
     * stopHeartThread interrupts it and sets it to null.
     */
    private var heartbeatThread: Thread? = null

    // 摄像头当前配置
    private var cameraConfigResponse: CameraConfigResponse? = null
    /**
     * Placeholders such as ${session} are literal text, because the backslash stops Kotlin
     * templating, and String.replace swaps them. Session and id go in unquoted, so they must be
     * numeric text for the body to stay valid JSON.
     */
    private val getZoomNumTemplate =
        "{\"session\":\${session},\"id\":\${id},\"call\":{\"service\":\"ptz\",\"method\":\"getLensZoomRation\"}}"

    /**
     * Sent as-is with no placeholders and with session 0. Its reply supplies the session and id
     * that every other request uses.
     */
    private val loginJsonTemplate =
        "{\"session\":0,\"id\":2,\"call\":{\"service\":\"rpc\",\"method\":\"login\"},\"params\":{\"userName\":\"admin\",\"password\":\"<PASSWORD_HASH>\",\"random\":\"8FH772\",\"ip\":\"127.0.0.1\",\"port\":80,\"encryptType\":1}}"
    /**
     * sendHeartCommand counts the reply to this body as alive only if the reply's top-level result
     * is true.
     */
    private val heartJsonTemplate =
        "{\"session\":\${session},\"id\":\${id},\"call\":{\"service\":\"rpc\",\"method\":\"keepAlive\"},\"params\":{\"timeout\":60}}"

    // OSD 模板 (Base64中文支持)
    private val osdJsonTemplate =
        "{\"session\":\${session},\"id\":\${id},\"call\":{\"service\":\"videoEnc\",\"method\":\"setOSDConfig\"},\n\"params\":{\"channel\":0,\"table\":{\"channelTitle\":{\"data\":\"Y2hhbm5lbHRpdGxl\",\"enable\":false,\"rect\":[0,0,0,0]},\"cpuTemperatureDisp\":{\"enable\":false},\n\"custom\":[{\"data\":\"\${osdMsg1}\",\"enable\":\${showState1},\"rect\":[\${osdX1},\${osdY1},0,0]},\n{\"data\":\"\${osdMsg2}\",\"enable\":\${showState2},\"rect\":[\${osdX2},\${osdY2},0,0]},\n{\"data\":\"\${osdMsg3}\",\"enable\":\${showState3},\"rect\":[\${osdX3},\${osdY3},0,0]},\n{\"data\":\"\${osdMsg4}\",\"enable\":\${showState4},\"rect\":[\${osdX4},\${osdY4},0,0]},\n{\"data\":\"\${osdMsg5}\",\"enable\":\${showState5},\"rect\":[\${osdX5},\${osdY5},0,0]},\n{\"data\":\"\${osdMsg6}\",\"enable\":\${showState6},\"rect\":[\${osdX6},\${osdY6},0,0]},\n{\"data\":\"\${osdMsg7}\",\"enable\":\${showState7},\"rect\":[\${osdX7},\${osdY7},0,0]},\n{\"data\":\"\${osdMsg8}\",\"enable\":\${showState8},\"rect\":[\${osdX8},\${osdY8},0,0]},\n{\"data\":\"\",\"enable\":false,\"rect\":[0,0,0,0]},\n{\"data\":\"\",\"enable\":false,\"rect\":[0,0,0,0]},\n{\"data\":\"\",\"enable\":false,\"rect\":[0,0,0,0]},\n{\"data\":\"\",\"enable\":false,\"rect\":[0,0,0,0]},\n{\"data\":\"\",\"enable\":false,\"rect\":[0,0,0,0]},\n{\"data\":\"\",\"enable\":false,\"rect\":[0,0,0,0]},\n{\"data\":\"\",\"enable\":false,\"rect\":[0,0,0,0]}],\n\"enableSnapOSD\":false,\"photo\":{\"data\":\"\",\"enable\":false,\"rect\":[0,0,0,0]},\n\"property\":{\"OSDAlgn\":{\"value\":0},\"OSDColor\":{\"type\":0,\"value\":0},\"OSDFont\":\${osdSize},\"OSDProperty\":3,\"dateFormat\":0,\"timeFormat\":0},\n\"temperatureDisp\":{\"enable\":false},\"temperatureDrift\":{\"enable\":true},\"thermalTemperatureDisp\":{\"enable\":false},\n\"timeTitle\":{\"enable\":\${TimeOsdEnable},\"enableWeek\":false,\"rect\":[\${TimeOsdX},\${TimeOsdY},0,0]}}}}"

    // 白平衡 模板
    private val whiteBalanceAutoTemplate =
        "{\"session\":\${session},\"id\":\${id},\"call\":{\"service\":\"videoIn\",\"method\":\"setConfig\"},\"params\":{\"channel\":0,\"table\":{\"scene\":\"\${sceneName}\",\"\${sceneName}\":{\"whiteBalance\":{\"custom\":{\"rgb\":[50,50,50]},\"mode\":\"auto\"}}}}}"
    /**
     * RED and BLUE fill the first and third rgb entries, and the middle entry stays fixed at 50.
     * getConfigValue reads the same positions, 0 and 2, back into wbRed and wbBlue.
     */
    private val whiteBalanceCustomTemplate =
        "{\"session\":\${session},\"id\":\${id},\"call\":{\"service\":\"videoIn\",\"method\":\"setConfig\"},\"params\":{\"channel\":0,\"table\":{\"scene\":\"\${sceneName}\",\"\${sceneName}\":{\"whiteBalance\":{\"custom\":{\"rgb\":[\${RED},50,\${BLUE}]},\"mode\":\"custom\"}}}}}"

    // 获取配置 模板
    private val ConfigValue = "{\n" +
            "  \"session\": \${session},\n" +
            "  \"id\": \${id},\n" +
            "  \"call\": {\n" +
            "    \"service\": \"videoIn\",\n" +
            "    \"method\": \"getConfig\"\n" +
            "  },\n" +
            "  \"params\": {\n" +
            "    \"channel\": 0\n" +
            "  }\n" +
            "}"

    // 曝光 模板
    private val exposureAutoTemplate = "{\n" +
            "  \"session\": \${session},\n" +
            "  \"id\": \${id},\n" +
            "  \"call\": {\n" +
            "    \"service\": \"videoIn\",\n" +
            "    \"method\": \"setConfig\"\n" +
            "  },\n" +
            "  \"params\": {\n" +
            "    \"channel\": 0,\n" +
            "    \"table\": {\n" +
            "      \"scene\": \"\${sceneName}\",\n" +
            "      \"\${sceneName}\": {\n" +
            "        \"exposure\": {\n" +
            "          \"mode\": \"auto\"\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}"
    /**
     * mode is one of manual, shutterFirst or irisFirst, and shutter is a quoted string taken from
     * shutterArr. gain and iris go in as bare numbers.
     */
    private val exposureManualTemplate = "{\n" +
            "  \"session\": \${session},\n" +
            "  \"id\": \${id},\n" +
            "  \"call\": {\n" +
            "    \"service\": \"videoIn\",\n" +
            "    \"method\": \"setConfig\"\n" +
            "  },\n" +
            "  \"params\": {\n" +
            "    \"channel\": 0,\n" +
            "    \"table\": {\n" +
            "      \"scene\": \"\${sceneName}\",\n" +
            "      \"\${sceneName}\": {\n" +
            "        \"exposure\": {\n" +
            "          \"mode\": \"\${mode}\",\n" +
            "          \"gain\":\${gain},\n" +
            "          \"iris\":\${iris},\n" +
            "          \"shutter\":\"\${shutter}\"\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}"

    // 快门速度映射
    private val shutterArr = arrayOf(
        "1/25", "1/50", "1/75", "1/100", "1/125", "1/150", "1/175", "1/200", "1/225", "1/250",
        "1/300", "1/400", "1/500", "1/750", "1/1000", "1/2000", "1/4000", "1/10000", "1/100000"
    )


    // 变焦/聚焦 模板
    private var mCommandZoom = "{\n" +
            "  \"session\": \${session},\n" +
            "  \"id\": \${id},\n" +
            "  \"call\": {\n" +
            "    \"service\": \"ptz\",\n" +
            "    \"method\": \"setPTZCmd\"\n" +
            "  },\n" +
            "  \"params\": {\n" +
            "    \"channel\": 0,\n" +
            "    \"continuousZoomSpace\": {\n" +
            "      \"z\": \${Num}\n" +
            "    }\n" +
            "  }\n" +
            "}"
    /**
     * Num is inserted as a bare integer, the same way as in mCommandZoom, so a negative value
     * keeps its minus sign and the body stays valid JSON.
     */
    private var mCommandFocus = "{\n" +
            "  \"session\": \${session},\n" +
            "  \"id\": \${id},\n" +
            "  \"call\": {\n" +
            "    \"service\": \"ptz\",\n" +
            "    \"method\": \"setPTZCmd\"\n" +
            "  },\n" +
            "  \"params\": {\n" +
            "    \"channel\": 0,\n" +
            "    \"focusCtrl\": {\n" +
            "      \"focus\": \${Num}\n" +
            "    }\n" +
            "  }\n" +
            "}"


    //模板：聚焦模式切换
    private var mCommandFocuseMode = "{\n" +
            "  \"session\": \${session},\n" +
            "  \"id\": \${id},\n" +
            "  \"call\": {\n" +
            "    \"service\": \"videoIn\",\n" +
            "    \"method\": \"setConfig\"\n" +
            "  },\n" +
            "  \"params\": {\n" +
            "    \"channel\": 0,\n" +
            "    \"table\": {\n" +
            "      \"scene\": \"\${sceneName}\",\n" +
            "      \"\${sceneName}\": {\n" +
            "        \"focus\": {\n" +
            "          \"minFocusLength\": \"10cm\",\n" +
            "          \"mode\": \"\${mode}\",\n" +
            "  \"alg\": \"classical\",\n" +
            "  \"initializeLens\": 1,\n" +
            "  \"ratioLimit\": 10,\n" +
            "  \"ratioShow\": 0,\n" +
            "  \"sensitivity\": \"middle\"\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}"


    // 登录凭证
    @Volatile
    private var camLoginSession: String? = ""

    /**
     * loginCommand is the only writer of both credentials, and every request builder reads them.
     * Being volatile, a login done on the heartbeat thread is visible to callers on other threads.
     */
    @Volatile
    private var camLoginId: String? = ""

    companion object {
        @JvmStatic
        fun encode(input: String?): String? {
            // Null in gives null out, and setOsd then falls back to an empty data string.
            if (input == null) return null
            val bytes: ByteArray = input.toByteArray(Charsets.UTF_8)
            // NO_WRAP keeps the output on one line, since a line break would otherwise land inside
            // a JSON string value.
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    }

    // 心跳间隔
    private val HEARTBEAT_INTERVAL_MS: Long = 20000


    /**
     * 启动后台心跳维护线程（确保 Session 始终有效）
     */
    fun startHeartThread() {
        // A second call while the flag is set does nothing.
        if (isHeartThreadRunning) return
        isHeartThreadRunning = true
        val thread = Thread {
            Log.d(TAG, "Heartbeat thread started.")
            while (isHeartThreadRunning) {
                try {
                    var success: Boolean
                    // On the first pass camLoginSession is empty, so sendHeartCommand returns
                    // false and the loop logs in straight away.
                    success = sendHeartCommand()

                    // 如果心跳失败，立即尝试重新登录
                    if (!success) {
                        // loginCommand updates the credentials only when the reply parses. If it
                        // fails, the next pass retries after the sleep.
                        this.loginCommand()
                    }
                    // 安静等待下一次心跳
                    Thread.sleep(HEARTBEAT_INTERVAL_MS)
                } catch (e: InterruptedException) {
                    Log.d(TAG, "Heartbeat thread interrupted, exiting.")
                    break
                } catch (e: Exception) {
                    Log.e(TAG, "Error in heartbeat loop: " + e.message)
                    // Other errors wait 5 s instead of the full interval before the next attempt.
                    Thread.sleep(5000)
                }
            }
            // Clears the flag when the loop ends through an interrupt, so startHeartThread can
            // start a new thread later. Only the current thread clears it.
            if (heartbeatThread === Thread.currentThread()) {
                isHeartThreadRunning = false
            }
        }
        // The millisecond timestamp gives each restarted thread a different name.
        thread.name = "CamHeartbeat-" + System.currentTimeMillis()
        thread.start()
        heartbeatThread = thread
    }

    /**
     * 请求登录获取 Session 和 ID
     */
    private fun loginCommand() {
        try {
            val jsonStr = loginJsonTemplate
            // Login goes to the same camUrl as every other call. The call service and method in
            // the body select the operation.
            val response: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr)

            // A reply containing the text "error" anywhere counts as a failed login and leaves the
            // old session and id unchanged.
            if (!response.isNullOrEmpty() && !response.contains("error")) {
                val jsonObj = JSONObject(response)

                // 解析 ID
                if (jsonObj.has("id")) {
                    // optString turns a numeric id into its decimal text. That text later goes
                    // unquoted into templates and through toInt in focusMode.
                    camLoginId = jsonObj.optString("id")
                }

                // 解析 Session (可能在根目录或 params 节点下)
                val params = jsonObj.optJSONObject("params")
                // The session is taken from params first and from the root only when params has
                // none. When neither has one, only the id changes.
                if (params != null && params.has("session")) {
                    camLoginSession = params.optString("session")
                    Log.i(TAG, "Login success: ID=" + camLoginId)
                } else if (jsonObj.has("session")) {
                    camLoginSession = jsonObj.optString("session")
                }
            }
        } catch (e: Exception) {
            // Network and parse failures are logged and swallowed, so callers can detect failure
            // only by an empty camLoginSession.
            Log.e(TAG, "Login request failed: " + e.message)
        }
    }

    /**
     * 发送保活心跳包
     */
    private fun sendHeartCommand(): Boolean {
        // With no session there is nothing to keep alive, and the false return makes the heartbeat
        // loop log in.
        if (camLoginSession.isNullOrEmpty()) {
            return false
        }
        try {
            val jsonStr = heartJsonTemplate
                .replace("\${session}", camLoginSession ?: "", false)
                .replace("\${id}", camLoginId ?: "", false)
            val response: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr)
            if (!response.isNullOrEmpty() && !response.contains("error")) {
                val resObj = JSONObject(response)
                // A reply that parses but lacks result, or has result false, counts as a failed
                // heartbeat and triggers a new login.
                if (resObj.optBoolean("result", false)) {
                    return true
                }
            }
        } catch (_: Exception) {
        }
        // Exceptions from the post or the JSON parse also end up here as false.
        return false
    }

    fun stopHeartThread() {
        // Clearing the flag ends the loop at its next check, and the interrupt wakes the thread
        // from its sleep.
        isHeartThreadRunning = false
        if (heartbeatThread != null) {
            heartbeatThread!!.interrupt()
            // Because this field is nulled here, the exiting thread's own check sees a different
            // thread and leaves the flag as this method set it.
            heartbeatThread = null
        }
    }


    /**
     * Fills the eight custom OSD slots and the time title in one setOSDConfig request. Slots
     * beyond the list's size are sent empty and disabled, and list entries past the eighth are
     * ignored.
     */
    fun setOsd(osdInfoList: List<OsdText>, timeOsd: OsdText?) {
        this.ensureLoggedIn()
        if (camLoginSession.isNullOrEmpty()) {
            Log.e(TAG, "setOsd failed: No valid session.")
            return
        }
        try {
            var jsonStr = osdJsonTemplate
                .replace("\${session}", camLoginSession ?: "", false)
                .replace("\${id}", camLoginId ?: "", false)

            // The template holds eight custom slots with placeholders, followed by seven fixed
            // disabled entries, so only indices 1 to 8 are filled here.
            for (i in 1..8) {
                val osdInfo = if ((i - 1) < osdInfoList.size) osdInfoList.get(i - 1) else null

                var osdMsg: String? = ""
                if (osdInfo != null && osdInfo.textContent != null) {
                    var safeText = osdInfo.textContent ?: ""
                    // 文本 UTF-8 字节数不超过 38
                    while (safeText.toByteArray(Charsets.UTF_8).size > 38) {
                        safeText = safeText.substring(0, safeText.length - 1)
                    }
                    osdMsg = CamHyOsdUtil.encode(safeText)
                }

                // Only showState equal to 1 enables a slot; any other value sends false.
                val showState = if (osdInfo != null && osdInfo.showState == 1) "true" else "false"
                // Positions are multiplied by ten, reduced by one, and clamped at zero. osdX 5
                // gives 49, and osdX 0 gives max(0, -1) = 0.
                val osdX = if (osdInfo != null) Math.max(0, osdInfo.osdX * 10 - 1) else 0
                val osdY = if (osdInfo != null) Math.max(0, osdInfo.osdY * 10 - 1) else 0

                // Each pass replaces only the placeholders numbered i. After eight passes the only
                // placeholders left are the time and font ones handled below.
                jsonStr = jsonStr.replace(("\${osdMsg" + i + "}"), (osdMsg ?: ""), false)
                    .replace(("\${showState" + i + "}"), showState, false)
                    .replace(("\${osdX" + i + "}"), osdX.toString(), false)
                    .replace(("\${osdY" + i + "}"), osdY.toString(), false)
            }

            // A null timeOsd keeps this fixed default position and sends the time title disabled.
            val timeOsdX = if (timeOsd != null) Math.max(0, timeOsd.osdX * 10 - 1) else 727
            val timeOsdY = if (timeOsd != null) Math.max(0, timeOsd.osdY * 10 - 1) else 944
            val timeOsdEnable = if (timeOsd != null && timeOsd.showState == 1) "true" else "false"
            // The time OSD's textSize, raised to at least 1, goes into OSDFont in the property
            // block, not into timeTitle.
            val textSize = if (timeOsd != null) Math.max(1, timeOsd.textSize) else 1

            jsonStr = jsonStr.replace("\${TimeOsdX}", timeOsdX.toString(), false)
                .replace("\${TimeOsdY}", timeOsdY.toString(), false)
                .replace("\${TimeOsdEnable}", timeOsdEnable, false)
                .replace("\${osdSize}", textSize.toString(), false)

            // The reply is discarded, and exceptions are only logged.
            httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr)
        } catch (e: Exception) {
            Log.e(TAG, "setOsd exception: " + e)
        }
    }

    /**
     * mode 0 selects auto white balance and ignores blue and red. Any other mode sends blue and
     * red as custom rgb values.
     */
    fun setWhiteBalance(mode: Int, blue: Int, red: Int) {
        this.ensureLoggedIn()
        if (camLoginSession.isNullOrEmpty()) return
        try {
            val jsonStr: String?
            val jsonStr1: String?
            if (mode == 0) {
                jsonStr =
                    whiteBalanceAutoTemplate.replace("\${session}", camLoginSession ?: "", false)
                        .replace("\${id}", camLoginId ?: "", false)
                        .replace("\${sceneName}", "auto", false)
                jsonStr1 =
                    whiteBalanceAutoTemplate.replace("\${session}", camLoginSession ?: "", false)
                        .replace("\${id}", camLoginId ?: "", false)
                        .replace("\${sceneName}", "roadway", false)
            } else {
                jsonStr =
                    whiteBalanceCustomTemplate.replace("\${RED}", red.toString(), false)
                        .replace("\${BLUE}", blue.toString(), false)
                        .replace("\${session}", camLoginSession ?: "", false)
                        .replace("\${id}", camLoginId ?: "", false)
                        .replace("\${sceneName}", "auto", false)
                jsonStr1 =
                    whiteBalanceCustomTemplate.replace("\${RED}", red.toString(), false)
                        .replace("\${BLUE}", blue.toString(), false)
                        .replace("\${session}", camLoginSession ?: "", false)
                        .replace("\${id}", camLoginId ?: "", false)
                        .replace("\${sceneName}", "roadway", false)
            }
            // The same setting is posted for the auto scene and then for roadway. The second post
            // is sent even if the first fails, and neither reply is read.
            httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr)
            httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr1)
        } catch (e: Exception) {
            Log.e(TAG, "setWhiteBalance error: " + e)
        }
    }

    /**
     * mode 0 sends auto exposure. Values 1, 2 and 3 map to manual, shutterFirst and irisFirst, and
     * any other non-zero value falls back to manual.
     */
    fun setExposureModel(mode: Int, aperture: Int, shutterSpeed: Int, gain: Int) {
        this.ensureLoggedIn()
        if (camLoginSession.isNullOrEmpty()) return
        try {
            val jsonStr: String?
            val jsonStr1: String?
            if (mode == 0) {
                jsonStr =
                    exposureAutoTemplate.replace("\${session}", camLoginSession ?: "", false)
                        .replace("\${id}", camLoginId ?: "", false)
                        .replace("\${sceneName}", "auto", false)
                jsonStr1 =
                    exposureAutoTemplate.replace("\${session}", camLoginSession ?: "", false)
                        .replace("\${id}", camLoginId ?: "", false)
                        .replace("\${sceneName}", "roadway", false)
            } else {
                // shutterSpeed is an index into shutterArr, which holds 19 speeds from 1/25 to
                // 1/100000. Index 4 gives "1/125", and an index of 19 or more falls back to
                // "1/25".
                val shutterStr =
                    if (shutterSpeed < shutterArr.size) shutterArr[shutterSpeed] else shutterArr[0]
                var modeStr = "manual"
                when (mode) {
                    1 -> modeStr = "manual"
                    2 -> modeStr = "shutterFirst"
                    3 -> modeStr = "irisFirst"
                }
                jsonStr =
                    exposureManualTemplate.replace("\${session}", camLoginSession ?: "", false)
                        .replace("\${id}", camLoginId ?: "", false)
                        .replace("\${gain}", gain.toString(), false)
                        .replace("\${iris}", aperture.toString(), false)
                        .replace("\${shutter}", shutterStr, false)
                        .replace("\${mode}", modeStr, false)
                        .replace("\${sceneName}", "auto", false)
                jsonStr1 =
                    exposureManualTemplate.replace("\${session}", camLoginSession ?: "", false)
                        .replace("\${id}", camLoginId ?: "", false)
                        .replace("\${gain}", gain.toString(), false)
                        .replace("\${iris}", aperture.toString(), false)
                        .replace("\${shutter}", shutterStr, false)
                        .replace("\${mode}", modeStr, false)
                        .replace("\${sceneName}", "roadway", false)
            }
            Log.d(TAG, "setExposureModelxxxxxxx: " + jsonStr + "," + jsonStr1)
            // Both scenes get identical values, and the replies are only logged.
            val response: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr)
            val response1: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr1)
            Log.d(TAG, "setExposureModel: " + response + ",,," + response1)
        } catch (e: Exception) {
            Log.e(TAG, "setExposureModel error: " + e)
        }
    }

    /**
     * Refreshes cameraConfigResponse, then copies the roadway scene's exposure and white balance
     * into configinfo. Strings are mapped back to the integer codes the setters take. It returns 1
     * on both branches, and a missing section leaves the matching configinfo fields untouched.
     */
    fun getConfigValue(configinfo: CameraConfigInfo): Int {
        getCameraAllConfig()
        if (cameraConfigResponse == null) {
            return 1
        } else {
            val roadway = cameraConfigResponse!!.roadway
            if (roadway != null && roadway.exposure != null) {
                val exposure = roadway.exposure
                val mode = exposure!!.mode
                var intMode = 1
                // An unknown mode string keeps the default 1, the same code setExposureModel
                // treats as manual.
                when (mode) {
                    "auto" -> intMode = 0
                    "manual" -> intMode = 1
                    "shutterFirst" -> intMode = 2
                    "irisFirst" -> intMode = 3
                }
                configinfo.expMode = intMode
                configinfo.gain = exposure.gain
                configinfo.iris = exposure.iris
                val shutter = exposure.shutter
                // Reverses the lookup in setExposureModel: "1/125" gives 4, and a shutter string
                // not found in shutterArr gives 0.
                val index = shutterArr.indexOf(shutter)
                configinfo.shutter = if (index == -1) 0 else index
            }
            val roadwayWb = cameraConfigResponse!!.roadway
            if (roadwayWb != null && roadwayWb.whiteBalance != null) {
                val wb = roadwayWb.whiteBalance
                // Any mode other than exactly "auto" is reported as custom (1).
                configinfo.wbModel = if ("auto" == wb!!.mode) 0 else 1
                // Only the first and third rgb entries are read, matching the RED and BLUE
                // positions in whiteBalanceCustomTemplate. With fewer than three entries, wbRed
                // and wbBlue stay unchanged.
                if (wb.custom != null && wb.custom!!.rgb != null && wb.custom!!.rgb!!.size >= 3) {
                    configinfo.wbRed = wb.custom!!.rgb!!.get(0)!!
                    configinfo.wbBlue = wb.custom!!.rgb!!.get(2)!!
                }
            }
        }
        return 1
    }


    /**
     * If there is no session, the reply is null, or parsing throws, the error is swallowed.
     * cameraConfigResponse then keeps whatever it held before, so callers may act on an earlier
     * reading.
     */
    private fun getCameraAllConfig() {
        this.ensureLoggedIn()
        if (camLoginSession.isNullOrEmpty()) return
        try {
            val jsonStr = ConfigValue
                .replace("\${session}", camLoginSession ?: "", false)
                .replace("\${id}", camLoginId ?: "", false)
            val response: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr)
            Log.d(TAG, "getConfigValue Result: " + response)
            this.cameraConfigResponse =
                CameraConfigJsonParser.parse(response!!)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Returns "" when there is no session, and "0" when the request, the error check or the
     * zoomRation lookup fails.
     */
    fun getZoomNum(): String {
        this.ensureLoggedIn()
        if (camLoginSession.isNullOrEmpty()) return ""
        try {
            val jsonStr = getZoomNumTemplate
                .replace("\${session}", camLoginSession ?: "", false)
                .replace("\${id}", camLoginId ?: "", false)
            val response: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr)
            if (!response.isNullOrEmpty() && !response.contains("error")) {
                val jsonObj = JSONObject(response)
                if (jsonObj.has("params")) {
                    val obj = jsonObj.optJSONObject("params")
                    if (obj != null && obj.has("zoomRation")) {
                        val value = obj.optInt("zoomRation")
                        Log.d(TAG, "getZoomNum value: " + value)
                        // The raw value is divided by 100 and formatted to one decimal, so 250
                        // becomes "2.5".
                        return String.format("%.1f", value / 100f)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getZoomNum error: " + e)
        }
        return "0"
    }

    /**
     * Sends value as the continuous zoom z, and the reply is not checked.
     */
    fun zoom(value: Int) {
        this.ensureLoggedIn()
        if (camLoginSession.isNullOrEmpty()) return
        try {
            val content = mCommandZoom
                .replace("\${session}", camLoginSession ?: "", false)
                .replace("\${id}", camLoginId ?: "", false)
                .replace("\${Num}", value.toString(), false)
            httpHelper.postJsonViaHttpURLConnection(camUrl, content)
        } catch (e: Exception) {
            Log.e(TAG, "zoomxxxx,getZoomNum error: " + e)
        }
    }

    /**
     * Sends value as the focusCtrl focus and only logs the reply.
     */
    fun focus(value: Int) {
        this.ensureLoggedIn()
        if (camLoginSession.isNullOrEmpty()) return
        try {
            val content = mCommandFocus
                .replace("\${session}", camLoginSession ?: "", false)
                .replace("\${id}", camLoginId ?: "", false)
                .replace("\${Num}", value.toString(), false)
            val response: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, content)
            Log.d(TAG, "testPtz: " + response)
        } catch (e: Exception) {
            Log.e(TAG, "getZoomNum error: " + e)
        }
    }

    /**
     * Reads the current config first because both builders below take it as input. A null config
     * after that read means nothing is sent.
     */
    fun focusMode(isAuto: Boolean) {
        this.ensureLoggedIn()
        if (camLoginSession.isNullOrEmpty()) return
        this.getCameraAllConfig()
        if (cameraConfigResponse == null) return
        try {
            // toLong and toInt throw if the session or id is not numeric text. Both bodies are
            // built before either is posted, so the catch below logs the error and nothing is
            // sent.
            val jsonStr = HyCameraConfigJsonBuilder.buildFocusModeSetConfigJson(
                cameraConfigResponse!!,
                camLoginSession!!.toLong(),
                0,
                "roadway",
                camLoginId!!.toInt(),
                if (isAuto) "auto" else "manual"
            )

            // This body targets the auto scene with the focus-only builder, while the one above
            // targets roadway.
            val jsonStr1 = HyCameraConfigJsonBuilder.buildFocusModeOnlySetConfigJson(
                cameraConfigResponse!!,
                camLoginSession!!.toLong(),
                0,
                "auto",
                camLoginId!!.toInt(),
                if (isAuto) "auto" else "manual"
            )
            Log.d(TAG, "focusMode: " + jsonStr + ",\n " + jsonStr1)
            // The roadway body is posted first and the auto-scene body second, and both replies
            // are only logged.
            val response: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr)
            val response1: String? = httpHelper.postJsonViaHttpURLConnection(camUrl, jsonStr1)
            Log.d(TAG, "focusMode: " + response + ",,\n " + response1)
        } catch (e: Exception) {
            Log.e(TAG, "focusMode error: " + e)
        }
    }

    /**
     * Logs in only on the first pass, then polls the session every 200 ms for up to 10 passes
     * (about 2 s), so a login finished by the heartbeat thread can still be picked up. It returns
     * at once when a session already exists, and callers still check camLoginSession afterwards.
     */
    private fun ensureLoggedIn() {
        var waitTimeCount = 0
        while (camLoginSession.isNullOrEmpty() && waitTimeCount < 10) {
            if (waitTimeCount == 0) {
                this.loginCommand()
            }
            try {
                Thread.sleep(200)
                waitTimeCount++
            } catch (ignored: InterruptedException) {
                break
            }
        }
    }

    /**
     * Only stops the heartbeat. The stored session and id stay set, so ensureLoggedIn skips
     * logging in on later calls.
     */
    fun release() {
        this.stopHeartThread()
    }
}
