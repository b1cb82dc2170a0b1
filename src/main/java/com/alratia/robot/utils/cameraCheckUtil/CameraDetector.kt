/*
 * Probes a network camera at a given IP address and returns its model name, or null if no probe
 * finds one. The public entry point delegates to the ONVIF probe. That probe POSTs a
 * GetDeviceInformation SOAP envelope to several ports in turn and pulls the model text out of the
 * reply, first with a regex and then by scanning the parsed DOM. The private HTTP probe fetches a
 * few fixed paths and regex-matches a Model assignment. The private RTSP probe sends OPTIONS over
 * a raw socket and reads the Server header. Every probe treats any exception as a miss and moves
 * on.
 */
package com.alratia.robot.utils.cameraCheckUtil

import android.util.Log
import java.io.StringReader
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.xml.sax.InputSource

/**
 * A singleton, so the OkHttpClient below is built once and shared by every HTTP and ONVIF request.
 */
object CameraDetector {
    val TAG = "CameraDetector"
    /**
     * Each attempt waits at most about 1.5 s to connect and 1.5 s per read, which bounds how long
     * a dead address or port can stall the probes.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(1500, TimeUnit.MILLISECONDS)
        .readTimeout(1500, TimeUnit.MILLISECONDS)
        .build()

    // --- 尝试 HTTP 特征获取 ---
    private fun detectViaHttp(ip: String, port: Int = 80): String? {
        Log.d(TAG, "detectViaHttp: ")
        // Paths are tried in this order, and the first successful response whose body matches ends
        // the search, so later paths are not requested.
        val patterns = listOf(
            "http://$ip:$port/cfg/Info_Log.js",
            "http://$ip:$port/config.cgi",
            "http://$ip:$port/status"
        )

        for (url in patterns) {
            try {
                val request = Request.Builder().url(url).get().build()
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // A missing body becomes an empty string, so the regex below simply finds
                        // nothing.
                        val body = response.body?.string() ?: ""
                        // 正则匹配 Model: "D-15" 或 model = 'ABC'
                        val match = "Model\\s*[:=]\\s*['\"]?(\\w+[-_\\w]*)['\"]?"
                            .toRegex(RegexOption.IGNORE_CASE).find(body)
                        // Group 1 excludes the optional surrounding quotes, and only the first
                        // match in the body is returned.
                        if (match != null) return match.groupValues[1]
                    }
                }
            } catch (e: Exception) { }
        }
        // Reached when every path failed, threw or had no Model match.
        return null
    }

    // --- 尝试 ONVIF SOAP 获取 ---
    private fun detectViaOnvif(ip: String): String? {
        Log.d(TAG, "detectViaOnvif: ")
        // Ports are tried in this order, and the first port that yields a model ends the loop.
        val onvifPorts = listOf(8080, 80, 8899, 8000)
        for (port in onvifPorts) {
            try {
                val url = "http://$ip:$port/onvif/device_service"
                val soapAction = """
                    <s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope">
                        <s:Body>
                            <GetDeviceInformation xmlns="http://www.onvif.org/ver10/device/wsdl"/>
                        </s:Body>
                    </s:Envelope>
                """.trimIndent()

                // The body is created with no media type, so the SOAP content type is set
                // explicitly in the header below.
                val requestBody = RequestBody.create(null, soapAction.toByteArray())
                val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .header("Content-Type", "application/soap+xml; charset=utf-8")
                    .build()

                client.newCall(request).execute().use { response ->


                    if (response.isSuccessful) {
                        val resXml = response.body?.string()
                        if (!resXml.isNullOrEmpty()) {
                            // 方案 A：正则（快）
                            Log.d(TAG, "detectViaOnvif1: ")
                            // The tag names may carry a namespace prefix, so
                            // <tds:Model>IPC-1</tds:Model> yields IPC-1. The lazy group with
                            // DOT_MATCHES_ALL stops at the first closing model tag, even across
                            // line breaks.
                            val regex = Regex("<[^>]*[Mm]odel[^>]*>(.*?)</[^>]*[Mm]odel>", RegexOption.DOT_MATCHES_ALL)
                            val matchResult = regex.find(resXml)

                            if (matchResult != null) {
                                Log.d(TAG, "detectViaOnvif:match ,${matchResult.groupValues[1].trim()} ")
                                return matchResult.groupValues[1].trim()
                            } else {
                                // 方案 B：Android 自带 XML API（稳）
                                try {
                                    Log.d(TAG, "detectViaOnvif2: ")
                                    // With namespace awareness off, prefixed names such as
                                    // tds:Model stay as the node name, so the substring check
                                    // below still sees them.
                                    val factory = DocumentBuilderFactory.newInstance().apply {
                                        isNamespaceAware = false
                                        isExpandEntityReferences = false
                                    }
                                    val builder = factory.newDocumentBuilder()
                                    val document = builder.parse(InputSource(StringReader(resXml)))
                                    Log.d(TAG, "detectViaOnvif3: ")
                                    // 扫描所有标签
                                    val allNodes = document.getElementsByTagName("*")

                                    for (i in 0 until allNodes.length) {
                                        val node = allNodes.item(i)
                                        // Lowercasing makes the "model" check case-insensitive.
                                        val name = node.nodeName.lowercase()
                                        Log.d(TAG, "detectViaOnvif: name = $name")
                                        if (name.contains("model")) {
                                            val value = node.textContent?.trim()
                                            Log.d(TAG, "detectViaOnvif22: $value")
                                            if (!value.isNullOrEmpty()) {
                                                return value
                                            }
                                        }
                                    }


                                } catch (e: Exception) {

                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) { }
        }
        // Returned after every port failed or produced no model text.
        return null
    }

    // --- RTSP 指纹识别 ---
    private fun detectViaRtsp(ip: String, port: Int = 554): String? {
        Log.d(TAG, "detectViaRtsp: ")
        return try {
            // use closes the socket on every path, including when the connect times out after 800
            // ms.
            java.net.Socket().use { socket ->
                socket.connect(java.net.InetSocketAddress(ip, port), 800)
                val rtspDescribe = "OPTIONS rtsp://$ip:$port/ RTSP/1.0\r\nCSeq: 1\r\n\r\n"
                socket.getOutputStream().write(rtspDescribe.toByteArray())

                val buffer = CharArray(1024)
                // There is a single read of up to 1024 chars, so only what arrives in that first
                // read is searched.
                val bytesRead = socket.getInputStream().bufferedReader().read(buffer)
                val response = if (bytesRead > 0) String(buffer, 0, bytesRead) else ""
                Log.d(TAG, "detectViaRtsp: $response")
                // 取 Server 头作为识别结果
                val regex = Regex("Server:\\s*([\\w\\-]+)", RegexOption.IGNORE_CASE)
                // This return leaves the whole function from inside use. The capture stops at the
                // first character that is not a word character or hyphen, e.g. "Server: GStreamer
                // RTSP" gives GStreamer.
                return regex.find(response)?.groupValues?.get(1)
            }
        } catch (e: Exception) { null }
    }

    // --- 统一入口函数 ---
    fun detectCameraModel(ip: String): String? {
        // Only the ONVIF probe decides the result.
        return detectViaOnvif(ip)
    }
}
