/*
 * Finds cameras on the local network and works out an RTSP stream address for a chosen one, using
 * WS-Discovery over UDP plus plain HTTP and SOAP requests whose replies are read with regular
 * expressions rather than an XML parser. search runs one or two scan passes on a shared thread
 * pool. Each pass fans out probe tasks, waits on a latch, then enriches devices that still lack
 * details, and every task writes into one synchronized list where addDeviceUnique merges entries
 * by IP address. getStreamUriSync walks candidate device-service URLs through GetCapabilities,
 * GetProfiles and GetStreamUri, and falls back to a template URL chosen from manufacturer and
 * model. The result is written back into the device's rtspUrl field, and the asynchronous entry
 * points hand their results to callbacks on pool threads.
 */
package com.torbenex.rtsp

import android.util.Base64
import android.util.Log
import java.io.OutputStreamWriter
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * A singleton, so the executor, random source and lookup tables are shared by all callers, and its
 * methods may run on many pool threads at once; between parallel tasks, the result list passed in
 * is the shared mutable state.
 */
object OnvifSearcher {

    private const val TAG = "OnvifSearcher"

    /**
     * Every UDP probe goes to this port, whether it is sent by multicast, by broadcast or to one
     * host.
     */
    private const val UDP_DISCOVERY_PORT = 3702
    /**
     * The WS-Discovery multicast group, used only by the network-wide scan in searchByMulticast.
     */
    private const val MULTICAST_IP = "239.255.255.250"
    /**
     * The limited broadcast address, always placed first in the list built by udpBroadcastTargets.
     */
    private const val GLOBAL_BROADCAST_IP = "255.255.255.255"

    /**
     * Each UDP probe uses this value twice: as the socket read timeout for each receive call, and
     * as the length of the whole receive window after sending. One probeUdp call therefore listens
     * for at most about 3 s after its send rounds.
     */
    private const val DISCOVERY_TIMEOUT_MS = 3000

    /**
     * Tổng thời gian chờ cho một pass scan.
     */
    private const val SEARCH_TOTAL_TIMEOUT_MS = 6500L

    /**
     * Retry nhẹ khi lần đầu scan trả về rỗng.
     */
    private const val SEARCH_RETRY_TOTAL_TIMEOUT_MS = 4500L
    /**
     * Pause before the single retry pass, which runs only when the first pass left the result list
     * empty.
     */
    private const val SEARCH_RETRY_DELAY_MS = 350L

    /**
     * UDP probe không đảm bảo nhận đủ response nếu gửi đúng 1 lần.
     * Gửi một lần đầu và thêm SEND_RETRIES lần lặp lại.
     */
    private const val SEND_RETRIES = 3

    /**
     * Timeouts for the discovery-time HTTP probes in probeHttpSoapUrl and probeCommonHttpInfo. One
     * silent URL can cost up to 1.8 s to connect plus 2.6 s to read, for each request variant
     * tried.
     */
    private const val HTTP_CONNECT_TIMEOUT_MS = 1800
    private const val HTTP_READ_TIMEOUT_MS = 2600

    /**
     * Longer timeouts used only by postSoap while resolving a stream address, where each of its
     * three variants may wait 3 s to connect and 4 s to read.
     */
    private const val SOAP_CONNECT_TIMEOUT_MS = 3000
    private const val SOAP_READ_TIMEOUT_MS = 4000

    /**
     * Port kiểm tra nhanh trước khi gửi HTTP/SOAP.
     * Không dùng để thay thế ONVIF, chỉ dùng để fallback/probe nhanh.
     */
    private val COMMON_ONVIF_PORTS = listOf(
        80,
        8080,
        8000,
        8899,
        8888,
        5000,
        8091,
        8081,
        8999,
        2000,
        2020,
        81,
        82
    )

    /**
     * Paths are tried in this order, and probeHttpSoapPort stops at the first one that yields a
     * device. buildServiceCandidates pairs each of the 13 ports with each of these 7 paths, giving
     * 91 guessed URLs per device.
     */
    private val COMMON_ONVIF_PATHS = listOf(
        "/onvif/device_service",
        "/onvif/device_service/",
        "/onvif/Device",
        "/onvif/device",
        "/device_service",
        "/onvif/services",
        "/onvif/device_service?wsdl"
    )

    /**
     * Một số camera/NVR generic dễ lộ thông tin ở path cũ hoặc CGI,
     * nhưng không đảm bảo SOAP ONVIF.
     */
    private val COMMON_INFO_PATHS = listOf(
        "/cfg/Info_Log.js",
        "/config.cgi",
        "/status",
        "/cgi-bin/magicBox.cgi?action=getSystemInfo",
        "/ISAPI/System/deviceInfo"
    )

    /**
     * Connect timeout for isTcpOpen. A port that neither accepts nor refuses within 600 ms counts
     * as closed, and its HTTP probes are skipped.
     */
    private const val TCP_CHECK_TIMEOUT_MS = 600

    /**
     * Một số Multicast có thể timeout từng lần, gửi lặp giúp tăng khả năng reply.
     */
    private const val PROBE_ROUND_GAP_MS = 180L

    /**
     * Entity table for escapeXml, which is applied to values placed inside SOAP bodies, such as
     * the profile token and the username.
     */
    private val XML_ESCAPE_MAP = mapOf(
        "&" to "&amp;",
        "<" to "&lt;",
        ">" to "&gt;",
        "\"" to "&quot;",
        "'" to "&apos;"
    )

    /**
     * Shared by search, getStreamUri and every parallel probe task. A cached pool creates threads
     * on demand, so an outer search task can block on the latch in runParallelTasks while its
     * sub-tasks still get threads from this same executor.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Supplies the 16 random nonce bytes for each WS-Security header.
     */
    private val secureRandom = SecureRandom()

    /**
     * Search camera qua ONVIF UDP Discovery + HTTP SOAP Probe.
     *
     * targetIp:
     * - null/blank: broadcast + multicast.
     * - có giá trị IPv4/hostname/url: probe cứng vào host đó, không lên camera khác.
     */
    fun search(
        targetIp: String? = null,
        callback: (List<OnvifDevice>) -> Unit
    ) {
        // Reduces the input to a bare host. Null here selects multicast and broadcast discovery
        // instead of probing a single host.
        val finalTargetIp = normalizeTargetIp(targetIp)

        Log.e(TAG, "###################################################")
        Log.e(TAG, "ONVIF_SEARCH_INVOKED | Target: ${finalTargetIp ?: "MULTICAST"}")
        Log.e(TAG, "###################################################")

        // search returns at once, and both the scan and the callback run on an executor thread.
        // Callers that update Android views must post back to the main thread themselves.
        executor.execute {
            // Shared by every probe task in both passes. Collections.synchronizedList locks on the
            // list object itself, which is why addDeviceUnique and enrichDevicesByHttpInfo can use
            // synchronized(results) for multi-step read-and-replace work.
            val results = Collections.synchronizedList(mutableListOf<OnvifDevice>())

            try {
                executeSearchPass(
                    fixedTargetIp = finalTargetIp,
                    results = results,
                    timeoutMs = SEARCH_TOTAL_TIMEOUT_MS
                )

                /**
                 * Nếu lần đầu rỗng, retry một lần ngắn.
                 * Mục đích: xử lý trường hợp interface Wi-Fi/Ethernet chưa warm-up đúng,
                 * hoặc camera phản hồi chậm ở lần probe đầu.
                 */
                if (results.isEmpty()) {
                    Log.w(TAG, "ONVIF first search pass returned empty; retrying once after network warm-up")

                    // The retry writes into the same list, so anything a first-pass task adds
                    // after its wait ended is kept too.
                    Thread.sleep(SEARCH_RETRY_DELAY_MS)

                    executeSearchPass(
                        fixedTargetIp = finalTargetIp,
                        results = results,
                        timeoutMs = SEARCH_RETRY_TOTAL_TIMEOUT_MS
                    )
                }

                // Devices that have a manufacturer come first, then those with a model, then the
                // rest ordered by ipAddress as plain text. Text order puts an address ending in
                // .10 before one ending in .9.
                val finalList = results.toList()
                    .sortedWith(
                        compareByDescending<OnvifDevice> { it.manufacturer.isNotBlank() }
                            .thenByDescending { it.model.isNotBlank() }
                            .thenBy { it.ipAddress }
                    )

                Log.e(TAG, "ONVIF_SEARCH_COMPLETE | Discovered Count: ${finalList.size}")

                // Reports a sorted snapshot. A throwable from either pass is caught below and
                // reported as an empty list instead.
                callback(finalList)
            } catch (t: Throwable) {
                Log.e(TAG, "CRITICAL EXCEPTION in ONVIF search", t)
                callback(emptyList())
            }
        }
    }

