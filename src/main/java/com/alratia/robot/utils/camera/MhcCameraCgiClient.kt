/*
 * Asks a camera over HTTP CGI for its zoom and focus settings. getZoomFocus builds a sensor.cgi
 * GET URL carrying the credentials, action and type, fetches it through HttpHelper, and passes the
 * body to MhcZoomFocusParser. Any exception is logged and gives null, as does a reply the parser
 * rejects.
 */
package com.alratia.robot.utils.camera

import com.alratia.robot.ConstantEnum.DevArgConstant
import android.util.Log
import com.alratia.robot.helpers.HttpHelper
import java.net.URLEncoder

/**
 * MHC 相机 CGI 客户端：查询变焦/对焦信息。
 */
class MhcCameraCgiClient(
	private val httpHelper: HttpHelper = HttpHelper.getInstance(),
	private val host: String = DevArgConstant.host("203.0.113.65"),
	private val userName: String = DEFAULT_USER_NAME,
	private val password: String = DEFAULT_PASSWORD
) {

	fun getZoomFocus(): MhcZoomFocusInfo? {
		val url = buildSensorUrl("get", "zoomFocus")
		return try {
			MhcZoomFocusParser.parse(httpHelper.Get(url, null))
		} catch (e: Exception) {
			Log.e(TAG, "getZoomFocus error: ${e.message}", e)
			null
		}
	}

	private fun buildSensorUrl(action: String, type: String): String =
		"http://$host/cgi-bin/sensor.cgi" +
			"?userName=${encode(userName)}&password=${encode(password)}" +
			"&action=${encode(action)}&type=${encode(type)}"

	/**
	 * Each query value is URL-encoded as UTF-8, so a space becomes + and an & or = inside a value
	 * cannot split the query.
	 */
	private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

	companion object {
		private const val TAG = "MhcCameraCgiClient"
		private const val DEFAULT_USER_NAME = "admin"
		private const val DEFAULT_PASSWORD = "YOUR_CAMERA_PASSWORD"
	}
}
