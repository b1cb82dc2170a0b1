/*
 * Stand-in for the pipe crawler (chassis, PTZ head and lift) that the app drives over UDP in its
 * three protocols: T1 (A7 7A commands from T1CommandCombine, status read by
 * T1CrawlCrawlControlParser / CrawlParseFather), L2 (the fixed 104-byte A5 5A frame of
 * L2CrawlControlFather, read back by L2CrawlCrawlControlParser) and Garnelio (FE EF frames of
 * GarnelioCommandCombine, read by GarnelioCrawlControlParser / GarnelioCrawlParseFather).
 * It speaks one protocol, keeps what the last commands set (clutch, drive, PTZ, lights, laser,
 * lift) and answers every command with status frames that carry those values back, so a test sees
 * a command's effect in T100CrawlInfoLiveData. Its activation stays off: it reports "not
 * activated" and refuses any registration code it is sent.
 * Built from the app's parsers; no app classes are used.
 */
package standin.devices

class StandinCrawler(val protocol: Protocol = Protocol.T1) : StandinDevice {
    enum class Protocol { T1, L2, GARNELIO }

    /** The last command received, whole, and how many were received. */
    @Volatile var lastCommand: ByteArray? = null
    @Volatile var commandCount = 0

    /** The values the last commands set (raw protocol values). */
    @Volatile var clutch = 1
    @Volatile var moveX = 128
    @Volatile var moveY = 128
    /** L2 only: speed byte and direction nibble (0 stop, 1..4). */
    @Volatile var speed = 0
    @Volatile var direction = 0
    @Volatile var ptzAction = 0
    @Volatile var ptzSpeed = 0
    @Volatile var ptzLight = 0
    @Volatile var heater = 0
    @Volatile var laser = 0
    @Volatile var liftAction = 0
    @Volatile var liftSpeed = 0
    @Volatile var frontLight = 0
    @Volatile var backLight = 0
    @Volatile var plusLight = 0
    /** The last registration code received (it is always refused). */
    @Volatile var registrationCode: ByteArray? = null

    /** Readings: drive turns count up while the tracks are driven, the lift height follows lift commands. */
    @Volatile var wheelLaps = 0L
    @Volatile var liftHeight = 0
    /** Device kind reported (L2 carries it in bits 1..3, so its kinds are even). */
    var deviceKind = if (protocol == Protocol.L2) 2 else 1
    var uid = byteArrayOf(0x11, 0x22, 0x33, 0x44, 0x55)

    override fun accepts(command: ByteArray): Boolean {
        if (command.size < 2) return false
        return when (protocol) {
            Protocol.T1 -> command.u8(0) == 0xA7 && command.u8(1) == 0x7A
            Protocol.L2 -> command.u8(0) == 0xA5 && command.u8(1) == 0x5A && command.size >= 100
            Protocol.GARNELIO -> command.u8(0) == 0xFE && command.u8(1) == 0xEF
        }
    }

    @Synchronized
    override fun answer(command: ByteArray, senderIp: String): List<ByteArray> {
        lastCommand = command.copyOf()
        commandCount++
        return when (protocol) {
            Protocol.T1 -> { readT1(command); step(); t1Status(senderIp).let { listOf(it, it) } }
            Protocol.L2 -> { val type = readL2(command); step(); l2Status(type, senderIp).let { listOf(it, it) } }
            Protocol.GARNELIO -> if (command.u8(2) == 0) {
                garnelioIdentity(senderIp).let { listOf(it, it) }
            } else {
                readGarnelio(command); step()
                listOf(garnelioControl(senderIp), garnelioSetting())
            }
        }
    }

    private fun step() {
        val moving = if (protocol == Protocol.L2) direction != 0 && speed != 0 else moveX != 128 || moveY != 128
        if (moving) wheelLaps++
        when (liftAction) {
            1 -> liftHeight = minOf(liftHeight + 5, 600)
            2 -> liftHeight = maxOf(liftHeight - 5, 0)
        }
    }

    // ---- T1: command = A7 7A len(2) count(2) y m d terminal, then sub-commands [len, id, args]
    private fun readT1(c: ByteArray) {
        var i = 10
        while (i + 1 < c.size) {
            val len = c.u8(i)
            if (len < 2) break
            val a = c.copyOfRange(i + 2, minOf(i + len, c.size))
            when (c.u8(i + 1)) {
                1 -> { clutch = a.u8(0); moveX = a.u8(1); moveY = a.u8(2) }
                2 -> { ptzAction = a.u8(0); ptzSpeed = a.u8(1); ptzLight = a.u8(2); heater = a.u8(3); laser = a.u8(4) }
                3 -> { liftAction = a.u8(0); liftSpeed = a.u8(1); frontLight = a.u8(2); backLight = a.u8(3); plusLight = a.u8(6) }
                4 -> registrationCode = a.copyOf(12)
            }
            i += len
        }
    }

