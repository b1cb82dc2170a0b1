/*
 * Sends VISCA camera commands over HTTP. Each public method builds the command bytes, and send
 * joins them into uppercase hex and makes a GET to the camera's cgi endpoint on one shared OkHttp
 * client. send returns a Result that holds whether the HTTP call succeeded, the reply as trimmed
 * uppercase text, and whether it looks like a VISCA error. init installs a client with 1.5 s
 * connect and read timeouts; if send runs before init, it creates and keeps a default client.
 */
package com.alratia.robot.utils.camera

import com.alratia.robot.ConstantEnum.DevArgConstant
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * VISCA commands to the TL3010 camera (kind 12), sent over its HTTP interface as hex text; the
 * reply's VISCA bytes come back as hex. Commands are the standard VISCA camera commands.
 */
object TamronHttpViscaClient {
    /**
     * success reflects only the HTTP status, so a reply with a VISCA error can still have success
     * true.
     */
    data class Result(val success: Boolean, val resultHex: String, val hasViscaError: Boolean)

    private val cameraIp = DevArgConstant.host("172.169.10.65")
    private var client: OkHttpClient? = null

    fun init() {
        client = OkHttpClient.Builder()
            .connectTimeout(1500, TimeUnit.MILLISECONDS)
            .readTimeout(1500, TimeUnit.MILLISECONDS)
            .build()
    }

    private fun send(vararg bytes: Int): Result {
        // Each int is masked to one byte and printed as two hex digits; for example, 0x81, 0x01,
        // 0xFF gives "8101FF".
        val hex = bytes.joinToString("") { "%02X".format(it and 0xFF) }
        val http = client ?: OkHttpClient().also { client = it }
        return try {
            http.newCall(Request.Builder().url("http://$cameraIp/cgi-bin/visca?cmd=$hex").get().build()).execute().use {
                val reply = it.body?.string()?.trim().orEmpty().uppercase()
                // A VISCA error reply is 90 6y ... FF.
                Result(it.isSuccessful, reply, reply.length >= 4 && reply[2] == '6')
            }
        } catch (e: Exception) {
            // Timeouts and network errors never throw; they give a failed Result with an empty
            // reply.
            Result(false, "", false)
        }
    }

    /**
     * Clamping to 0..7 keeps the OR with 0x20 or 0x30 inside the low nibble; for example, speed 9
     * becomes 7, giving 0x27.
     */
    private fun speed(value: Int) = value.coerceIn(0, 7)

    fun zoomTele(speed: Int) = send(0x81, 0x01, 0x04, 0x07, 0x20 or speed(speed), 0xFF)
    fun zoomWide(speed: Int) = send(0x81, 0x01, 0x04, 0x07, 0x30 or speed(speed), 0xFF)
    fun zoomStop() = send(0x81, 0x01, 0x04, 0x07, 0x00, 0xFF)
    fun focusFar(speed: Int) = send(0x81, 0x01, 0x04, 0x08, 0x20 or speed(speed), 0xFF)
    fun focusNear(speed: Int) = send(0x81, 0x01, 0x04, 0x08, 0x30 or speed(speed), 0xFF)
    fun focusStop() = send(0x81, 0x01, 0x04, 0x08, 0x00, 0xFF)
    fun focusAuto() = send(0x81, 0x01, 0x04, 0x38, 0x02, 0xFF)
    fun focusManual() = send(0x81, 0x01, 0x04, 0x38, 0x03, 0xFF)
    fun whiteBalanceAuto() = send(0x81, 0x01, 0x04, 0x35, 0x00, 0xFF)
    fun whiteBalanceManual() = send(0x81, 0x01, 0x04, 0x35, 0x05, 0xFF)
    /**
     * The gain is split into two nibbles in the last data bytes; 0xA5 sends 0x0A, 0x05, and bits
     * above the low byte are dropped.
     */
    fun redGainDirect(gain: Int) = send(0x81, 0x01, 0x04, 0x43, 0x00, 0x00, gain shr 4 and 0x0F, gain and 0x0F, 0xFF)
    fun blueGainDirect(gain: Int) = send(0x81, 0x01, 0x04, 0x44, 0x00, 0x00, gain shr 4 and 0x0F, gain and 0x0F, 0xFF)

    /** Near focus limit 0x1000-0xB000, one nibble per byte. */
    fun focusNearLimit(limit: Int) =
        send(0x81, 0x01, 0x04, 0x28, limit shr 12 and 0x0F, limit shr 8 and 0x0F, limit shr 4 and 0x0F, limit and 0x0F, 0xFF)
}