    /**
     * Một pass scan hoàn chỉnh.
     * Quét song song bằng executor + latch.
     */
    private fun executeSearchPass(
        fixedTargetIp: String?,
        results: MutableList<OnvifDevice>,
        timeoutMs: Long
    ) {
        // A non-blank target confines probing to that one host; null means a network-wide UDP
        // scan.
        if (!fixedTargetIp.isNullOrBlank()) {
            searchByTargetIp(
                ip = fixedTargetIp,
                results = results,
                timeoutMs = timeoutMs
            )
        } else {
            searchByMulticast(
                results = results,
                timeoutMs = timeoutMs
            )
        }
    }

    private fun searchByTargetIp(
        ip: String,
        results: MutableList<OnvifDevice>,
        timeoutMs: Long
    ) {
        // Fifteen tasks in all: one unicast WS-Discovery probe, one SOAP probe for each of the 13
        // entries in COMMON_ONVIF_PORTS, and one task that reads generic info pages. They run
        // concurrently, and all merge into results.
        val tasks = mutableListOf<() -> Unit>()

        /**
         * UDP unicast trước.
         * Camera nào có bật ONVIF Discovery sẽ phản hồi nhanh khi gửi trực tiếp về IP.
         */
        tasks += {
            probeUdp(
                ip = ip,
                port = UDP_DISCOVERY_PORT,
                results = results,
                isMulticast = false
            )
        }

        /**
         * Fallback HTTP cho camera/NVR generic không discovery UDP.
         * Check TCP trước để tránh send SOAP vào port đóng.
         */
        COMMON_ONVIF_PORTS.forEach { port ->
            tasks += {
                probeHttpSoapPort(
                    ip = ip,
                    port = port,
                    results = results
                )
            }
        }

        // Runs alongside the per-port SOAP tasks and checks the ports itself. A device can be
        // added here from an info page and later merged with SOAP data for the same IP.
        tasks += {
            probeCommonHttpInfo(
                ip = ip,
                results = results
            )
        }

        // Waits at most timeoutMs for the tasks. The enrichment step below starts only after that
        // wait and is not bounded by it.
        runParallelTasks(
            tasks = tasks,
            timeoutMs = timeoutMs
        )

        /**
         * Cho các device mới có serviceUrl nhưng thiếu model/manufacturer/deviceName,
         * gọi thêm SOAP GetDeviceInformation để enrich.
         */
        enrichDevicesByHttpInfo(results)
    }

    private fun searchByMulticast(
        results: MutableList<OnvifDevice>,
        timeoutMs: Long
    ) {
        // One multicast probe plus one broadcast probe for each address from udpBroadcastTargets,
        // each on its own socket.
        val tasks = mutableListOf<() -> Unit>()

        /**
         * Multicast là chuẩn UDP Discovery.
         */
        tasks += {
            probeUdp(
                ip = MULTICAST_IP,
                port = UDP_DISCOVERY_PORT,
                results = results,
                isMulticast = true
            )
        }

        /**
         * Broadcast trực tiếp giới hạn interface.
         * Một số camera/network không nhận multicast đầy đủ, nhưng có thể phản hồi broadcast.
         */
        udpBroadcastTargets().forEach { broadcastIp ->
            tasks += {
                probeUdp(
                    ip = broadcastIp,
                    port = UDP_DISCOVERY_PORT,
                    results = results,
                    isMulticast = false
                )
            }
        }

        runParallelTasks(
            tasks = tasks,
            timeoutMs = timeoutMs
        )

        // Discovery replies never carry firmware or serial fields and may lack names, so devices
        // missing model, manufacturer or name are queried with GetDeviceInformation.
        enrichDevicesByHttpInfo(results)
    }