    /** Status: A7 7A, length (total - 2), 00, sub-frame count, then sub-frames [FF, id, len, payload]. */
    private fun t1Status(senderIp: String): ByteArray {
        val subs = listOf(
            // 0x01 registration: uid, date 0/0/0 (not activated), error (password refused once a code came)
            t1Sub(1, FrameWriter().bytes(uid).u8(0, 0, 0, if (registrationCode != null) 2 else 0)),
            // 0x02 chassis: pose 0, temperatures 25, 24.0 V, drivers online, drive turns at 37..40
            t1Sub(2, FrameWriter().u8(0).zeros(6).u8(25, 25).zeros(8).u8(30, 240).zeros(4).u8(0, 0, 1, 1)
                .zeros(2).u8(0, 0).u8(1, 0, 0, 0, 1).u32(wheelLaps)),
            // 0x03 lift: height, lights online at 34/35, lift online at 36
            t1Sub(3, FrameWriter().u16(liftHeight).zeros(31).u8(1, 1, 1)),
            // 0x04 PTZ head: boards online at 22/23
            t1Sub(4, FrameWriter().zeros(21).u8(1, 1).zeros(13)),
            // 0x05 links: connections, control ip tail, device kind, ptz kind at 6
            t1Sub(5, FrameWriter().u8(1, ipTail(senderIp), deviceKind, 0, 0, 1)),
            // 0x06 the set values as commanded
            t1Sub(6, FrameWriter().u8(moveX, moveY, clutch, ptzAction, ptzSpeed, heater, laser, ptzLight,
                liftAction, liftSpeed, frontLight, backLight, plusLight)
                .u8(100, 100, 100, 100, 0, 0, 0, 0).u8(ptzLight, frontLight, backLight, plusLight).zeros(4))
        )
        val body = FrameWriter()
        subs.forEach { body.bytes(it) }
        val total = 6 + body.size
        return FrameWriter().u8(0xA7, 0x7A).u16(total - 2).u8(0, subs.size).bytes(body.toByteArray()).toByteArray()
    }

    private fun t1Sub(id: Int, payload: FrameWriter): ByteArray {
        val p = payload.toByteArray()
        return FrameWriter().u8(0xFF, id, p.size).bytes(p).toByteArray()
    }

    // ---- L2: one fixed frame; each field is named by the index of its segment id byte
    private val l2Segments = intArrayOf(7, 11, 15, 19, 23, 27, 31, 35, 41, 47, 55, 63, 71, 81, 89, 97)
    private val l2Lengths = intArrayOf(4, 4, 4, 4, 4, 4, 4, 6, 6, 8, 8, 8, 10, 8, 8, 8)
    private val l2Ids = intArrayOf(1, 2, 3, 4, 5, 6, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B, 0x20)

    /** Reads the command and gives the answer type: 3 uid, 2 registration, 1 time. */
    private fun readL2(c: ByteArray): Int {
        speed = c.u8(8)
        direction = c.u8(9) and 0x0F
        ptzAction = c.u8(12) and 0x0F
        ptzLight = c.u8(13) and 0x0F
        heater = (c.u8(13) shr 4) and 0x03
        laser = (c.u8(13) shr 6) and 0x03
        ptzSpeed = c.u8(20) and 0x0F
        liftAction = c.u8(16)
        frontLight = c.u8(24) and 0x0F
        backLight = c.u8(24) shr 4
        val type = c.u8(32)
        if (type == 2) {
            registrationCode = intArrayOf(33, 36, 37, 38, 39, 42, 43, 44, 45, 48, 49, 50)
                .map { c.u8(it).toByte() }.toByteArray()
        }
        return if (type == 3 || type == 2) type else 1
    }

    private fun l2Status(type: Int, senderIp: String): ByteArray {
        val f = ByteArray(104)
        byteArrayOf(0xA5.toByte(), 0x5A, 102, 0, 0x10, 0).copyInto(f)
        for (k in l2Segments.indices) {
            f[l2Segments[k] - 1] = l2Lengths[k].toByte()
            f[l2Segments[k]] = l2Ids[k].toByte()
        }
        fun set(i: Int, v: Int) { f[i] = v.toByte() }
        // answer type and its ten code bytes: the uid when asked, else a zero date (not activated;
        // a registration is answered with type 2 and a zero date: refused)
        set(8, type)
        val code = if (type == 3) ByteArray(10).also { uid.copyInto(it) } else ByteArray(10)
        intArrayOf(9, 12, 13, 16, 17, 20, 21, 24, 25, 28).forEachIndexed { k, i -> f[i] = code[k] }
        set(32, liftHeight); set(33, 0)
        // pose, PTZ angles and heading: raw 25600 (0 degrees, low byte first) for pose and heading
        set(36, 0x00); set(37, 0x64); set(38, 0x00); set(39, 0x64)
        set(48, 65); set(49, 65); set(50, 0x00); set(51, 0x64); set(52, 10); set(53, 10)
        // machine: temperature 25 C, battery, voltage, 12 V current, chassis state (online, kind, driver online)
        set(56, 65); set(57, 90); set(58, 240); set(59, 10); set(60, 0x40 or (deviceKind and 0x0E) or 1); set(61, 10)
        // lift: temperature, currents, online bit
        set(64, 65); set(66, 10); set(67, 10); set(68, 1)
        // PTZ: position state in the high nibble (the commanded PTZ action), boards online
        set(72, ptzAction shl 4); set(79, 3)
        // lights: temperature, currents, both online
        set(82, 65); set(84, frontLight * 10); set(85, backLight * 10); set(86, 3); set(87, 10)
        // remote: the control ip tail
        set(95, ipTail(senderIp))
        return f
    }

