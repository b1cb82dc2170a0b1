/*
 * Uploads a firmware image to a device over TCP or UDP, using a framed request/reply protocol with
 * a CRC16 trailer. upgrade checks the file and lets prepareFirmwarePayload choose what to send:
 * the raw file, or the RSA-decrypted body without its 4-byte header, together with its size and
 * MD5. It then opens a connection and hands everything to performUpgrade. performUpgrade sends
 * command 1, streams the body as sequenced data packets that must each reach status 2 before the
 * next is sent, and finally sends command 3, which must return status 1. Outgoing frames come from
 * buildFrame and replies pass through readProtocolFrame and readCommandResponse; the TCP and UDP
 * connection classes differ only in how bytes reach those parsers. A timeout resends the same
 * frame up to 10 extra times, while any other error ends the upgrade with an exception.
 */
package com.alratia.robot.utils

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.Constants
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.RSAPrivateCrtKeySpec
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * 固件升级客户端，支持 TCP / UDP 传输，以及普通固件和 RSA 加密固件。
 *
 * 通信流程分三段：
 * 1) 命令 1：开始升级并上报文件大小、MD5
 * 2) 命令 2：连续发送二进制分包
 * 3) 命令 3：结束传输并确认最终结果
 */
object FirmwareUpgradeClient {

    /**
     * Each command number goes into the command byte of the single command, and
     * readCommandResponse checks the reply against it. Replies to COMMAND_FINISH are also read
     * with the relaxed subframe logic and without the CRC check.
     */
    private const val COMMAND_START = 1
    private const val COMMAND_DATA = 2
    private const val COMMAND_FINISH = 3

    /**
     * CONNECT_TIMEOUT_MS only limits the TCP connect. RESPONSE_TIMEOUT_MS is the read timeout for
     * each attempt on both transports, and it is also the whole window a data packet has to reach
     * a final status before it is resent.
     */
    private const val CONNECT_TIMEOUT_MS = 5000
    private const val RESPONSE_TIMEOUT_MS = 3000
    private const val TAG = "FirmwareUpgradeClient"
    /**
     * Each value fits the single module byte that buildStartPayload writes at offset 0 of the
     * command 1 payload.
     */
    const val MODULE_CRAWLER=0
    const val MODULE_CAMERA=3
    const val MODULE_CABLE_DRUM=20

    /** 工业固件协议帧头前缀，2 字节 */
    private const val FRAME_HEADER_H = 0xFB
    /**
     * Requests start with these two bytes, and readHeader scans replies for the same pair in the
     * same order, so changing them affects both directions.
     */
    private const val FRAME_HEADER_L = 0xBF

    /** 模式字节：升级用 */
    private const val PROTOCOL_MODE_UPGRADE = 0xFF

    /** 单命令标识，固定值 */
    private const val SINGLE_COMMAND_HEADER = 0xFF

    /** 第一个二进制分包序列号，后续必须从 0 开始连续递增，不允许跳号 */
    private const val FIRST_PACKET_SEQUENCE = 0

    /**
     * This counts extra attempts. The counter goes up after each timeout and the error is raised
     * only when it exceeds 10, so one frame is sent at most 11 times before giving up.
     */
    private const val MAX_COMMAND_NO_REPLY_RETRY_COUNT = 10

    /**
     * 单个分包中固件数据的最大长度。
     * 发送时前面再加 2 字节包序号。
     */
    private const val MAX_PACKET_SIZE = 1024

    /** UDP 单次接收的缓冲区大小。 */
    private const val UDP_RECEIVE_BUFFER_SIZE = 4096

    /** RSA 加密大文件中单个分块的密文长度（RSA-2048 对应 256 字节）。 */
    private const val RSA_ENCRYPTED_BLOCK_SIZE = 256

    /** RSA 加密大文件中每个分块前的 4 字节小端长度字段。 */
    private const val RSA_LENGTH_FIELD_SIZE = 4

    /** RSA 加密大文件中每一项固定为：4 字节长度 + 256 字节密文。 */
    private const val RSA_ENCRYPTED_UNIT_SIZE = RSA_LENGTH_FIELD_SIZE + RSA_ENCRYPTED_BLOCK_SIZE

    /**
     * RSA 加密固件解密后的头部长度：
     * - 4 字节固件版本号；
     * - 真实固件数据从第 5 个字节开始。
     */
    private const val RSA_DECRYPTED_HEADER_SIZE = 4

    /** RSA 解密参数。 */
    private const val RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /**
     * 固件解密私钥，格式为 .NET RSAParameters 的 XML。
     * 这里保存 XML 字符串，运行时再转换为 Java 安全组件使用的密钥对象。
     */
    private const val RSA_PRIVATE_KEY_XML =
        "<RSAKeyValue><Modulus>MODULUS_PLACEHOLDER</Modulus><Exponent>EXPONENT_PLACEHOLDER</Exponent><P>P_PLACEHOLDER</P><Q>Q_PLACEHOLDER</Q><DP>DP_PLACEHOLDER</DP><DQ>DQ_PLACEHOLDER</DQ><InverseQ>INVERSEQ_PLACEHOLDER</InverseQ><D>D_PLACEHOLDER</D></RSAKeyValue>"

    /** 延迟创建 RSA 私钥，只在解密 RSA 固件时才解析密钥。 */
    private val rsaPrivateKey: PrivateKey by lazy { buildRsaPrivateKey() }