    /**
     * Runs each task on the executor and waits until all have counted the latch down or timeoutMs
     * passes. A task that throws is logged and still counts down in finally; otherwise one failure
     * would hold the wait for the full timeout. The wait does not cancel tasks, so any still
     * running after it returns keep writing into their result list.
     */
    private fun runParallelTasks(
        tasks: List<() -> Unit>,
        timeoutMs: Long
    ) {
        if (tasks.isEmpty()) return

        val latch = CountDownLatch(tasks.size)

        tasks.forEachIndexed { index, task ->
            executor.execute {
                try {
                    task.invoke()
                } catch (t: Throwable) {
                    Log.w(TAG, "Task#$index failed: ${t.message}")
                } finally {
                    latch.countDown()
                }
            }
        }

        try {
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Log.w(TAG, "Search interrupted: ${e.message}")
            // Restores the interrupt flag that await cleared, so code further up this thread can
            // still see the interruption.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Returns the limited broadcast address first, then the directed broadcast address of each
     * interface that is up and not loopback. The linked set drops duplicates while keeping this
     * order; if enumeration fails, only the global address is returned.
     */
    private fun udpBroadcastTargets(): List<String> {
        val results = linkedSetOf<String>()

        results += GLOBAL_BROADCAST_IP

        try {
            NetworkInterface.getNetworkInterfaces()
                ?.toList()
                .orEmpty()
                .filter { networkInterface ->
                    networkInterface.isUp && !networkInterface.isLoopback
                }
                .flatMap { it.interfaceAddresses ?: emptyList() }
                .mapNotNull { it.broadcast?.hostAddress }
                .filter { it.isNotBlank() }
                .forEach { results += it }
        } catch (t: Throwable) {
            Log.d(TAG, "Failed to enumerate broadcast addresses: ${t.message}")
        }

        return results.toList()
    }

    /**
     * Hỗ trợ WS-Discovery 2004 và 2005.
     */
    private fun getProbeMessages(): List<String> {
        // Fresh message IDs are made on each call. probeUdp calls this once, so all send rounds of
        // one probe reuse the same two IDs.
        val messageId2004 = UUID.randomUUID().toString()
        val messageId2005 = UUID.randomUUID().toString()

        val probe2004 = """
            <?xml version="1.0" encoding="utf-8"?>
            <s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope"
                        xmlns:a="http://schemas.xmlsoap.org/ws/2004/08/addressing"
                        xmlns:d="http://schemas.xmlsoap.org/ws/2004/08/discovery"
                        xmlns:tds="http://www.onvif.org/ver10/device/wsdl">
                <s:Header>
                    <a:MessageID>uuid:$messageId2004</a:MessageID>
                    <a:To s:mustUnderstand="true">urn:schemas-xmlsoap-org:ws:2004:08:discovery</a:To>
                    <a:Action s:mustUnderstand="true">http://schemas.xmlsoap.org/ws/2004/08/discovery/Probe</a:Action>
                </s:Header>
                <s:Body>
                    <d:Probe>
                        <d:Types>tds:Device</d:Types>
                    </d:Probe>
                </s:Body>
            </s:Envelope>
        """.trimIndent()

        val probe2005 = """
            <?xml version="1.0" encoding="utf-8"?>
            <s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope"
                        xmlns:a="http://www.w3.org/2005/08/addressing"
                        xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery"
                        xmlns:tds="http://www.onvif.org/ver10/device/wsdl">
                <s:Header>
                    <a:MessageID>uuid:$messageId2005</a:MessageID>
                    <a:To s:mustUnderstand="true">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>
                    <a:Action s:mustUnderstand="true">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>
                </s:Header>
                <s:Body>
                    <d:Probe>
                        <d:Types>tds:Device</d:Types>
                    </d:Probe>
                </s:Body>
            </s:Envelope>
        """.trimIndent()

        // Both discovery versions are sent in every round: two datagrams per round, or eight in
        // total with SEND_RETRIES set to 3.
        return listOf(probe2004, probe2005)
    }

    /**
     * Sends WS-Discovery probes to one address and collects replies for up to
     * DISCOVERY_TIMEOUT_MS. Each reply becomes a device keyed by the sender's IP, not by any
     * address in the XML, and is merged into results. Any failure, such as an unresolvable host or
     * a send error, is logged and the call ends.
     */
    private fun probeUdp(
        ip: String,
        port: Int,
        results: MutableList<OnvifDevice>,
        isMulticast: Boolean
    ) {
        val mode = if (isMulticast) "UDP-MULTICAST" else "UDP-UNICAST"

        try {
            Log.i(TAG, "[$mode] Probing $ip:$port")

            // A socket on an ephemeral local port. Replies come back to this port, so sending and
            // receiving must share the socket.
            val socket = DatagramSocket()

            socket.use {
                it.soTimeout = DISCOVERY_TIMEOUT_MS
                // Allows sends to broadcast addresses. It is set for every mode, not only
                // broadcast.
                it.broadcast = true

                val target = InetAddress.getByName(ip)
                val probes = getProbeMessages()

                /**
                 * Gửi probe nhiều vòng và nhiều loại WS-Discovery để tăng xác suất bắt đủ camera.
                 */
                repeat(SEND_RETRIES + 1) { _ ->
                    probes.forEach { probe ->
                        val bytes = probe.toByteArray(Charsets.UTF_8)

                        val packet = DatagramPacket(
                            bytes,
                            bytes.size,
                            target,
                            port
                        )

                        it.send(packet)
                    }

                    // Four rounds add about 720 ms of sleep before listening starts. Replies that
                    // arrive meanwhile wait in the socket's receive buffer.
                    Thread.sleep(PROBE_ROUND_GAP_MS)
                }

                // Large enough for any UDP payload. One buffer is reused for every receive,
                // because each reply is decoded into a String before the next receive overwrites
                // it.
                val responseBuffer = ByteArray(65536)
                val startedAt = System.currentTimeMillis()

                // Listening ends when the window elapses or when one receive waits a full
                // soTimeout without data, whichever comes first.
                while (System.currentTimeMillis() - startedAt < DISCOVERY_TIMEOUT_MS) {
                    try {
                        val response = DatagramPacket(responseBuffer, responseBuffer.size)
                        it.receive(response)

                        val fromIp = response.address?.hostAddress.orEmpty()

                        // A reply without a sender address cannot be keyed by IP, so it is
                        // skipped.
                        if (fromIp.isBlank()) {
                            continue
                        }

                        // Only the first response.length bytes belong to this datagram; the rest
                        // of the buffer may still hold an earlier, longer reply.
                        val xml = String(
                            response.data,
                            0,
                            response.length,
                            Charsets.UTF_8
                        )

                        Log.i(TAG, "[$mode] Response from $fromIp: ${xml.take(300)}")

                        val device = parseDiscoveryXml(xml, fromIp)

                        if (device != null) {
                            addDeviceUnique(results, device)
                        }
                    } catch (_: SocketTimeoutException) {
                        break
                    }
                }
            }
        } catch (t: Exception) {
            Log.w(TAG, "[$mode] Failed at $ip:$port: ${t.message}")
        }
    }

    /**
     * Checks that the port accepts TCP, then tries each path until probeHttpSoapUrl returns a
     * device, adds that device and stops. A closed port costs only the 600 ms check.
     */
    private fun probeHttpSoapPort(
        ip: String,
        port: Int,
        results: MutableList<OnvifDevice>
    ) {
        if (!isTcpOpen(ip, port, TCP_CHECK_TIMEOUT_MS)) {
            Log.d(TAG, "[HTTP] TCP closed or timeout: $ip:$port")
            return
        }

        COMMON_ONVIF_PATHS.forEach { path ->
            val url = "http://$ip:$port$path"
            val device = probeHttpSoapUrl(ip, url)

            if (device != null) {
                addDeviceUnique(results, device)
                // Because forEach is inline, this return leaves probeHttpSoapPort itself, and the
                // remaining paths on this port are not tried.
                return
            }
        }
    }

    /**
     * POSTs GetDeviceInformation to one URL, trying each request variant in turn. The first 2xx
     * reply with a non-blank body becomes a device whose fields come from matching tags; these may
     * all be blank if the body is some other page. A 401 or 403 on a URL containing /onvif also
     * counts, as a bare device with only its URL and IP. Any other status or exception moves on to
     * the next variant, and null means none was accepted.
     */
    private fun probeHttpSoapUrl(
        ip: String,
        urlString: String
    ): OnvifDevice? {
        getDeviceInformationRequests().forEach { request ->
            var connection: HttpURLConnection? = null

            try {
                Log.d(TAG, "[HTTP] Probing $urlString | ${request.contentType}")

                connection = URL(urlString).openConnection() as HttpURLConnection

                connection.apply {
                    requestMethod = "POST"
                    connectTimeout = HTTP_CONNECT_TIMEOUT_MS
                    readTimeout = HTTP_READ_TIMEOUT_MS
                    doInput = true
                    doOutput = true
                    useCaches = false
                    // Redirects are not followed, so a 3xx reply counts as a failed variant.
                    instanceFollowRedirects = false
                    setRequestProperty("Content-Type", request.contentType)
                    setRequestProperty("Connection", "close")

                    request.soapAction?.let {
                        setRequestProperty("SOAPAction", it)
                    }
                }

                // Writing and closing the body sends the request; reading responseCode afterwards
                // waits for the reply.
                OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                    writer.write(request.body)
                }

                val responseCode = connection.responseCode

                val responseBody = if (responseCode in 200..299) {
                    connection.inputStream?.use {
                        String(it.readBytes(), Charsets.UTF_8)
                    }.orEmpty()
                } else {
                    connection.errorStream?.use {
                        String(it.readBytes(), Charsets.UTF_8)
                    }.orEmpty()
                }

                Log.d(
                    TAG,
                    "[HTTP] $urlString responseCode=$responseCode, body=${responseBody.take(240)}"
                )

                if (responseCode in 200..299 && responseBody.isNotBlank()) {
                    return OnvifDevice(
                        serviceUrl = urlString,
                        ipAddress = ip,
                        model = extractExactTagValue(responseBody, "Model").unescapeXml(),
                        manufacturer = extractExactTagValue(responseBody, "Manufacturer").unescapeXml(),
                        firmwareVersion = extractExactTagValue(responseBody, "FirmwareVersion").unescapeXml(),
                        serialNumber = extractExactTagValue(responseBody, "SerialNumber").unescapeXml(),
                        deviceName = extractExactTagValue(responseBody, "DeviceName").unescapeXml()
                    )
                }

                // A 401 or 403 on an /onvif path is taken as a device-service endpoint that wants
                // credentials, so the device is kept without details.
                if (
                    (responseCode == 401 || responseCode == 403) &&
                    urlString.contains("/onvif", ignoreCase = true)
                ) {
                    return OnvifDevice(
                        serviceUrl = urlString,
                        ipAddress = ip
                    )
                }
            } catch (t: Exception) {
                Log.d(TAG, "[HTTP] Failed $urlString: ${t.message}")
            } finally {
                connection?.disconnect()
            }
        }

        return null
    }

    /**
     * Four variants of the same GetDeviceInformation call, tried in order: SOAP 1.2 with a default
     * namespace; SOAP 1.2 with a prefixed element and the action in the Content-Type; the same
     * body with a SOAPAction header; and a SOAP 1.1 envelope sent as text/xml with a quoted
     * SOAPAction.
     */
    private fun getDeviceInformationRequests(): List<SoapPostRequest> {
        val bodySoap12 = """
            <?xml version="1.0" encoding="utf-8"?>
            <s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope">
                <s:Body>
                    <GetDeviceInformation xmlns="http://www.onvif.org/ver10/device/wsdl"/>
                </s:Body>
            </s:Envelope>
        """.trimIndent()

        val bodySoap12WithoutDefaultNamespace = """
            <?xml version="1.0" encoding="utf-8"?>
            <s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope"
                        xmlns:tds="http://www.onvif.org/ver10/device/wsdl">
                <s:Body>
                    <tds:GetDeviceInformation/>
                </s:Body>
            </s:Envelope>
        """.trimIndent()

        // Only the envelope namespace changes; the body element stays prefixed.
        val bodySoap11 = bodySoap12WithoutDefaultNamespace.replace(
            "http://www.w3.org/2003/05/soap-envelope",
            "http://schemas.xmlsoap.org/soap/envelope/"
        )

        return listOf(
            SoapPostRequest(
                body = bodySoap12,
                contentType = "application/soap+xml; charset=utf-8"
            ),
            SoapPostRequest(
                body = bodySoap12WithoutDefaultNamespace,
                contentType = "application/soap+xml; charset=utf-8; action=\"http://www.onvif.org/ver10/device/wsdl/GetDeviceInformation\""
            ),
            SoapPostRequest(
                body = bodySoap12WithoutDefaultNamespace,
                contentType = "application/soap+xml; charset=utf-8",
                soapAction = "http://www.onvif.org/ver10/device/wsdl/GetDeviceInformation"
            ),
            SoapPostRequest(
                body = bodySoap11,
                contentType = "text/xml; charset=utf-8",
                soapAction = "\"http://www.onvif.org/ver10/device/wsdl/GetDeviceInformation\""
            )
        )
    }

    /**
     * Reads generic info pages instead of SOAP. It GETs each known info path on every open port
     * and scans the text for a model, manufacturer or name. The first page that yields any of the
     * three adds a device and ends the whole function, because the inline forEach lets the return
     * exit it.
     */
    private fun probeCommonHttpInfo(
        ip: String,
        results: MutableList<OnvifDevice>
    ) {
        COMMON_ONVIF_PORTS.forEach { port ->
            if (!isTcpOpen(ip, port, TCP_CHECK_TIMEOUT_MS)) return@forEach

            COMMON_INFO_PATHS.forEach { path ->
                val url = "http://$ip:$port$path"

                var connection: HttpURLConnection? = null

                try {
                    connection = (URL(url).openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        connectTimeout = HTTP_CONNECT_TIMEOUT_MS
                        readTimeout = HTTP_READ_TIMEOUT_MS
                        doInput = true
                        useCaches = false
                        setRequestProperty("Connection", "close")
                    }

                    val responseCode = connection.responseCode

                    val responseBody = if (responseCode in 200..299) {
                        connection.inputStream.use {
                            String(it.readBytes(), Charsets.UTF_8)
                        }
                    } else {
                        connection.errorStream?.use {
                            String(it.readBytes(), Charsets.UTF_8)
                        }.orEmpty()
                    }

                    if (responseCode in 200..299 && responseBody.isNotBlank()) {
                        val model = extractModelFromAnyText(responseBody)
                        val manufacturer = extractManufacturerFromAnyText(responseBody)
                        val deviceName = extractDeviceNameFromAnyText(responseBody)

                        if (model.isNotBlank() || manufacturer.isNotBlank() || deviceName.isNotBlank()) {
                            // This service URL is a guess on the same port and is not checked
                            // here. Enrichment and stream resolution try it along with the other
                            // candidates.
                            val serviceUrl = "http://$ip:$port/onvif/device_service"
                            addDeviceUnique(
                                results = results,
                                device = OnvifDevice(
                                    serviceUrl = serviceUrl,
                                    ipAddress = ip,
                                    model = model,
                                    manufacturer = manufacturer,
                                    deviceName = deviceName
                                )
                            )
                            return
                        }
                    }
                } catch (t: Exception) {
                    Log.d(TAG, "[INFO] Failed $url: ${t.message}")
                } finally {
                    connection?.disconnect()
                }
            }
        }
    }

    /**
     * Fills gaps for devices missing a model, manufacturer or name. Service candidates are tried
     * one after another with probeHttpSoapUrl until one answers, and the answer is merged by IP,
     * keeping the longer existing text. Each device can cost up to 92 URLs times four variants,
     * and none of this is bounded by the pass timeout.
     */
    private fun enrichDevicesByHttpInfo(results: MutableList<OnvifDevice>) {
        // Copied under the list's lock so iteration does not race with tasks that are still adding
        // devices; merges go back into the live list.
        val snapshot = synchronized(results) {
            results.toList()
        }

        snapshot.forEach { device ->
            if (
                device.model.isNotBlank() &&
                device.manufacturer.isNotBlank() &&
                device.deviceName.isNotBlank()
            ) {
                return@forEach
            }

            val serviceCandidates = buildServiceCandidates(device)

            for (serviceUrl in serviceCandidates) {
                val enriched = probeHttpSoapUrl(device.ipAddress, serviceUrl)

                if (enriched != null) {
                    // A bare 401/403 result also ends the search for this device, even though it
                    // adds no new text.
                    addDeviceUnique(results, enriched)
                    break
                }
            }
        }
    }

    /**
     * Runs getStreamUriSync on the executor and passes its result to the callback on that pool
     * thread. The value passed is never null, since the sync version always falls back to a
     * template URL.
     */
    fun getStreamUri(
        device: OnvifDevice,
        credentials: OnvifCredentials = OnvifCredentials(),
        callback: (String?) -> Unit
    ) {
        executor.execute {
            val result = getStreamUriSync(device, credentials)
            callback(result)
        }
    }

    /**
     * Tries each service candidate in order: GetCapabilities to find media service URLs, then
     * GetProfiles for profile tokens, then GetStreamUri for each token. The first reply that holds
     * an rtsp URL is normalized, stored in device.rtspUrl and returned. An exception on one
     * candidate moves on to the next. If every candidate fails, a template from getCommonRtspUrl
     * is normalized, stored and returned instead.
     */
    fun getStreamUriSync(
        device: OnvifDevice,
        credentials: OnvifCredentials = OnvifCredentials()
    ): String {
        val serviceCandidates = buildServiceCandidates(device)

        for (deviceServiceUrl in serviceCandidates) {
            try {
                Log.i(TAG, "[URI] Resolving media service from $deviceServiceUrl")

                val mediaServices = resolveMediaServiceUrls(
                    deviceServiceUrl = deviceServiceUrl,
                    credentials = credentials
                )

                // When GetCapabilities yields no media URL, GetProfiles and GetStreamUri are sent
                // to the device service URL itself.
                val mediaServiceCandidates = if (mediaServices.isNotEmpty()) {
                    mediaServices
                } else {
                    listOf(deviceServiceUrl)
                }

                for (mediaServiceUrl in mediaServiceCandidates) {
                    val profiles = getProfileTokens(
                        mediaServiceUrl = mediaServiceUrl,
                        credentials = credentials
                    )

                    Log.i(TAG, "[URI] Profiles from $mediaServiceUrl: $profiles")

                    for (profileToken in profiles) {
                        val responseXml = postSoap(
                            urlString = mediaServiceUrl,
                            soapAction = "http://www.onvif.org/ver10/media/wsdl/GetStreamUri",
                            body = getStreamUriMessage(
                                profileToken = profileToken,
                                credentials = credentials
                            )
                        ) ?: continue

                        // A failed request moves on to the next profile token, and so does a reply
                        // without an rtsp URL.
                        val rawRtspUrl = extractRtspUriFromStreamUriXml(responseXml)
                        Log.e(TAG, "getStreamUriSync rawRtsp: ${rawRtspUrl}")
                        if (rawRtspUrl.startsWith("rtsp://", ignoreCase = true)) {
                            // appendCredentials is false, so the URL keeps only user info that the
                            // camera itself returned. A missing port becomes 554, and a loopback
                            // or wildcard host becomes device.ipAddress.
                            val finalRtspUrl = normalizeRtspUrl(
                                rtspUrl = rawRtspUrl,
                                fallbackHost = device.ipAddress,
                                credentials = credentials,
                                appendCredentials = false
                            )

                            device.rtspUrl = finalRtspUrl
                            Log.i(TAG, "[URI] RTSP resolved: $finalRtspUrl")

                            return finalRtspUrl
                        }
                    }
                }
            } catch (t: Exception) {
                Log.w(TAG, "[URI] Failed with $deviceServiceUrl: ${t.message}")
            }
        }

        // getCommonRtspUrl also writes device.rtspUrl; the normalized value assigned below
        // replaces it.
        val fallbackRtspUrl = normalizeRtspUrl(
            rtspUrl = getCommonRtspUrl(device),
            fallbackHost = device.ipAddress,
            credentials = credentials,
            appendCredentials = false
        )

        device.rtspUrl = fallbackRtspUrl

        Log.w(TAG, "[URI] Falling back to guessed RTSP: $fallbackRtspUrl")

        return fallbackRtspUrl
    }

    /**
     * Requests every capability category; resolveMediaServiceUrls reads the service XAddrs from
     * the reply.
     */
    private fun getCapabilitiesMessage(
        credentials: OnvifCredentials?
    ): String {
        return soapEnvelope(credentials) {
            """
                <tds:GetCapabilities xmlns:tds="http://www.onvif.org/ver10/device/wsdl">
                    <tds:Category>All</tds:Category>
                </tds:GetCapabilities>
            """.trimIndent()
        }
    }

    private fun getProfilesMessage(
        credentials: OnvifCredentials?
    ): String {
        return soapEnvelope(credentials) {
            """
                <trt:GetProfiles xmlns:trt="http://www.onvif.org/ver10/media/wsdl"/>
            """.trimIndent()
        }
    }

    /**
     * The tt prefix used here is declared on the envelope by soapEnvelope. The token is escaped,
     * so characters such as & or < in it cannot break the XML.
     */
    private fun getStreamUriMessage(
        profileToken: String,
        credentials: OnvifCredentials?
    ): String {
        return soapEnvelope(credentials) {
            """
                <trt:GetStreamUri xmlns:trt="http://www.onvif.org/ver10/media/wsdl">
                    <trt:StreamSetup>
                        <tt:Stream>RTP-Unicast</tt:Stream>
                        <tt:Transport>
                            <tt:Protocol>RTSP</tt:Protocol>
                        </tt:Transport>
                    </trt:StreamSetup>
                    <trt:ProfileToken>${escapeXml(profileToken)}</trt:ProfileToken>
                </trt:GetStreamUri>
            """.trimIndent()
        }
    }

    /**
     * Wraps a body in a SOAP 1.2 envelope and adds a WS-Security header only when a username is
     * set; with no credentials the Header element is present but empty. postSoap may later swap
     * the envelope namespace for SOAP 1.1.
     */
    private fun soapEnvelope(
        credentials: OnvifCredentials?,
        bodyProvider: () -> String
    ): String {
        val securityHeader = if (
            credentials != null &&
            credentials.username.isNotBlank()
        ) {
            buildWsSecurityHeader(credentials)
        } else {
            null
        }

        return """
            <?xml version="1.0" encoding="utf-8"?>
            <s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope"
                        xmlns:tt="http://www.onvif.org/ver10/schema">
                <s:Header>${securityHeader.orEmpty()}</s:Header>
                <s:Body>
                    ${bodyProvider()}
                </s:Body>
            </s:Envelope>
        """.trimIndent()
    }

    /**
     * Builds a WS-Security UsernameToken with a password digest: Base64 of SHA-1 over the raw 16
     * nonce bytes, then the Created text, then the password, in that order. The device recomputes
     * this digest from the nonce and Created values in the XML, so those must be exactly the bytes
     * and string hashed here.
     */
    private fun buildWsSecurityHeader(
        credentials: OnvifCredentials
    ): String {
        val nonceBytes = ByteArray(16)

        secureRandom.nextBytes(nonceBytes)

        // UTC, to the second, with a literal Z. SimpleDateFormat instances must not be shared
        // between threads, and headers can be built on several pool threads, so a new one is made
        // per call.
        val created = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.US
        ).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())