    // ---- Garnelio: FE EF model len(2) header(12) blockLen(2) count, then [FF, id, len, payload], CRC
    private fun readGarnelio(c: ByteArray) {
        val model = c.u8(2)
        var i = 5 + c.u16(3) + 3
        while (i + 2 < c.size - 2 && c.u8(i) == 0xFF) {
            val len = c.u8(i + 2)
            val p = c.copyOfRange(i + 3, minOf(i + 3 + len, c.size))
            if (model == 1) when (c.u8(i + 1)) {
                1 -> { moveX = p.u8(0); moveY = p.u8(1); clutch = p.u8(2) }
                2 -> { ptzSpeed = p.u8(0); ptzAction = p.u8(2) }
                3 -> { ptzLight = p.u8(0); frontLight = p.u8(1); plusLight = p.u8(2); backLight = p.u8(3) }
                4 -> { liftAction = p.u8(0); liftSpeed = p.u8(1) }
                5 -> { laser = p.u8(0); heater = p.u8(2) }
                6 -> registrationCode = p
            }
            i += 3 + len
        }
    }

    /** Answer to the model query: FE EF 00, header length 30: status, name, uid, kind, uuid, ips, date. */
    private fun garnelioIdentity(senderIp: String): ByteArray {
        val header = FrameWriter().u8(0).bytes("STANDIN-01".toByteArray(Charsets.US_ASCII))
            .bytes("SD000001".toByteArray(Charsets.US_ASCII)).u8(deviceKind).bytes(uid)
            .u8(ipTail(senderIp)).u8(0, 0, 0).u8(ipTail(senderIp)).toByteArray()
        return garnelioFrame(0, header, null)
    }

    /** Status: FE EF 01, header length 23 (status 0, times, authority ip, kind, date 0/0/0, ip), sub-frames. */
    private fun garnelioControl(senderIp: String): ByteArray {
        val tail = ipTail(senderIp)
        val header = FrameWriter().u8(0).zeros(16).u8(tail, deviceKind, 0, 0, 0, tail).toByteArray()
        val subs = FrameWriter()
            .bytes(gSub(1, FrameWriter().u8(deviceKind, 1, 0, 1, 1, 1, 0, 1)))
            .bytes(gSub(2, FrameWriter().u8(1, 0, 0, 0).u8(0).u16(250).u16(100).u16(100).u8(50)
                .zeros(6).u32(wheelLaps).u8(clutch)))
            .bytes(gSub(4, FrameWriter().u8(1, 0, 0, 0).u16(liftHeight).zeros(8).u8(50)))
            .bytes(gSub(5, FrameWriter().u8(laser, 0, 0, 0, 0)))
            .bytes(gSub(6, FrameWriter().zeros(14).u8(moveX, moveY)))
        return garnelioFrame(1, header, subs.toByteArray() to 5)
    }

    /** Settings: FE EF 02, no header data, one light sub-frame (current, max, min of PTZ, front, plus, back). */
    private fun garnelioSetting(): ByteArray {
        val lights = FrameWriter().u8(ptzLight, 100, 0, frontLight, 100, 0, plusLight, 100, 0, backLight, 100, 0)
        return garnelioFrame(2, ByteArray(0), gSub(2, lights) to 1)
    }

    private fun gSub(id: Int, payload: FrameWriter): ByteArray {
        val p = payload.toByteArray()
        return FrameWriter().u8(0xFF, id, p.size).bytes(p).toByteArray()
    }

    private fun garnelioFrame(head: Int, header: ByteArray, subs: Pair<ByteArray, Int>?): ByteArray {
        val w = FrameWriter().u8(0xFE, 0xEF, head).u16(header.size).bytes(header)
        if (subs != null) w.u16(subs.first.size + 1).u8(subs.second).bytes(subs.first)
        return StandinCrc.putHighFirst(w.zeros(2).toByteArray())
    }
}