    /**
     * 执行固件升级的完整流程。
     *
     * @param file 已经下载到本地的固件文件。
     * @param target 连接目标，包含传输方式、地址、端口和模块 ID。
     * @param onProgress 进度回调，供页面更新文字和进度条。
     * @return 升级成功后的结果摘要。
     */
    suspend fun upgrade(
        file: File,
        target: FirmwareUpgradeTarget,
        onProgress: (FirmwareUpgradeProgress) -> Unit
    ): FirmwareUpgradeResult = withContext(Dispatchers.IO) {
        // 第一步先做最基础的文件校验，避免后续准备计算时报不清晰的异常。
        if (!file.exists() || !file.isFile) {
            // Existence and type are checked up front, so the MD5 and RSA steps never see a
            // missing path or a directory.
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_file_not_found, file.absolutePath))
        }
        // A zero-length file is rejected here, before any detection or hashing reads it.
        if (file.length() <= 0) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_file_empty, file.absolutePath))
        }

        // This is reported before prepareFirmwarePayload because an RSA image is fully read and
        // decrypted in memory at that step.
        onProgress(FirmwareUpgradeProgress(percent = 0, message = upgradeString(R.string.firmware_upgrade_progress_parse_file)))
        val preparedPayload = prepareFirmwarePayload(file)
        // For RSA images prepareFirmwarePayload has already rejected a non-positive effective
        // size; this check applies the same rule to whichever path produced the payload.
        if (preparedPayload.totalBytes <= 0L) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_effective_empty, file.absolutePath))
        }
        // The size travels in a 4-byte big-endian field of command 1, so writeUInt32 cannot encode
        // anything above 0xFFFFFFFF.
        if (preparedPayload.totalBytes > 0xFFFFFFFFL) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_file_too_large))
        }

        // IP 最后一段放在帧内时间字段末尾的 1 个字节中，因此上位机需要能拿到本机 IP。
        val ipTail = getLocalIpTail()
        // The logged size and MD5 are exactly the values command 1 is about to announce.
        Log.d(
            TAG,
            "upgrade: file=${file.name}, target=$target, ipTail=$ipTail, " +
                "decrypted=${preparedPayload.fromEncryptedFile}, " +
                "effectiveBytes=${preparedPayload.totalBytes}, " +
                "md5=${ByteUtil.bytes2HexString(preparedPayload.md5, preparedPayload.md5.size)}"
        )

        // Transport name, display name, host and port are passed as format arguments to the
        // resource string, in this order.
        onProgress(
            FirmwareUpgradeProgress(
                percent = 0,
                message = upgradeString(
                    R.string.firmware_upgrade_progress_connecting,
                    target.transport.name,
                    target.displayName,
                    target.host,
                    target.port
                )
            )
        )
        // use closes the socket whether performUpgrade returns or throws, so a failed upgrade
        // never leaves it open. The 100% report below is reached only on success.
        openConnection(target).use { connection ->
            performUpgrade(
                firmwarePayload = preparedPayload,
                moduleId = target.moduleId,
                ipTail = ipTail,
                connection = connection,
                onProgress = onProgress
            )
        }

        onProgress(FirmwareUpgradeProgress(percent = 100, message = upgradeString(R.string.firmware_upgrade_progress_complete)))

        // The result carries the effective byte count, which for an RSA image is smaller than the
        // file on disk.
        FirmwareUpgradeResult(
            fileName = file.name,
            totalBytes = preparedPayload.totalBytes
        )
    }

    /**
     * 创建底层传输连接。
     *
     * @param target 调用方传入的连接目标，包含 TCP/UDP、地址、端口、模块 ID 和日志展示名称。
     */
    internal fun openConnection(target: FirmwareUpgradeTarget): FirmwareUpgradeConnection {
        // This is used as an expression without else, so the compiler requires a branch for every
        // transport value.
        return when (target.transport) {
            FirmwareUpgradeTransport.TCP -> openTcpConnection(target)
            FirmwareUpgradeTransport.UDP -> openUdpConnection(target)
        }
    }

    /** 创建 TCP 连接，后续固件协议拆包、粘包和响应等待仍由 performUpgrade 处理。 */
    private fun openTcpConnection(target: FirmwareUpgradeTarget): FirmwareUpgradeConnection {
        // The socket is created before connect so it can be closed if connect or an option setter
        // throws. The original exception is then rethrown unchanged.
        val socket = Socket()
        try {
            socket.connect(InetSocketAddress(target.host, target.port), CONNECT_TIMEOUT_MS)
            // This is only the starting read timeout. readCommandResponse replaces it with a data
            // packet's remaining wait time, and request sets it back to RESPONSE_TIMEOUT_MS.
            socket.soTimeout = RESPONSE_TIMEOUT_MS
            // Nagle's algorithm is turned off so each small command frame goes out at once instead
            // of being held back.
            socket.tcpNoDelay = true
            return TcpFirmwareUpgradeConnection(socket)
        } catch (e: Exception) {
            socket.close()
            throw e
        }
    }

    /**
     * 创建 UDP 连接。
     *
     * target.localPort 大于 0 时绑定该本地端口，否则由系统分配。
     * 对端地址和端口由调用方通过 target 指定。
     */
    private fun openUdpConnection(target: FirmwareUpgradeTarget): FirmwareUpgradeConnection {
        // Binding a fixed local port throws if another socket already holds that port. With
        // localPort 0 or below, the system picks a free port.
        val socket = if (target.localPort > 0) {
            DatagramSocket(target.localPort)
        } else {
            DatagramSocket()
        }
        try {
            socket.soTimeout = RESPONSE_TIMEOUT_MS
            // Host name resolution can throw here, and the catch below closes the already-bound
            // socket in that case too.
            val remoteAddress = InetAddress.getByName(target.host)
            // A connected datagram socket sends only to this address and port and receives only
            // from it, so datagrams from other hosts never reach the parser.
            socket.connect(remoteAddress, target.port)
            return UdpFirmwareUpgradeConnection(
                socket = socket,
                remoteAddress = remoteAddress,
                remotePort = target.port
            )
        } catch (e: Exception) {
            socket.close()
            throw e
        }
    }

    /**
     * 按协议依次完成命令 1 / 命令 2 / 命令 3。
     */
    internal suspend fun performUpgrade(
        firmwarePayload: PreparedFirmwarePayload,
        moduleId: Int,
        ipTail: Int,
        connection: FirmwareUpgradeConnection,
        onProgress: (FirmwareUpgradeProgress) -> Unit
    ) {
        // Command 1 goes through connection.request, which resends on timeouts. A reply with a
        // device error status or the wrong command id ends the upgrade with
        // FirmwareUpgradeException.
        onProgress(FirmwareUpgradeProgress(percent = 0, message = upgradeString(R.string.firmware_upgrade_progress_send_start)))
        connection.request(
            commandId = COMMAND_START,
            payload = buildStartPayload(
                moduleId = moduleId,
                fileSize = firmwarePayload.totalBytes,
                md5 = firmwarePayload.md5
            ),
            ipTail = ipTail
        )

        // Data packets use their own wait loop instead of request. A data reply can be an interim
        // status 1 or carry another packet's sequence, so it must be matched by sequence number.
        sendFirmwarePackets(
            firmwarePayload = firmwarePayload,
            connection = connection,
            ipTail = ipTail,
            onProgress = onProgress
        )

        // Sending reports at most 99%, so 100% appears here only after every packet has reached
        // status 2.
        onProgress(FirmwareUpgradeProgress(percent = 100, message = upgradeString(R.string.firmware_upgrade_progress_confirm_result)))
        // Command 3 carries an empty payload, and its reply is read without CRC validation.
        val finishResponse = connection.request(
            commandId = COMMAND_FINISH,
            payload = ByteArray(0),
            ipTail = ipTail
        )
        // Only the first payload byte is used as the status. An empty reply payload gives null
        // here and raises the missing-status error.
        val status = finishResponse.payload.firstOrNull()?.toInt()?.and(0xFF)
            ?: throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_finish_missing_status))
        // 按协议约定，status = 0x01 才表示最终升级成功。
        if (status != 0x01) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_finish_failed_status, status))
        }
    }

    /**
     * 连续发送分包数据。
     *
     * 每个分包内容就是固件数据继续顺序读出的原始字节，不做额外编码。
     * 真实固件字节会被切分到多个分包中，每个分包前加 2 字节包序号，
     * 每个固件字节最终且只会出现在一个分包里，按包序号和包内顺序可恢复出原始数据。
     */
    private suspend fun sendFirmwarePackets(
        firmwarePayload: PreparedFirmwarePayload,
        connection: FirmwareUpgradeConnection,
        ipTail: Int,
        onProgress: (FirmwareUpgradeProgress) -> Unit
    ) {
        // One buffer is reused for every read. Each packet copies its bytes into a fresh payload
        // array, so the buffer can be overwritten on the next pass.
        val chunkBuffer = ByteArray(MAX_PACKET_SIZE)
        var sentBytes = 0L
        var sequence = FIRST_PACKET_SEQUENCE
        // Starting at -1 makes the first packet always report progress, even when it rounds to 0%.
        var lastNotifiedPercent = -1
        firmwarePayload.openInputStream().use { input ->
            while (true) {
                // This lets a cancelled coroutine stop between packets. A packet already waiting
                // on the socket is not interrupted by this check.
                currentCoroutineContext().ensureActive()
                // The buffer comes back full unless the stream ends, so only the last packet can
                // be shorter than 1024 bytes, and a result of 0 means every byte has been sent.
                val bytesRead = readFirmwarePacket(input, chunkBuffer)
                if (bytesRead <= 0) {
                    break
                }
                Log.d(TAG, "------------------sendFirmwarePackets: $bytesRead")


                // The payload is a 2-byte big-endian sequence followed by up to 1024 firmware
                // bytes, so a full packet payload is 1026 bytes. parseDataWriteStatus expects the
                // reply to echo this sequence.
                val payload = ByteArray(bytesRead + 2)
                writeUInt16(payload, 0, sequence)
                System.arraycopy(chunkBuffer, 0, payload, 2, bytesRead)

                // 每个分包发送后等待设备对该包序号的最终结果；无最终回包时重发当前分包。
                waitDataPacketWritten(
                    connection = connection,
                    sequence = sequence,
                    payload = payload,
                    ipTail = ipTail
                )

                sentBytes += bytesRead
                // Example for 2500 effective bytes: after the three packets, 1024, 2048 and 2500
                // bytes sent give 40, 81 and 100%. The last value is capped to 99, leaving 100%
                // for the finish step.
                val percent = ((sentBytes * 100L) / firmwarePayload.totalBytes).toInt()
                    .coerceIn(0, 99)
                // Progress is reported only when the integer percentage changes, so large images
                // do not trigger a callback for every packet.
                if (percent != lastNotifiedPercent) {
                    onProgress(
                        FirmwareUpgradeProgress(
                            percent = percent,
                            message = upgradeString(R.string.firmware_upgrade_progress_sending_data, percent)
                        )
                    )
                    lastNotifiedPercent = percent
                }

                // Sequence numbers wrap from 0xFFFF back to 0. That happens after 65536 packets,
                // which is 64 MiB of firmware at 1024 bytes per packet.
                sequence = (sequence + 1) and 0xFFFF
            }
        }

        // The byte count announced in command 1 must match what was actually sent. A stream that
        // ended early or held more bytes than announced is caught here.
        if (sentBytes != firmwarePayload.totalBytes) {
            throw FirmwareUpgradeException(
                upgradeString(R.string.firmware_upgrade_error_file_read_incomplete, firmwarePayload.totalBytes, sentBytes)
            )
        }
    }

    /** 尽量读满一个数据包缓冲区，只有数据读完时才会返回小于缓冲区长度的数量。 */
    private fun readFirmwarePacket(input: InputStream, buffer: ByteArray): Int {
        var offset = 0
        while (offset < buffer.size) {
            val bytesRead = input.read(buffer, offset, buffer.size - offset)
            if (bytesRead < 0) {
                break
            }
            // A zero-length read is treated like end of data, so a stream that keeps returning 0
            // cannot spin this loop forever.
            if (bytesRead == 0) {
                break
            }
            offset += bytesRead
        }
        // Returns the number of bytes filled, from 0 up to buffer.size.
        return offset
    }

    /**
     * 等待命令 2 / 数据包结果响应。
     *
     * 每个数据包发送后最多等待 3 秒。超时只说明本地没有在该窗口内收到最终结果；
     * 整轮命令 2 因无最终回包可重试 10 次，每次都重新发送当前数据包并等待最终结果。
     *
     * status 字节规则：
     * - 1 = 已接收，继续等待最终结果
     * - 2 = 写入成功
     * - 3 = Crc 校验失败
     * - 4 = 写入失败
     * - 其他 = 未知状态
     */
    private fun waitDataPacketWritten(
        connection: FirmwareUpgradeConnection,
        sequence: Int,
        payload: ByteArray,
        ipTail: Int
    ) {
        // The frame is built once per packet, so every resend carries the same bytes, including
        // the same timestamp.
        val frame = buildFrame(commandId = COMMAND_DATA, payload = payload, ipTail = ipTail)
        // The counter is local to one packet, so a packet that needed retries does not reduce the
        // allowance of the next one.
        var noReplyRetryCount = 0
        while (true) {
            try {
                connection.sendFrame(frame)
                // The 3-second deadline restarts at each send. Every reply read after that,
                // including interim status 1 replies and ignored frames, uses up the same window.
                val deadlineNanos = System.nanoTime() + RESPONSE_TIMEOUT_MS * 1_000_000L
                while (true) {
                    val remainingNanos = deadlineNanos - System.nanoTime()
                    if (remainingNanos <= 0L) {
                        throw SocketTimeoutException("data packet response timeout")
                    }
                    // The remaining time is rounded up to whole milliseconds and never goes below
                    // 1, because a socket timeout of 0 would mean waiting forever. Example: 2.5 ms
                    // left becomes 3 ms, and 0.2 ms becomes 1 ms.
                    val remainingMs = ((remainingNanos + 999_999L) / 1_000_000L)
                        .toInt()
                        .coerceAtLeast(1)
                    // A SocketTimeoutException here leaves both loops and lands in the catch
                    // below, which resends the same frame. A FirmwareUpgradeException (device
                    // error status, wrong command id, bad header or CRC) is not caught and ends
                    // the upgrade.
                    val response = connection.readCommandResponse(
                        expectedCommandId = COMMAND_DATA,
                        responseTimeoutMs = remainingMs
                    )
                    // Replies with the wrong payload size or another packet's sequence give null
                    // and are skipped while the deadline keeps running. One example is a late
                    // reply to this packet's earlier send arriving after a resend.
                    val status = parseDataWriteStatus(response, sequence) ?: continue
                    when (status) {
                        // Status 1 means received but not yet written, so the loop keeps reading
                        // within the same deadline instead of resending.
                        1 -> continue
                        2 -> return
                        3 -> throw FirmwareUpgradeException(
                            upgradeString(R.string.firmware_upgrade_error_packet_crc, sequence)
                        )

                        4 -> throw FirmwareUpgradeException(
                            upgradeString(R.string.firmware_upgrade_error_packet_write_failed, sequence)
                        )

                        else -> throw FirmwareUpgradeException(
                            upgradeString(R.string.firmware_upgrade_error_packet_unknown_status, sequence, status)
                        )
                    }
                }
            } catch (e: SocketTimeoutException) {
                // Each timeout counts here, whether the device never answered or only sent status
                // 1 replies before the deadline passed.
                noReplyRetryCount++
                Log.w(
                    TAG,
                    "waitDataPacketWritten: sequence=$sequence no final reply, " +
                        "timeoutCount=$noReplyRetryCount/$MAX_COMMAND_NO_REPLY_RETRY_COUNT, " +
                        "frameSize=${frame.size}",
                    e
                )
                // With 10 allowed retries, the error comes on the 11th timeout of the same packet,
                // and the last timeout is attached as the cause.
                if (noReplyRetryCount > MAX_COMMAND_NO_REPLY_RETRY_COUNT) {
                    throw FirmwareUpgradeException(
                        upgradeString(
                            R.string.firmware_upgrade_error_command_no_reply_disconnected,
                            COMMAND_DATA,
                            MAX_COMMAND_NO_REPLY_RETRY_COUNT
                        ),
                        e
                    )
                }
            }
        }
    }

    /** 固件数据响应 payload 固定为：2 字节 sequence + 1 字节 status。无效帧交给外层继续等待。 */
    private fun parseDataWriteStatus(response: CommandFrame, expectedSequence: Int): Int? {
        // Data replies must be exactly 3 bytes: a 2-byte big-endian sequence followed by a status
        // byte.
        if (response.payload.size != 3) {
            Log.w(
                TAG,
                "parseDataWriteStatus: ignore payloadSize=${response.payload.size}, expectedSequence=$expectedSequence"
            )
            return null
        }
        val responseSequence = readUInt16(response.payload, 0)
        if (responseSequence != expectedSequence) {
            Log.w(
                TAG,
                "parseDataWriteStatus: ignore responseSequence=$responseSequence, expectedSequence=$expectedSequence"
            )
            return null
        }
        // The status is read as unsigned, so values above 0x7F reach the unknown-status branch as
        // positive numbers.
        return response.payload[2].toInt() and 0xFF
    }

    /** 发送一条命令并等待对应响应。 */
    private fun request(
        output: OutputStream,
        input: InputStream,
        commandId: Int,
        payload: ByteArray,
        ipTail: Int
    ): CommandFrame {
        // Only the TCP connection uses this helper. The frame is built once, so each resend of the
        // command repeats identical bytes, including the timestamp.
        val frame = buildFrame(commandId = commandId, payload = payload, ipTail = ipTail)
        return sendFrameAndReadWithRetry(
            commandId = commandId,
            frame = frame,
            sendFrame = {
                output.write(frame)
                output.flush()
            },
            readResponse = {
                readCommandResponse(input = input, expectedCommandId = commandId)
            }
        )
    }

    /**
     * 串行发送命令并读取响应；只有底层等待超时会继续重发当前命令。
     *
     * 其他异常（包括业务响应校验失败）直接抛出。
     */
    private fun sendFrameAndReadWithRetry(
        commandId: Int,
        frame: ByteArray,
        sendFrame: () -> Unit,
        readResponse: () -> CommandFrame
    ): CommandFrame {
        // The counter starts at 0 for each command and every timeout resends the frame. With a
        // limit of 10 the command is sent up to 11 times, and the eleventh timeout becomes a
        // FirmwareUpgradeException carrying the timeout as its cause.
        var timeoutCount = 0
        while (true) {
            try {
                sendFrame()
                return readResponse()
            } catch (e: SocketTimeoutException) {
                timeoutCount++
                Log.w(
                    TAG,
                    "sendFrameAndReadWithRetry: command=$commandId no reply, " +
                        "timeoutCount=$timeoutCount/$MAX_COMMAND_NO_REPLY_RETRY_COUNT, " +
                        "frameSize=${frame.size}",
                    e
                )
                if (timeoutCount > MAX_COMMAND_NO_REPLY_RETRY_COUNT) {
                    throw FirmwareUpgradeException(
                        upgradeString(
                            R.string.firmware_upgrade_error_command_no_reply_disconnected,
                            commandId,
                            MAX_COMMAND_NO_REPLY_RETRY_COUNT
                        ),
                        e
                    )
                }
            }
        }
    }

    /** 读取一条设备响应，并校验设备错误状态、命令类型和 CRC。 */
    private fun readCommandResponse(input: InputStream, expectedCommandId: Int): CommandFrame {
        // FINISH 响应仍读取完整协议帧和子帧，但跳过 CRC 校验。START / DATA 响应继续严格校验。
        val frame = readProtocolFrame(input = input, skipCrcCheck = expectedCommandId == COMMAND_FINISH)

        // Any nonzero first status byte aborts the exchange with a readable reason.
        // errorStatusText maps values 1 to 4 to specific messages and all other values to a
        // generic one.
        if (frame.errorStatus != 0) {
            val errorMessage = errorStatusText(frame.errorStatus)
            Log.e(
                TAG,
                "readCommandResponse: expectedCommand=$expectedCommandId, deviceErrorStatus=${frame.errorStatus}, " +
                    "reason=$errorMessage"
            )
            throw FirmwareUpgradeException(errorMessage)
        }
        // A reply whose subframe is empty or whose rule byte is 0 has no command and is rejected
        // here.
        val command = frame.command
            ?: throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_response_no_command))

        // A reply for a different command is an error, not something to skip. For data packets, an
        // unrelated command reply therefore ends the upgrade instead of being waited past.
        if (command.commandId != expectedCommandId) {
            throw FirmwareUpgradeException(
                upgradeString(R.string.firmware_upgrade_error_command_mismatch, expectedCommandId, command.commandId)
            )
        }
        return command
    }

    /**
     * 命令 1 的二进制结构：
     *
     * moduleId: 1 字节
     *      当前需要升级的模块。0=机器人行走机构，3=相机，20=拖缆式设备
     * fileSize: 4 字节
     *      有效固件数据大小，大端序
     * md5: 16 字节
     *      有效固件数据的 MD5 原始 16 字节摘要
     */
    private fun buildStartPayload(moduleId: Int, fileSize: Long, md5: ByteArray): ByteArray {
        // The MD5 must be the raw 16-byte digest, not its hex text. The MD5 MessageDigest always
        // returns 16 bytes, so this only guards payloads built by other code.
        if (md5.size != 16) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_md5_length, md5.size))
        }

        // The payload is 21 bytes: the module at offset 0, the size at offsets 1 to 4, and the MD5
        // at offsets 5 to 20.
        val payload = ByteArray(1 + 4 + 16)
        // Only the low 8 bits of moduleId are kept; for example, 20 becomes 0x14.
        payload[0] = moduleId.toByte()
        writeUInt32(payload,1, fileSize)
        System.arraycopy(md5, 0, payload, 5, md5.size)
        return payload
    }

    /**
     * 按协议定义拼装一帧完整数据。
     *
     * 结构顺序：
     * 2 字节帧头 + 1 字节模式 + 2 字节时间长度 + N 字节时间（8 字节时间戳 + 1 字节 IP 尾号）
     * + 2 字节子帧长度 + N 字节子帧 + 2 字节 CRC
     */
    private fun buildFrame(commandId: Int, payload: ByteArray, ipTail: Int): ByteArray {
        // The timestamp is taken at build time, so frames reused for resends keep their original
        // time.
        val nowMs = System.currentTimeMillis()
        // The time field is always 9 bytes: 8 bytes of big-endian milliseconds followed by the IP
        // tail byte.
        val timeBody = ByteArrayOutputStream().apply {
            writeUInt64(this, nowMs)
            write(ipTail and 0xFF)
        }.toByteArray()

        // 当前只需要单命令，因此子帧结构固定为：
        // 1 个规则字节（0x01）+ 1 个单命令标识（0xFF）+ 到具体命令
        val singleCommand = buildSingleCommand(commandId = commandId, payload = payload)
        val subFrame = ByteArrayOutputStream().apply {
            write(0x01)
            write(singleCommand)
        }.toByteArray()

        // Example sizes: an empty command 3 payload gives a 4-byte single command, a 5-byte
        // subframe, a 21-byte body and a 23-byte frame. A 1026-byte data payload gives a 1049-byte
        // frame.
        val body = ByteArrayOutputStream().apply {
            write(FRAME_HEADER_H)
            write(FRAME_HEADER_L)
            write(PROTOCOL_MODE_UPGRADE)
            // Length fields are 2-byte big-endian, so both blocks must stay below 65536 bytes. The
            // largest subframe built here is 1031 bytes.
            writeUInt16(this, timeBody.size)
            write(timeBody)
            writeUInt16(this, subFrame.size)
            write(subFrame)
        }.toByteArray()

        // The CRC covers everything from the frame header through the end of the subframe.
        return appendCrc16(body)
    }

    /** 单命令字节结构：1 字节单命令标识 + 1 字节命令号 + 2 字节长度 + N 字节命令内容。 */
    private fun buildSingleCommand(commandId: Int, payload: ByteArray): ByteArray {
        // writeUInt16 keeps only the low 16 bits of payload.size. Every payload built by this
        // client is at most 1026 bytes.
        return ByteArrayOutputStream().apply {
            write(SINGLE_COMMAND_HEADER)
            write(commandId and 0xFF)
            writeUInt16(this, payload.size)
            write(payload)
        }.toByteArray()
    }

    /** 解析设备回包，并校验结构、长度和 CRC16。 */
    private fun readProtocolFrame(input: InputStream, skipCrcCheck: Boolean = false): ProtocolFrame {
        // The field order mirrors buildFrame, except that the second block is a length-prefixed
        // status block instead of the time block.
        val headerAndMode = readHeader(input)
        // Each readFully blocks until the exact count arrives or the stream ends. On TCP a socket
        // timeout inside it surfaces as SocketTimeoutException, which the retry loops treat as no
        // reply.
        val rawStatusLength = readFully(input, 2)
        val errorStatusLength = readUInt16(rawStatusLength, 0)
        val statusBytes = readFully(input, errorStatusLength)
        val subFrameLengthBytes = readFully(input, 2)
        val subFrameLength = readUInt16(subFrameLengthBytes, 0)
        // Only the finish reply may read more bytes than the declared subframe length.
        val subFrame = if (skipCrcCheck) {
            readSubFrameWithoutStrictCrc(input = input, subFrameLength = subFrameLength)
        } else {
            readFully(input, subFrameLength)
        }
        val rawCrc = readFully(input, 2)

        // The bytes are reassembled so the CRC is checked over exactly what was received from the
        // header onward. Bytes that readHeader skipped before the header are not included.
        val allBytes = ByteArrayOutputStream().apply {
            write(headerAndMode)
            write(rawStatusLength)
            write(statusBytes)
            write(subFrameLengthBytes)
            write(subFrame)
            write(rawCrc)
        }.toByteArray()

        // For START and DATA, a mismatch throws FirmwareUpgradeException. The retry loops do not
        // catch it, so a corrupted reply ends the upgrade instead of causing a resend.
        if (!skipCrcCheck) {
            validateCrc16(allBytes)
        } else {
            Log.w(TAG, "readProtocolFrame: skip finish response CRC check")
        }

        // statusBytes 按协议仍按完整状态域读取；当前客户端只依赖第 1 个错误状态字节。
        val errorStatus = statusBytes.firstOrNull()?.toInt()?.and(0xFF) ?: 0
        // 对于升级流程，真正关心的是子帧里的单命令内容。
        val command = parseSubFrame(subFrame)

        return ProtocolFrame(errorStatus = errorStatus, command = command)
    }

    /** FINISH 专用的宽松读取：使用子帧内的命令长度字段修正实际需要读取的子帧长度。 */
    private fun readSubFrameWithoutStrictCrc(input: InputStream, subFrameLength: Int): ByteArray {
        // The declared subframe is read first. If it is shorter than 5 bytes, there is no command
        // length field to consult, so it is returned as is.
        val declaredSubFrame = readFully(input, subFrameLength)
        if (declaredSubFrame.size < 5) {
            return declaredSubFrame
        }

        // 子帧结构：1 字节分包规则 + 1 字节单命令标识 + 1 字节命令号 + 2 字节命令长度 + 命令内容。
        // 如果外层子帧长度小于内部命令长度，这里按内部命令长度继续补读。
        val declaredPayloadLength = readUInt16(declaredSubFrame, 3)
        // This is the number of bytes still owed: the inner length minus the payload bytes already
        // read. Example: a 5-byte subframe with inner length 1 gives 1 - 0 = 1 more byte, while a
        // 7-byte subframe with inner length 1 gives -1, so nothing more is read.
        val actualPayloadLength = declaredPayloadLength - (declaredSubFrame.size - 5)
        if (actualPayloadLength <= 0) {
            return declaredSubFrame
        }

        return ByteArrayOutputStream().apply {
            write(declaredSubFrame)
            // These extra bytes are read before the CRC, so the two bytes taken as the CRC
            // afterwards move forward accordingly.
            write(readFully(input, actualPayloadLength))
        }.toByteArray()
    }

    /**
     * 扫描设备返回流直到出现 `FB BF` 帧头，其前面的字节一律跳过。
     * 紧随其后的模式字节必须为 `FF`，否则抛出异常。
     */
    private fun readHeader(input: InputStream): ByteArray {
        // Bytes before a valid header are discarded one at a time, which lets the reader
        // resynchronise after stray bytes.
        while (true) {
            val first = input.read()
            if (first < 0) {
                throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_header_missing))
            }
            if (first != FRAME_HEADER_H) {
                continue
            }

            val second = input.read()
            if (second < 0) {
                throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_header_incomplete))
            }
            if (second != FRAME_HEADER_L) {
                continue
            }

            val mode = input.read()
            if (mode < 0) {
                throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_mode_missing))
            }
            // Unlike a wrong header byte, a wrong mode after a valid header is an error, not
            // something to skip.
            if (mode != PROTOCOL_MODE_UPGRADE) {
                throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_mode_invalid, mode))
            }
            // The three bytes are returned so readProtocolFrame can include them in the CRC check.
            return byteArrayOf(first.toByte(), second.toByte(), mode.toByte())
        }
    }

    /**
     * 解析子帧中的单命令。
     *
     * 子帧结构：
     * 1. 1 字节分包规则，为 0 时表示没有命令
     * 2. 1 字节单命令标识（0xFF）
     * 3. 1 字节命令号
     * 4. 2 字节命令内容长度 + N 字节命令内容
     */
    private fun parseSubFrame(subFrame: ByteArray): CommandFrame? {
        // An empty subframe or a rule byte of 0 yields null, and readCommandResponse then rejects
        // the reply.
        if (subFrame.isEmpty()) {
            return null
        }
        val subFrameRule = subFrame[0].toInt() and 0xFF
        if (subFrameRule <= 0) {
            return null
        }

        // Five bytes are needed to reach the end of the command length field.
        if (subFrame.size < 5) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_subframe_too_short))
        }

        val singleHeader = subFrame[1].toInt() and 0xFF
        if (singleHeader != SINGLE_COMMAND_HEADER) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_single_command_header))
        }

        val commandId = subFrame[2].toInt() and 0xFF
        val commandLength = readUInt16(subFrame, 3)

        // 命令长度超出子帧剩余长度时，只接受等于“子帧长度 - 1”的情况，并截取到子帧末尾。
        var actualLength = commandLength
        // This is the number of bytes left for the command payload after the 5-byte prefix.
        val maxValidLength = subFrame.size - 5
        if (commandLength > maxValidLength) {
            // Example: an 8-byte subframe leaves 3 payload bytes. A declared length of 7, which
            // equals subFrame.size - 1, is accepted and cut to 3 bytes, while a declared length of
            // 4 throws.
            if (commandLength == subFrame.size - 1) {
                actualLength = maxValidLength
            } else {
                throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_single_command_length, commandLength, maxValidLength))
            }
        }

        // A declared length shorter than the space left is accepted, and any trailing bytes beyond
        // it are ignored.
        val payload = subFrame.copyOfRange(5, 5 + actualLength)
        return CommandFrame(commandId = commandId, payload = payload)
    }

    /**
     * 准备上传数据。
     *
     * 普通固件按原文件发送：此时直接使用 `md5(file), file.length`。
     * RSA 加密的大文件会先整体解密，解密结果的前 4 字节只用于版本标识，真正上传数据从第 5 字节开始。
     * 此时 MD5、数据大小和后续数据包都以解密后的有效数据为准。
     */
    internal fun prepareFirmwarePayload(file: File): PreparedFirmwarePayload {
        // Detection uses only the file size and the chunk length fields. A matching file that then
        // fails to decrypt raises the RSA decrypt error; it is not retried as plain firmware.
        if (isRsaEncryptedBigFile(file)) {
            val decryptedData = decryptRsaBigFile(file)
            // Example: 1000 decrypted bytes give 996 effective bytes. A result of 4 bytes or fewer
            // leaves nothing to send and throws.
            val fileDataLength = decryptedData.size - RSA_DECRYPTED_HEADER_SIZE
            if (fileDataLength <= 0) {
                throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_rsa_effective_empty))
            }
            // The version header is only logged, never sent.
            val version = decryptedData.copyOfRange(0, RSA_DECRYPTED_HEADER_SIZE)
            val md5 = calculateMd5(decryptedData, RSA_DECRYPTED_HEADER_SIZE, fileDataLength)
            Log.d(
                TAG,
                "prepareFirmwarePayload: RSA encrypted bin detected, " +
                    "encryptedBytes=${file.length()}, decryptedBytes=${decryptedData.size}, " +
                    "effectiveBytes=$fileDataLength, " +
                    "header=${ByteUtil.bytes2HexString(version, version.size)}"
            )
            // The decrypted array stays in memory for the whole upgrade. Each call of
            // openInputStream wraps a new stream around the same bytes, starting after the header.
            return PreparedFirmwarePayload(
                totalBytes = fileDataLength.toLong(),
                md5 = md5,
                fromEncryptedFile = true,
                openInputStream = {
                    ByteArrayInputStream(
                        decryptedData,
                        RSA_DECRYPTED_HEADER_SIZE,
                        fileDataLength
                    )
                }
            )
        }

        // Plain files are read twice: once now for the MD5 and again while sending. A change of
        // length in between is caught by the byte count check in sendFirmwarePackets.
        return PreparedFirmwarePayload(
            totalBytes = file.length(),
            md5 = calculateMd5(file),
            fromEncryptedFile = false,
            openInputStream = { file.inputStream() }
        )
    }

    /**
     * 判断是否是 RSA 加密大文件。
     *
     * 格式仅当满足下面条件才命中：
     * - 文件大于 1 个完整分块；
     * - 文件长度可以被 260 字节整除；
     * - 每个分块头部的小端长度固定为 256 字节。
     *
     * 读取失败时按普通固件处理。
     */
    private fun isRsaEncryptedBigFile(file: File): Boolean {
        // Example: 780 bytes is 3 units of 260 and goes on to the field check. Files of 260 bytes
        // (a single unit) or 781 bytes are treated as plain firmware.
        val totalBytes = file.length()
        if (totalBytes <= RSA_ENCRYPTED_UNIT_SIZE ||
            totalBytes % RSA_ENCRYPTED_UNIT_SIZE != 0L
        ) {
            return false
        }
        val chunkCount = totalBytes / RSA_ENCRYPTED_UNIT_SIZE
        // repeat needs an Int count, so larger counts are treated as plain firmware.
        if (chunkCount > Int.MAX_VALUE.toLong()) {
            return false
        }

        // Every length field is read and each 256-byte block skipped, so the whole file is
        // scanned. Any read error, including a file ending early, yields false through
        // getOrDefault.
        return runCatching {
            file.inputStream().use { input ->
                repeat(chunkCount.toInt()) {
                    val lengthBytes = readFully(input, RSA_LENGTH_FIELD_SIZE)
                    val chunkLength = readInt32LittleEndian(lengthBytes, 0)
                    if (chunkLength != RSA_ENCRYPTED_BLOCK_SIZE) {
                        // return@use stops the scan at the first wrong length field and makes use,
                        // and therefore runCatching, yield false.
                        return@use false
                    }
                    readFully(input, chunkLength)
                }
                true
            }
        }.getOrDefault(false)
    }

    /**
     * RSA 大文件解密。
     *
     * 读取逻辑：
     * - 4 字节小端长度；
     * - 256 字节 RSA 密文；
     * - `RSA/ECB/PKCS1Padding` 分块使用私钥解密。
     *
     * 返回解密后的完整数据，之后由调用方剥离前 4 字节版本号。
     */
    private fun decryptRsaBigFile(file: File): ByteArray {
        try {
            // The first access to rsaPrivateKey builds the key. A missing key part surfaces as its
            // own FirmwareUpgradeException, while algorithm or key errors become the generic
            // decrypt error.
            val cipher = Cipher.getInstance(RSA_TRANSFORMATION).apply {
                init(Cipher.DECRYPT_MODE, rsaPrivateKey)
            }
            val output = ByteArrayOutputStream()
            file.inputStream().use { input ->
                val chunkCount = (file.length() / RSA_ENCRYPTED_UNIT_SIZE).toInt()
                repeat(chunkCount) { chunkIndex ->
                    val chunkLength = readInt32LittleEndian(
                        readFully(input, RSA_LENGTH_FIELD_SIZE),
                        0
                    )
                    // The length is checked again because the file is reread here instead of
                    // reusing the detection pass, and this time the failing chunk index is
                    // reported.
                    if (chunkLength != RSA_ENCRYPTED_BLOCK_SIZE) {
                        throw FirmwareUpgradeException(
                            upgradeString(R.string.firmware_upgrade_error_rsa_block_length, chunkIndex, chunkLength)
                        )
                    }
                    val encryptedBlock = readFully(input, RSA_ENCRYPTED_BLOCK_SIZE)
                    // The same cipher is reused, since doFinal returns it to its initialised
                    // state. Each 256-byte block decrypts to fewer bytes because of the PKCS#1
                    // padding, and the plaintexts are joined in file order.
                    output.write(cipher.doFinal(encryptedBlock))
                }
            }
            return output.toByteArray()
        } catch (e: FirmwareUpgradeException) {
            throw e
        } catch (e: Exception) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_rsa_decrypt_failed), e)
        }
    }

    /** 把 .NET RSAParameters XML 转成 BigInteger，再创建 Java RSA 私钥。 */
    private fun buildRsaPrivateKey(): PrivateKey {
        // RSAPrivateCrtKeySpec takes the private exponent D as its third argument, before the CRT
        // values, so the argument order differs from the tag order in the XML.
        return KeyFactory.getInstance("RSA").generatePrivate(
            RSAPrivateCrtKeySpec(
                readRsaKeyPart("Modulus"),
                readRsaKeyPart("Exponent"),
                readRsaKeyPart("D"),
                readRsaKeyPart("P"),
                readRsaKeyPart("Q"),
                readRsaKeyPart("DP"),
                readRsaKeyPart("DQ"),
                readRsaKeyPart("InverseQ")
            )
        )
    }

    /** 从内置 RSA XML 中读取 Base64 关键字段，并转为非负 BigInteger。 */
    private fun readRsaKeyPart(tag: String): BigInteger {
        // This is a plain substring search, not an XML parser. A missing tag or an empty element
        // gives an empty string and the key-missing error naming the tag.
        val value = RSA_PRIVATE_KEY_XML
            .substringAfter("<$tag>", missingDelimiterValue = "")
            .substringBefore("</$tag>", missingDelimiterValue = "")
            .trim()
        if (value.isEmpty()) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_rsa_key_missing, tag))
        }
        // Signum 1 reads the big-endian bytes as an unsigned magnitude, so a leading byte of 0x80
        // or more does not make the value negative.
        return BigInteger(1, Base64.decode(value, Base64.DEFAULT))
    }

    /** 计算固件 MD5，避免把大固件整文件读入内存。 */
    private fun calculateMd5(file: File): ByteArray {
        // use closes the stream after hashing, and the method reference resolves to the
        // InputStream overload.
        return file.inputStream().use(::calculateMd5)
    }

    /** 计算已经解密到内存中的有效固件 MD5。 */
    private fun calculateMd5(data: ByteArray, offset: Int, length: Int): ByteArray {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(data, offset, length)
        return digest.digest()
    }

    /** 分块读取输入流并计算 MD5。 */
    private fun calculateMd5(input: InputStream): ByteArray {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(16 * 1024)
        while (true) {
            // The loop also stops on a read of 0. InputStream.read only returns 0 for a
            // zero-length buffer, which this 16 KiB buffer never is.
            val count = input.read(buffer)
            if (count <= 0) {
                break
            }
            digest.update(buffer, 0, count)
        }
        return digest.digest()
    }

    /**
     * 获取本机 IP 的最后一位。
     *
     * 优先使用 Constants.PadIp，为空时先调用 AppUtils.getPadIp() 填充；
     * 仍无法解析时遍历本机非回环 IPv4 地址兜底，都失败则返回 0。
     */
    internal fun getLocalIpTail(): Int {
        if (TextUtils.isEmpty(Constants.PadIp)) {
            AppUtils.getPadIp()
        }
        parseIpTail(Constants.PadIp)?.let { return it }

        // runCatching swallows socket and security errors from the enumeration. Because
        // runCatching is inline, return ipTail inside it leaves getLocalIpTail directly with the
        // first match.
        runCatching {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    // Loopback and IPv6 addresses are skipped. Interfaces are taken in the
                    // system's enumeration order, so with several IPv4 interfaces the first one
                    // listed decides.
                    val ipTail = if (!address.isLoopbackAddress && address is Inet4Address) {
                        parseIpTail(address.hostAddress)
                    } else {
                        null
                    }
                    if (ipTail != null) {
                        return ipTail
                    }
                }
            }
        }

        // When no address is found, 0 is sent as the IP tail and the upgrade still goes ahead.
        return 0
    }

    private fun parseIpTail(ip: String?): Int? {
        if (ip.isNullOrBlank()) {
            return null
        }
        // Takes the text after the last dot. A dotted string ending in .27 gives 27, a string
        // without a dot gives null, and a last segment of 300 or a negative number gives null
        // because of the 0..255 range.
        val lastSegment = ip.substringAfterLast('.', missingDelimiterValue = "")
            .toIntOrNull()
            ?: return null
        return lastSegment.takeIf { it in 0..0xFF }
    }

    /**
     * 把两字节无符号写进输出流。
     * 当前协议中的长度和包序号采用 2 字节大端序编码。
     */
    private fun writeUInt16(output: ByteArrayOutputStream, value: Int) {
        // Big-endian; for example, 1026 is written as 0x04 followed by 0x02.
        output.write((value shr 8) and 0xFF)
        output.write(value and 0xFF)
    }

    /**
     * The same encoding written in place. It writes the packet sequence at offset 0 of a data
     * payload.
     */
    private fun writeUInt16(bytes: ByteArray, offset: Int, value: Int) {
        bytes[offset] = ((value shr 8) and 0xFF).toByte()
        bytes[offset + 1] = (value and 0xFF).toByte()
    }

    /** 把四字节无符号写进数组。 */
    private fun writeUInt32(bytes: ByteArray, offset: Int, value: Long) {
        // Big-endian, and the value must be at most 0xFFFFFFFF, which upgrade enforces; any higher
        // bits would be dropped.
        bytes[offset]     = ((value shr 24) and 0xFF).toByte()
        bytes[offset + 1] = ((value shr 16) and 0xFF).toByte()
        bytes[offset + 2] = ((value shr  8) and 0xFF).toByte()
        bytes[offset + 3] = ( value         and 0xFF).toByte()
    }

    /** 把八字节无符号写进输出流，用于协议中的时间戳字段。 */
    private fun writeUInt64(output: ByteArrayOutputStream, value: Long) {
        // Writes 8 bytes, most significant byte first.
        for (shift in 56 downTo 0 step 8) {
            output.write(((value shr shift) and 0xFF).toInt())
        }
    }

    /** 从字节数组读取两字节无符号整数。 */
    private fun readUInt16(bytes: ByteArray, offset: Int): Int {
        // The big-endian counterpart of writeUInt16; the caller must make sure offset + 1 is
        // inside the array.
        return ((bytes[offset].toInt() and 0xFF) shl 8) or (bytes[offset + 1].toInt() and 0xFF)
    }

    /** 读取一个 RSA 密文分块的小端长度；协议固定为 256，保留通用解析以便校验格式。 */
    private fun readInt32LittleEndian(bytes: ByteArray, offset: Int): Int {
        // Example: the bytes 00 01 00 00 give 256, the only value the RSA checks accept.
        return (bytes[offset].toInt() and 0xFF) or
                ((bytes[offset + 1].toInt() and 0xFF) shl 8) or
                ((bytes[offset + 2].toInt() and 0xFF) shl 16) or
                ((bytes[offset + 3].toInt() and 0xFF) shl 24)
    }

    /**
     * 追加协议要求的 CRC16（高字节在前）：多项式 A001，初值 FFFF。
     */
    private fun appendCrc16(body: ByteArray): ByteArray {
        // copyOf appends two zero bytes, and the CRC is computed over the original body length
        // only, before those two bytes are overwritten.
        val result = body.copyOf(body.size + 2)
        val crc = calculateModbusCrc16(result, result.size - 2)
        // The CRC is written high byte first. validateCrc16 reads replies in the same order, so
        // the device must use it too.
        result[result.size - 2] = ((crc shr 8) and 0xFF).toByte()
        result[result.size - 1] = (crc and 0xFF).toByte()
        return result
    }

    /** 校验设备返回帧的 CRC16，防止响应结构和内容已经被网络层破坏。 */
    private fun validateCrc16(frame: ByteArray) {
        if (frame.size < 2) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_crc_frame_too_short))
        }
        // The CRC is computed over everything except the last two bytes, then compared with those
        // bytes read high byte first.
        val expectedCrc = calculateModbusCrc16(frame, frame.size - 2)
        val actualCrc = ((frame[frame.size - 2].toInt() and 0xFF) shl 8) or
            (frame[frame.size - 1].toInt() and 0xFF)
        if (expectedCrc != actualCrc) {
            throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_crc_failed, expectedCrc, actualCrc))
        }
    }

    /** Modbus/CRC16 的按位计算，多项式 A001，初值 FFFF。 */
    private fun calculateModbusCrc16(data: ByteArray, endExclusive: Int): Int {
        // Reflected CRC-16 with initial value 0xFFFF: each byte is XORed into the low bits and
        // then shifted out one bit at a time, with 0xA001 applied whenever the dropped bit is 1.
        // For the ASCII bytes of 123456789 this yields 0x4B37.
        var crc = 0xFFFF
        for (index in 0 until endExclusive) {
            crc = crc xor (data[index].toInt() and 0xFF)
            repeat(8) {
                crc = if ((crc and 0x0001) != 0) (crc shr 1) xor 0xA001 else crc shr 1
            }
        }
        return crc and 0xFFFF
    }

    /**
     * 从输入流中按固定长度读满数据，避免 TCP 粘包导致一次 read 读不全。
     */
    private fun readFully(input: InputStream, length: Int): ByteArray {
        // End of stream before the full length raises FirmwareUpgradeException with the requested
        // and received counts. On UDP this is how a truncated datagram shows up, and it is not
        // retried.
        val bytes = ByteArray(length)
        var totalRead = 0
        while (totalRead < length) {
            val read = input.read(bytes, totalRead, length - totalRead)
            if (read < 0) {
                throw FirmwareUpgradeException(upgradeString(R.string.firmware_upgrade_error_read_closed, length, totalRead))
            }
            totalRead += read
        }
        return bytes
    }

    /**
     * Only the first status byte selects the message; the rest of the status block plays no part.
     */
    private fun errorStatusText(errorStatus: Int): String {
        return when (errorStatus) {
            0x01 -> upgradeString(R.string.firmware_upgrade_error_status_format)
            0x02 -> upgradeString(R.string.firmware_upgrade_error_status_no_permission)
            0x03 -> upgradeString(R.string.firmware_upgrade_error_status_controlled)
            0x04 -> upgradeString(R.string.firmware_upgrade_error_status_sequence)
            else -> upgradeString(R.string.firmware_upgrade_error_status_unknown, errorStatus)
        }
    }

    /**
     * 已解析出的设备回包数据。
     *
     * @param errorStatus 协议错误状态。
     * @param command 子帧中的单命令内容，没有命令时为 null。
     */
    private data class ProtocolFrame(
        val errorStatus: Int,
        val command: CommandFrame?
    )

    /**
     * UDP/TCP 实现共用的最小逻辑命令帧。
     *
     * @param commandId 协议命令号。
     * @param payload 不含帧头、CRC 或命令长度字段的命令内容。
     */
    internal data class CommandFrame(
        val commandId: Int,
        val payload: ByteArray
    )

    /**
     * 固件升级层使用的最小字节连接抽象。
     *
     * 协议层只关心“发送完整帧”和“读取指定命令的响应”；TCP 与 UDP 的拆包、
     * 粘包及报文边界由具体实现负责。
     */
    internal interface FirmwareUpgradeConnection : Closeable {
        /** 发送已经包含协议帧头和 CRC 的完整帧。 */
        fun sendFrame(frame: ByteArray)

        /** 读取并验证一条指定命令的响应；协议层只处理协议内容，不接触拆包细节。 */
        fun readCommandResponse(expectedCommandId: Int, responseTimeoutMs: Int = RESPONSE_TIMEOUT_MS): CommandFrame

        /** 发送一条命令并等待对应响应，无回复时按重试规则重发。 */
        fun request(commandId: Int, payload: ByteArray, ipTail: Int): CommandFrame
    }

    /**
     * 升级入口完成文件校验和预处理后的上传数据视图。
     *
     * 普通固件时 totalBytes 等于文件长度，RSA 大文件时等于去掉前 4 字节版本头后的解密有效数据长度。
     */
    internal data class PreparedFirmwarePayload(
        val totalBytes: Long,
        val md5: ByteArray,
        val fromEncryptedFile: Boolean,
        val openInputStream: () -> InputStream
    )

    /** 使用 Socket 的按字节流读取特性，把响应边界交给协议层的长度字段处理。 */
    private class TcpFirmwareUpgradeConnection(
        private val socket: Socket
    ) : FirmwareUpgradeConnection {
        /**
         * The streams are taken once and reused by every call. Bytes not consumed by one reply
         * stay in the socket for the next read, where readHeader skips them.
         */
        private val input = socket.getInputStream()
        private val output = socket.getOutputStream()

        override fun sendFrame(frame: ByteArray) {
            output.write(frame)
            output.flush()
        }

        override fun readCommandResponse(expectedCommandId: Int, responseTimeoutMs: Int): CommandFrame {
            // This is set on every call because waitDataPacketWritten passes a shrinking remaining
            // time. The next request restores the full timeout.
            socket.soTimeout = responseTimeoutMs
            return FirmwareUpgradeClient.readCommandResponse(input, expectedCommandId)
        }

        override fun request(commandId: Int, payload: ByteArray, ipTail: Int): CommandFrame {
            socket.soTimeout = RESPONSE_TIMEOUT_MS
            // The shared request helper writes to the same output stream as sendFrame.
            return FirmwareUpgradeClient.request(output, input, commandId, payload, ipTail)
        }

        override fun close() {
            socket.close()
        }
    }

    /**
     * UDP 数据报边界通过拷贝到独立 ByteArray 后再喂给协议解析。
     */
    private class UdpFirmwareUpgradeConnection(
        private val socket: DatagramSocket,
        private val remoteAddress: InetAddress,
        private val remotePort: Int
    ) : FirmwareUpgradeConnection {
        /**
         * Each frame goes out as exactly one datagram, so a whole frame must fit in one UDP
         * packet.
         */
        override fun sendFrame(frame: ByteArray) {
            val packet = DatagramPacket(frame, frame.size, remoteAddress, remotePort)
            socket.send(packet)
        }

        override fun readCommandResponse(expectedCommandId: Int, responseTimeoutMs: Int): CommandFrame {
            socket.soTimeout = responseTimeoutMs
            // A reply longer than 4096 bytes is truncated by the socket, and the parser then runs
            // out of data.
            val receiveBuffer = ByteArray(UDP_RECEIVE_BUFFER_SIZE)
            val packet = DatagramPacket(receiveBuffer, receiveBuffer.size)
            socket.receive(packet)
            // Only the received bytes are parsed. Anything after the first complete frame in the
            // datagram is discarded, and a reply split across datagrams cannot be parsed.
            val datagram = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)
            return FirmwareUpgradeClient.readCommandResponse(
                input = ByteArrayInputStream(datagram),
                expectedCommandId = expectedCommandId
            )
        }

        override fun request(commandId: Int, payload: ByteArray, ipTail: Int): CommandFrame {
            // The frame is built once and reused, so resends carry identical bytes, matching the
            // TCP path.
            val frame = FirmwareUpgradeClient.buildFrame(commandId = commandId, payload = payload, ipTail = ipTail)
            return sendFrameAndReadWithRetry(
                commandId = commandId,
                frame = frame,
                sendFrame = { sendFrame(frame) },
                readResponse = { readCommandResponse(expectedCommandId = commandId) }
            )
        }

        override fun close() {
            socket.close()
        }
    }

    /** 读取带格式化参数的字符串资源。 */
    internal fun upgradeString(resId: Int, vararg args: Any): String {
        // Formatting follows Android's getString with format arguments, so the argument order at
        // each call must match the placeholders in that resource.
        return BaseApplication.context().getString(resId, *args)
    }

    /**
     * Two of these three default hosts hold the same value: the crawler/PTZ default and the camera
     * default.
     */
    const val DEFAULT_CRAWLER_AND_PTZ_IP = "203.0.113.6"
    const val DEFAULT_CAMERA_IP = "203.0.113.6"
    const val DEFAULT_CABLE_DRUM_IP = "203.0.113.1"

    // 默认文件传输服务端口。
    const val DEFAULT_UPGRADE_PORT = 20100
}