        val digest = MessageDigest.getInstance("SHA-1").digest(
            nonceBytes +
                created.toByteArray(Charsets.UTF_8) +
                credentials.password.toByteArray(Charsets.UTF_8)
        )

        val passwordDigest = Base64.encodeToString(
            digest,
            Base64.NO_WRAP
        )

        val nonce = Base64.encodeToString(
            nonceBytes,
            Base64.NO_WRAP
        )

        return """
            <wsse:Security s:mustUnderstand="true"
                xmlns:wsse="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"
                xmlns:wsu="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd">
                <wsse:UsernameToken>
                    <wsse:Username>${escapeXml(credentials.username)}</wsse:Username>
                    <wsse:Password Type="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest">$passwordDigest</wsse:Password>
                    <wsse:Nonce EncodingType="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary">$nonce</wsse:Nonce>
                    <wsu:Created>$created</wsu:Created>
                </wsse:UsernameToken>
            </wsse:Security>
        """.trimIndent()
    }

    /**
     * Returns media service URLs from a GetCapabilities reply, or an empty list when the call
     * fails. Media and Media2 XAddrs are preferred; if none match, every XAddr containing /onvif
     * is used, which can include non-media services. Each URL is unescaped and normalized, with
     * the device URL's host replacing an unusable one, then de-duplicated. URLs that fail to parse
     * are dropped.
     */
    private fun resolveMediaServiceUrls(
        deviceServiceUrl: String,
        credentials: OnvifCredentials
    ): List<String> {
        val responseXml = postSoap(
            urlString = deviceServiceUrl,
            soapAction = "http://www.onvif.org/ver10/device/wsdl/GetCapabilities",
            body = getCapabilitiesMessage(credentials)
        ) ?: return emptyList()

        // Blank when the device service URL does not parse.
        val host = runCatching {
            URI(deviceServiceUrl).host
        }.getOrNull().orEmpty()

        val mediaXAddrs = mutableListOf<String>()
        mediaXAddrs.addAll(extractMediaXAddrs(responseXml))

        if (mediaXAddrs.isEmpty()) {
            mediaXAddrs.addAll(
                extractAllExactTagValues(responseXml, "XAddr")
                    .filter { it.contains("/onvif", ignoreCase = true) }
            )
        }

        return mediaXAddrs
            .map { it.unescapeXml() }
            .mapNotNull {
                runCatching {
                    normalizeHttpServiceUrl(it, host)
                }.getOrNull()
            }
            .distinct()
    }

    /**
     * Captures the first XAddr inside each Media or Media2 element, with any namespace prefix, in
     * any letter case and across lines. Lazy matching keeps one match from running into the next
     * element, and the word boundary stops Media from matching longer element names.
     */
    private fun extractMediaXAddrs(xml: String): List<String> {
        val results = mutableListOf<String>()

        val regex = Pattern.compile(
            "<(?:[A-Za-z_][\\w.-]*:)?Media2?\\b[^>]*>.*?<(?:[A-Za-z_][\\w.-]*:)?XAddr\\b[^>]*>(.*?)</(?:[A-Za-z_][\\w.-]*:)?XAddr>.*?</(?:[A-Za-z_][\\w.-]*:)?Media2?>",
            PATTERN_FLAGS
        )

        val matcher = regex.matcher(xml)

        while (matcher.find()) {
            matcher.group(1)
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.let { results.add(it) }
        }

        return results
    }

    /**
     * Returns profile tokens from GetProfiles, trimmed, unescaped and de-duplicated in reply
     * order, so the first profile listed is tried first. If the call fails or yields no tokens,
     * the fixed guesses from defaultProfileTokens are returned instead.
     */
    private fun getProfileTokens(
        mediaServiceUrl: String,
        credentials: OnvifCredentials
    ): List<String> {
        val responseXml = postSoap(
            urlString = mediaServiceUrl,
            soapAction = "http://www.onvif.org/ver10/media/wsdl/GetProfiles",
            body = getProfilesMessage(credentials)
        ) ?: return defaultProfileTokens()

        val tokens = mutableListOf<String>()

        // Matches only a double-quoted token attribute on a Profiles element.
        val regex = Pattern.compile(
            "<(?:[A-Za-z_][\\w.-]*:)?Profiles\\b[^>]*\\btoken\\s*=\\s*\"([^\"]+)\"",
            PATTERN_FLAGS
        )

        val matcher = regex.matcher(responseXml)

        while (matcher.find()) {
            matcher.group(1)
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.let { tokens.add(it.unescapeXml()) }
        }

        // ifEmpty covers a successful reply that contains no token attributes.
        return tokens.distinct().ifEmpty {
            defaultProfileTokens()
        }
    }

    /**
     * Guessed tokens, tried in this order when none are known; each one costs a GetStreamUri round
     * trip.
     */
    private fun defaultProfileTokens(): List<String> {
        return listOf(
            "Profile_1",
            "profile1",
            "Profile1",
            "main",
            "0",
            "1"
        )
    }

    /**
     * POSTs one SOAP body in three ways: SOAP 1.2 with the action in the Content-Type, SOAP 1.2
     * with a SOAPAction header, and the body rewritten to the SOAP 1.1 envelope namespace and sent
     * as text/xml. The first 2xx reply with a non-blank body is returned, and non-2xx replies are
     * logged with their error text. Null means every variant failed.
     */
    private fun postSoap(
        urlString: String,
        soapAction: String,
        body: String
    ): String? {
        val requests = listOf(
            SoapPostRequest(
                body = body,
                contentType = "application/soap+xml; charset=utf-8; action=\"$soapAction\""
            ),
            SoapPostRequest(
                body = body,
                contentType = "application/soap+xml; charset=utf-8",
                soapAction = soapAction
            ),
            SoapPostRequest(
                body = body.replace(
                    "http://www.w3.org/2003/05/soap-envelope",
                    "http://schemas.xmlsoap.org/soap/envelope/"
                ),
                contentType = "text/xml; charset=utf-8",
                soapAction = "\"$soapAction\""
            )
        )

        requests.forEach { request ->
            var connection: HttpURLConnection? = null

            try {
                connection = (URL(urlString).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = SOAP_CONNECT_TIMEOUT_MS
                    readTimeout = SOAP_READ_TIMEOUT_MS
                    doInput = true
                    doOutput = true
                    useCaches = false
                    instanceFollowRedirects = false
                    setRequestProperty("Content-Type", request.contentType)
                    setRequestProperty("Connection", "close")

                    request.soapAction?.let {
                        setRequestProperty("SOAPAction", it)
                    }
                }

                OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                    writer.write(request.body)
                }

                val responseCode = connection.responseCode

                val responseText = if (responseCode in 200..299) {
                    connection.inputStream?.use {
                        String(it.readBytes(), Charsets.UTF_8)
                    }.orEmpty()
                } else {
                    connection.errorStream?.use {
                        String(it.readBytes(), Charsets.UTF_8)
                    }.orEmpty()
                }

                if (responseCode in 200..299 && responseText.isNotBlank()) {
                    return responseText
                } else {
                    Log.w(
                        TAG,
                        "[SOAP] $urlString returned $responseCode: ${responseText.take(256)}"
                    )
                }
            } catch (t: Exception) {
                Log.d(TAG, "[SOAP] Failed $urlString: ${t.message}")
            } finally {
                connection?.disconnect()
            }
        }

        return null
    }

    /**
     * Turns one discovery reply into a device for fromIp. A device is returned for every reply;
     * one with no XAddrs or Scopes gets the default URL on port 80 and blank text fields.
     */
    private fun parseDiscoveryXml(
        xml: String,
        fromIp: String
    ): OnvifDevice? {
        val rawXAddrs = extractExactTagValue(xml, "XAddrs")

        val serviceUrl = rawXAddrs
            .trim()
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }
            .firstOrNull { it.startsWith("http://", ignoreCase = true) || it.startsWith("https://", ignoreCase = true) }
            ?.let {
                runCatching {
                    normalizeHttpServiceUrl(it, fromIp)
                }.getOrNull()
            }
            ?: "http://$fromIp:80/onvif/device_service"

        val scopes = extractExactTagValue(xml, "Scopes")

        var model = ""
        var manufacturer = ""
        var deviceName = ""

        // Scopes are space-separated URIs. Each one is URL-decoded, or kept as it is if decoding
        // fails, and the text after its last slash becomes the value; a scope ending in
        // /name/Front%20Door gives the name Front Door.
        scopes
            .trim()
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }
            .forEach { scope ->
                val decodedScope = runCatching {
                    URLDecoder.decode(scope, "UTF-8")
                }.getOrDefault(scope)

                // A later scope of the same kind overwrites an earlier one. A hardware scope fills
                // the model only while no model has been seen, but a model scope that comes after
                // it still overwrites it.
                when {
                    decodedScope.contains("/manufacturer/", ignoreCase = true) -> {
                        manufacturer = decodedScope.substringAfterLast("/")
                    }

                    decodedScope.contains("/model/", ignoreCase = true) -> {
                        model = decodedScope.substringAfterLast("/")
                    }

                    decodedScope.contains("/name/", ignoreCase = true) -> {
                        deviceName = decodedScope.substringAfterLast("/")
                    }

                    decodedScope.contains("/hardware/", ignoreCase = true) -> {
                        if (model.isBlank()) {
                            model = decodedScope.substringAfterLast("/")
                        }
                    }
                }
            }

        // Firmware and serial number are left blank; they can only be filled later, when a
        // GetDeviceInformation result is merged in.
        return OnvifDevice(
            serviceUrl = serviceUrl,
            ipAddress = fromIp,
            model = model.unescapeXml(),
            manufacturer = manufacturer.unescapeXml(),
            firmwareVersion = "",
            serialNumber = "",
            deviceName = deviceName.unescapeXml()
        )
    }

    /**
     * Lists the URLs to try for a device. Its own service URL comes first, normalized with its IP
     * as the fallback host, if it is http or https; then every pairing of COMMON_ONVIF_PORTS and
     * COMMON_ONVIF_PATHS on the device IP. distinct keeps first occurrences, so the known URL
     * stays first even when a guess repeats it.
     */
    private fun buildServiceCandidates(device: OnvifDevice): List<String> {
        val candidates = mutableListOf<String>()

        val originalServiceUrl = device.serviceUrl.trim()

        if (
            originalServiceUrl.startsWith("http://", ignoreCase = true) ||
            originalServiceUrl.startsWith("https://", ignoreCase = true)
        ) {
            runCatching {
                normalizeHttpServiceUrl(originalServiceUrl, device.ipAddress)
            }.getOrNull()?.let {
                candidates.add(it)
            }
        }

        COMMON_ONVIF_PORTS.forEach { port ->
            COMMON_ONVIF_PATHS.forEach { path ->
                candidates.add("http://${device.ipAddress}:$port$path")
            }
        }

        return candidates.distinct()
    }

    /**
     * Reduces user input to a host. URLs with an http, https or rtsp scheme are parsed for their
     * host. Other input drops a leading slash and anything after the first slash or colon, so
     * /cam:80/x becomes cam. Blank input, or a URL without a host, gives null.
     */
    private fun normalizeTargetIp(targetIp: String?): String? {
        val raw = targetIp?.trim().orEmpty()

        if (raw.isBlank()) return null

        val host = if (
            raw.startsWith("http://", ignoreCase = true) ||
            raw.startsWith("https://", ignoreCase = true) ||
            raw.startsWith("rtsp://", ignoreCase = true)
        ) {
            runCatching { URI(raw).host }.getOrNull().orEmpty()
        } else {
            raw
                .removePrefix("/")
                .substringBefore("/")
                .substringBefore(":")
                .trim()
        }

        return host.ifBlank { null }
    }

    /**
     * Rebuilds an XAddr-style URL. The scheme defaults to http, an unusable host becomes
     * fallbackHost, and a blank path becomes /onvif/device_service. Port, user info, query and
     * fragment are kept, and a port of -1 means none and is left out. Bad input makes URI throw,
     * and every caller catches that.
     */
    private fun normalizeHttpServiceUrl(
        rawUrl: String,
        fallbackHost: String
    ): String {
        val uri = URI(rawUrl.trim())

        val scheme = uri.scheme ?: "http"

        val host = uri.host
            ?.takeIf { isUsableHost(it) }
            ?: fallbackHost

        val path = uri.path
            ?.takeIf { it.isNotBlank() }
            ?: "/onvif/device_service"

        return URI(
            scheme,
            uri.userInfo,
            host,
            uri.port,
            path,
            uri.query,
            uri.fragment
        ).toString()
    }

    fun normalizeRtspUrl(
        rtspUrl: String,
        fallbackHost: String,
        credentials: OnvifCredentials = OnvifCredentials(),
        appendCredentials: Boolean = false
    ): String {
        val raw = rtspUrl.trim()

        return runCatching {
            val uri = URI(raw)

            val scheme = uri.scheme ?: "rtsp"

            val host = uri.host
                ?.takeIf { isUsableHost(it) }
                ?: fallbackHost

            val userInfo = when {
                !uri.userInfo.isNullOrBlank() -> {
                    uri.userInfo
                }

                appendCredentials &&
                        credentials.username.isNotBlank() -> {
                    "${credentials.username}:${credentials.password}"
                }

                else -> {
                    null
                }
            }

            URI(
                scheme,
                userInfo,
                host,
                if (uri.port > 0) uri.port else 554,
                uri.path,
                uri.query,
                uri.fragment
            ).toString()
        }.getOrElse {
            raw
        }
    }

    /**
     * Adds a device, or merges it by ipAddress under the list's lock, so two tasks reporting the
     * same IP cannot both append. On a merge, the service URL with the higher serviceUrlScore
     * wins, each text field keeps the longer value, and an existing rtspUrl is kept over the new
     * one.
     */
    private fun addDeviceUnique(
        results: MutableList<OnvifDevice>,
        device: OnvifDevice
    ) {
        synchronized(results) {
            val existingIndex = results.indexOfFirst { it.ipAddress == device.ipAddress }

            if (existingIndex < 0) {
                Log.e(TAG, "[+] NEW_DEVICE_FOUND: ${device.ipAddress}, manufacturer=${device.manufacturer}, model=${device.model}, url=${device.serviceUrl}")
                results.add(device)
                return
            }

            val oldDevice = results[existingIndex]

            val merged = oldDevice.copy(
                serviceUrl = chooseBetterServiceUrl(oldDevice.serviceUrl, device.serviceUrl),

                model = chooseBetterText(
                    oldValue = oldDevice.model,
                    newValue = device.model
                ),

                manufacturer = chooseBetterText(
                    oldValue = oldDevice.manufacturer,
                    newValue = device.manufacturer
                ),

                firmwareVersion = chooseBetterText(
                    oldValue = oldDevice.firmwareVersion,
                    newValue = device.firmwareVersion
                ),

                serialNumber = chooseBetterText(
                    oldValue = oldDevice.serialNumber,
                    newValue = device.serialNumber
                ),

                deviceName = chooseBetterText(
                    oldValue = oldDevice.deviceName,
                    newValue = device.deviceName
                ),

                rtspUrl = oldDevice.rtspUrl ?: device.rtspUrl
            )

            results[existingIndex] = merged
            Log.e(TAG, "[+] DEVICE_UPDATED: ${merged.ipAddress}, manufacturer=${merged.manufacturer}, model=${merged.model}, url=${merged.serviceUrl}")
        }
    }

    /**
     * Keeps the longer non-blank text and prefers the old value on ties. Example: old Cam and new
     * Cam Pro give Cam Pro; old Cam Pro and new Cam give Cam Pro; a blank old value and new X give
     * X.
     */
    private fun chooseBetterText(
        oldValue: String,
        newValue: String
    ): String {
        return when {
            oldValue.isNotBlank() -> {
                val oldLength = oldValue.length
                val newLength = newValue.length

                when {
                    oldLength >= newLength -> oldValue
                    newValue.isNotBlank() -> newValue
                    else -> oldValue
                }
            }

            newValue.isNotBlank() -> {
                newValue
            }

            else -> {
                oldValue
            }
        }
    }

    /**
     * A blank old URL loses to anything. Otherwise the new URL must score strictly higher, so
     * equal scores keep the URL seen first.
     */
    private fun chooseBetterServiceUrl(
        oldValue: String,
        newValue: String
    ): String {
        return when {
            oldValue.isBlank() -> newValue
            newValue.isNotBlank() -> {
                val oldScore = serviceUrlScore(oldValue)
                val newScore = serviceUrlScore(newValue)

                if (newScore > oldScore) {
                    newValue
                } else {
                    oldValue
                }
            }

            else -> oldValue
        }
    }

    private fun serviceUrlScore(url: String): Int {
        var score = 0

        if (
            url.startsWith("http://", ignoreCase = true) ||
            url.startsWith("https://", ignoreCase = true)
        ) {
            score += 10
        }

        if (url.contains("/onvif", ignoreCase = true)) {
            score += 10
        }

        if (url.contains("device_service", ignoreCase = true)) {
            score += 5
        }

        if (
            !url.contains("0.0.0.0") &&
            !url.contains("127.0.0.1") &&
            !url.contains("localhost", ignoreCase = true)
        ) {
            score += 3
        }

        return score
    }

    /**
     * Case-insensitive so tag names match in any letter case, and DOTALL so a tag's value can span
     * lines.
     */
    private const val PATTERN_FLAGS =
        Pattern.CASE_INSENSITIVE or Pattern.DOTALL

    /**
     * One request variant; a null soapAction means no SOAPAction header is sent.
     */
    private data class SoapPostRequest(
        val body: String,
        val contentType: String,
        val soapAction: String? = null
    )

    /**
     * Returns the trimmed text of the first element with this local name, with any namespace
     * prefix and in any letter case, or a blank string if there is none. The word boundary stops
     * Model from matching ModelNumber, and the lazy group ends at the first matching closing tag.
     */
    private fun extractExactTagValue(
        xml: String,
        tagName: String
    ): String {
        val regex = Pattern.compile(
            "<(?:[A-Za-z_][\\w.-]*:)?${Pattern.quote(tagName)}\\b[^>]*>(.*?)</(?:[A-Za-z_][\\w.-]*:)?${Pattern.quote(tagName)}>",
            PATTERN_FLAGS
        )

        val matcher = regex.matcher(xml)

        return if (matcher.find()) {
            matcher.group(1)?.trim().orEmpty()
        } else {
            ""
        }
    }

    /**
     * Uses the same pattern as extractExactTagValue but collects every non-blank value, in
     * document order.
     */
    private fun extractAllExactTagValues(
        xml: String,
        tagName: String
    ): List<String> {
        val results = mutableListOf<String>()

        val regex = Pattern.compile(
            "<(?:[A-Za-z_][\\w.-]*:)?${Pattern.quote(tagName)}\\b[^>]*>(.*?)</(?:[A-Za-z_][\\w.-]*:)?${Pattern.quote(tagName)}>",
            PATTERN_FLAGS
        )

        val matcher = regex.matcher(xml)

        while (matcher.find()) {
            matcher.group(1)
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.let { results.add(it) }
        }

        return results
    }

    /**
     * Takes the Uri element first. If that is not itself an rtsp URL, it looks for one inside that
     * text, then anywhere in the unescaped reply. A blank result makes getStreamUriSync try the
     * next profile.
     */
    private fun extractRtspUriFromStreamUriXml(xml: String): String {
        val exactUri = extractExactTagValue(xml, "Uri").unescapeXml().trim()

        if (exactUri.startsWith("rtsp://", ignoreCase = true)) {
            return exactUri
        }

        val firstRtspFromExactUri = findFirstRtspUrl(exactUri)

        if (firstRtspFromExactUri.isNotBlank()) {
            return firstRtspFromExactUri
        }

        val firstRtspFromWholeXml = findFirstRtspUrl(xml.unescapeXml())

        if (firstRtspFromWholeXml.isNotBlank()) {
            return firstRtspFromWholeXml
        }

        return ""
    }

    /**
     * A match runs until whitespace, a double quote or an angle bracket, so a URL directly
     * followed by a closing tag stops at that tag.
     */
    private fun findFirstRtspUrl(text: String): String {
        val regex = Pattern.compile(
            "rtsp://[^\\s<>\"]+",
            Pattern.CASE_INSENSITIVE
        )

        val matcher = regex.matcher(text)

        return if (matcher.find()) {
            matcher.group()?.trim().orEmpty()
        } else {
            ""
        }
    }

    private fun extractModelFromAnyText(text: String): String {
        return extractExactTagValue(text, "Model").ifBlank {
            extractExactTagValue(text, "model")
        }.ifBlank {
            extractRegexValue(text, "model")
        }.ifBlank {
            extractRegexValue(text, "Model")
        }
    }

    /**
     * Tries a Manufacturer tag, then manufacturer, vendor and brand key-value text, and keeps the
     * first non-blank result.
     */
    private fun extractManufacturerFromAnyText(text: String): String {
        return extractExactTagValue(text, "Manufacturer").ifBlank {
            extractExactTagValue(text, "manufacturer")
        }.ifBlank {
            extractRegexValue(text, "manufacturer")
        }.ifBlank {
            extractRegexValue(text, "vendor")
        }.ifBlank {
            extractRegexValue(text, "brand")
        }
    }

    private fun extractDeviceNameFromAnyText(text: String): String {
        return extractExactTagValue(text, "DeviceName").ifBlank {
            extractExactTagValue(text, "deviceName")
        }.ifBlank {
            extractRegexValue(text, "deviceName")
        }.ifBlank {
            // Last resort: tags are replaced by spaces before looking for a name key. For example,
            // name: <b>Lobby</b> becomes name:  Lobby and yields Lobby; the word boundary keeps
            // deviceName from counting as name.
            extractRegexValue(text.replace(Regex("<[^>]*>"), " "), "name")
        }
    }

    /**
     * Picks a template RTSP URL from lower-case substrings of the manufacturer and model. Branches
     * are checked from top to bottom and the first match wins, so a value matching several
     * branches gets the earliest one. Unmatched devices get the template in the else branch. The
     * chosen URL is also written to device.rtspUrl before it is returned.
     */
    fun getCommonRtspUrl(device: OnvifDevice): String {
        val ip = device.ipAddress
        val manufacturer = device.manufacturer.lowercase(Locale.US)
        val model = device.model.lowercase(Locale.US)

        Log.d(TAG, "getCommonRtspUrl: manufacturerLower=${manufacturer}")
        val rtspUrl = when {
            // AXIS, AXIS Communications
            manufacturer.contains("axis") -> {
                "rtsp://admin:admin@$ip:554/axis-media/media.amp"
            }

            // 2. Hikvision (HIKVISION / Hikvision Digital Technology)
            manufacturer.contains("hikvision") || manufacturer.contains("hik") || model.contains("hik") -> {
                "rtsp://admin:12345@$ip:554/Streaming/Channels/101"
            }

            // 3. Dahua (Dahua Technology / IPC)
            manufacturer.contains("dahua") || manufacturer.contains("ipc") -> {
                "rtsp://admin:admin@$ip:554/cam/realmonitor?channel=1&subtype=0"
            }

            manufacturer.contains("sony") -> {
                "rtsp://admin:admin@$ip:554/onvif-media/media.amp?profile=quality"
            }

            manufacturer.contains("bosch") -> {
                "rtsp://user:password@$ip:554/mpeg_media/p1"
            }
            // Active Silicon
            manufacturer.contains("active silicon") || model.contains("imx8mmharrier") -> {
                "rtsp://$ip:8554/quality_h264"
            }

            else -> {
                // Fallback
                "rtsp://admin:CHANGE_ME@$ip:554/live/ch0"
            }
        }

        // Override the existing rtspUrl and return it
        device.rtspUrl = rtspUrl
        return rtspUrl
    }

    /**
     * Finds the key followed by a colon or equals sign and an optional quote, then captures
     * letters, digits, dots, underscores, hyphens, spaces and slashes. Example: model = "X100
     * Pro", gives X100 Pro, while model=X100,rev2 gives X100 because the comma ends the value.
     */
    private fun extractRegexValue(
        text: String,
        key: String
    ): String {
        val regex = Pattern.compile(
            "(?i)\\b${Pattern.quote(key)}\\b\\s*[:=]\\s*['\"]?([A-Za-z0-9._\\- /]+)['\"]?",
            Pattern.CASE_INSENSITIVE
        )

        val matcher = regex.matcher(text)

        return if (matcher.find()) {
            matcher.group(1)?.trim().orEmpty()
        } else {
            ""
        }
    }

    /**
     * True only if a TCP connection completes within timeoutMs; a refusal, a timeout or a bad
     * address all give false. The socket is closed at once, so this only tests reachability.
     */
    private fun isTcpOpen(
        ip: String,
        port: Int,
        timeoutMs: Int
    ): Boolean {
        return runCatching {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ip, port), timeoutMs)
                true
            }
        }.getOrDefault(false)
    }

    private fun isUsableHost(host: String): Boolean {
        return host.isNotBlank() &&
                host != "0.0.0.0" &&
                !host.equals("localhost", ignoreCase = true) &&
                !host.startsWith("127.")
    }

    private fun String.encodeUserInfo(): String {
        return URLEncoder.encode(this, "UTF-8")
            .replace("+", "%20")
    }

    private fun escapeXml(value: String): String {
        var result = value

        // "&" must be replaced first, so the "&" inside entities added later is not escaped again.
        // mapOf keeps insertion order, so the map's order is the replacement order. For example,
        // `a<b` becomes `a&lt;b`, not `a&amp;lt;b`.
        XML_ESCAPE_MAP.forEach { (raw, escaped) ->
            result = result.replace(raw, escaped)
        }

        return result
    }

    /**
     * Reverses escapeXml. &amp; is replaced last, so text escaped twice, such as &amp;lt;, is
     * undone only once and becomes &lt; rather than <.
     */
    private fun String.unescapeXml(): String {
        return this
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&apos;", "'")
            .replace("&amp;", "&")
    }
}
