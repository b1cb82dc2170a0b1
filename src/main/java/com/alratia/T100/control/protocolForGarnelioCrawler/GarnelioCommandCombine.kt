/*
 * Builds the byte frames sent to the crawler: a fixed 18-byte model query, and a compound control
 * frame that wraps a 14-byte authority header plus any number of sub-commands and ends with a
 * CRC16 from ControlByteUtil. Callers build each sub-command with getSubCommands and pass the set
 * to getCommandsAll, which frames it through commandCaculate. Each framed set is remembered
 * together with its model and send time. A later call for the same model within one second
 * re-sends the earlier sub-commands that the new set does not replace. getCommandsAll and
 * clearPendingCommands lock on the class object, so all instances share one lock while each keeps
 * its own remembered state.
 */
package com.alratia.T100.control.protocolForGarnelioCrawler

import android.util.Log
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.robot.common.Constants
import com.alratia.robot.utils.TimeUtil
import java.util.Calendar

class GarnelioCommandCombine {

    // 上一次发送的子命令，在重发窗口内与新命令合并
    private var mLastCommand = ArrayList<ByteArray>()
    /**
     * Send time of the last compound frame in epoch milliseconds; it is 0 after
     * clearPendingCommands, which puts every later call outside the resend window.
     */
    private var mLastSendTime = 0L
    /**
     * Model of the last compound frame; while it is null the merge step in getCommandsAll is
     * skipped.
     */
    private var mLastModel: Int? = null
    /**
     * Merge window: a frame sent at 1000 ms is merged into a call at 1800 ms (gap 800) but not
     * into one at 2100 ms (gap 1100).
     */
    private val commandResendWindowMs = 1_000L
    private val TAG = "GarnelioCommandCombine"

    /**
     * 获取查询车型的命令对象
     * @return
     */
    fun getQueryModelCommands(): ByteArray {
        // [FE, EF, 00, 00, 08, 时间戳 8字节, ..., CRC]
        val command = ByteArray(18)
        // Bytes 2 and 3 stay 0, and bytes from 13 on are left at 0 until calculateAndInsertCRC16
        // runs.
        command[0] = 0xFE.toByte()
        command[1] = 0xEF.toByte()
        command[4] = 0x08
        var timeArr = ControlByteUtil.timeLongToByteArr(System.currentTimeMillis())
        // When the device clock reads a year up to 2007, a fixed timestamp parsed by TimeUtil is
        // sent instead of the current time.
        if (Calendar.getInstance()[Calendar.YEAR] <= 2007) {
            timeArr =
                ControlByteUtil.timeLongToByteArr(TimeUtil.getTimeNumFromYMD("2007-01-01"))
        }
        // 将时间戳前 8 个字节按字节序填充
        var i = 5
        // Copies timestamp bytes 0 to 7 into frame positions 5 to 12.
        for (idx in 0 until 8) {
            command[i++] = timeArr[idx]
        }
        // 计算并插入 CRC16
        ControlByteUtil.calculateAndInsertCRC16(command)
        return command
    }

    /**
     * 获取子命令数组（0xFF + 1 字节 id + 1 字节长度 + N 字节载荷）
     */
    fun getSubCommands(commandId: Int, argsArr: ByteArray): ByteArray {
        // Example: commandId 3 with args [01, 02] gives [FF, 03, 02, 01, 02], five bytes.
        val resultCommand = ByteArray(2 + 1 + argsArr.size)
        // [Header, id, length, payload...]
        resultCommand[0] = 0xFF.toByte()
        resultCommand[1] = commandId.toByte()
        resultCommand[2] = argsArr.size.toByte()
        var i = 3
        for (itemByte in argsArr) {
            resultCommand[i++] = itemByte
        }
        return resultCommand
    }

    /**
     * 获取指令集命令集合
     */
    fun getCommandsAll(
        model: Int,
        subArrays: Array<ByteArray>,
        forceAuthority: Int,
        id: Int
    ): ByteArray {
        // The class-level lock is shared by all instances and covers both the merge and the state
        // update done in commandCaculate.
        synchronized(GarnelioCommandCombine::class.java) {
            Log.d(TAG, "getCommandsAll: $id")
            // 指令部分头部数据
            val changeHeadArr = getControlModelChangeHeadArr(forceAuthority)
            val allCommandsArr = ArrayList<ByteArray>()
            for (ii in subArrays) allCommandsArr.add(ii)
            // 若仍在重发窗口内且车型相同，则把上次未被本次覆盖的子命令合并进来
            if (System.currentTimeMillis() - mLastSendTime <= commandResendWindowMs
                && mLastCommand.size > 0 && mLastModel != null && mLastModel == model
            ) {
                // Old sub-commands byte-equal to a new one are dropped, then the rest are reduced
                // to one per hex-text prefix, keeping the most recent.
                mLastCommand = removeSameCommand(subArrays, mLastCommand)
                if (mLastCommand.size > 0) {
                    for (item in mLastCommand) {
                        // A carried-over sub-command is added only when no new sub-command starts
                        // with the same hex-text prefix, so the new one takes its place.
                        if (!checkListHasCommand(allCommandsArr, item)) {
                            allCommandsArr.add(item)
                        }
                    }
                }
                // Clears only the filtered list; commandCaculate then replaces mLastCommand with
                // the full set actually framed.
                mLastCommand.clear()
            }
            // 组帧并计算CRC16校验
            return commandCaculate(model, changeHeadArr, allCommandsArr)
        }
    }

    /**
     * 清空待合并的上次命令
     */
    fun clearPendingCommands() {
        synchronized(GarnelioCommandCombine::class.java) {
            // Resets all three fields so the next getCommandsAll frames only its own sub-commands.
            mLastCommand.clear()
            mLastSendTime = 0L
            mLastModel = null
        }
    }

    /**
     * 获取控制权切换头部数组
     * @return
     */
    private fun getControlModelChangeHeadArr(forceAuthority: Int): ByteArray {
        var timeArr = ControlByteUtil.timeLongToByteArr(System.currentTimeMillis())
        if (Calendar.getInstance()[Calendar.YEAR] <= 2007) {
            timeArr =
                ControlByteUtil.timeLongToByteArr(TimeUtil.getTimeNumFromYMD("2007-01-01"))
        }
        var lastIpNum = 0
        if (Constants.PadIp != null && Constants.PadIp!!.contains(".")) {
            val strPadIp = Constants.PadIp!!
            lastIpNum = strPadIp.substring(strPadIp.lastIndexOf(".") + 1).toInt()
        }
        // The header is 14 bytes: two leading bytes that commandCaculate drops, 8 timestamp bytes,
        // the address octet, the low 8 bits of forceAuthority, 00 and C8, which leaves 12 bytes of
        // header data.
        return byteArrayOf(
            0x00,
            0x0C,
            timeArr[0],
            timeArr[1],
            timeArr[2],
            timeArr[3],
            timeArr[4],
            timeArr[5],
            timeArr[6],
            timeArr[7],
            lastIpNum.toByte(),       // pad ipaddress
            forceAuthority.toByte(),  // boms mainBoards authority
            0x00,
            0xC8.toByte()             // boms backBoards authority C8
        )
    }

    /**
     * check list has one command
     */
    private fun checkListHasCommand(allCommandsArr: ArrayList<ByteArray>, itemCommand: ByteArray): Boolean {
        for (item in allCommandsArr) {
            val itemStr = ControlByteUtil.bytes2HexString(item, item.size)
            val itemCommandStr = ControlByteUtil.bytes2HexString(itemCommand, itemCommand.size)
            // Compares by text prefix: the hex text of itemCommand up to the first space at or
            // after index 5, matched against the start of each list entry's hex text.
            val compareStr = itemCommandStr.substring(0, itemCommandStr.indexOf(" ", 5))
            if (compareStr != null && itemStr != null) {
                if (itemStr.startsWith(compareStr)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 命令组装
     * @param changeHeadArr
     * @param subArrays
     * @return
     */
    private fun commandCaculate(model: Int, changeHeadArr: ByteArray, subArrays: ArrayList<ByteArray>): ByteArray {
        var totalCmdLength = 0
        for (cmdOne in subArrays) totalCmdLength += cmdOne.size
        // boms 复合指令帧：Header(2) + Model(1) + Len(2) + Header Data(N) + Sub Cmd Block(Len) + CRC(2)
        var frameLength = 2 + 1 + (2 + changeHeadArr.size) + (1 + totalCmdLength) + 2
        // Example: a 14-byte header and sub-commands of 5 and 4 bytes give 2+1+16+10+2 = 31 bytes,
        // with 12 in the length field, 10 in the sub-block length and 2 in the count byte.
        val frame = ByteArray(frameLength)
        frame[0] = 0xFE.toByte()
        frame[1] = 0xEF.toByte()
        frame[2] = model.toByte()
        // The two leading bytes of changeHeadArr are not copied, so the length field counts only
        // the 12 bytes that follow.
        val headDataLength = changeHeadArr.size - 2
        frame[3] = ControlByteUtil.getHighHex(headDataLength).toByte()
        frame[4] = ControlByteUtil.getLowHex(headDataLength).toByte()
        var i = 5
        for (idx in 2 until changeHeadArr.size) frame[i++] = changeHeadArr[idx]
        // The sub-block length counts the count byte plus all sub-command bytes, 10 in the example
        // above.
        val subBlockLength = totalCmdLength + 1
        frame[i++] = ControlByteUtil.getHighHex(subBlockLength).toByte()
        frame[i++] = ControlByteUtil.getLowHex(subBlockLength).toByte()
        // The sub-command count is written as a single byte.
        frame[i++] = ControlByteUtil.getLowHex(subArrays.size).toByte()
        for (one in subArrays) for (b in one) frame[i++] = b
        ControlByteUtil.calculateAndInsertCRC16(frame)
        // Copies of every framed sub-command, with the model and the current time, become the
        // state that the next getCommandsAll merges against.
        val lastCommand = ArrayList<ByteArray>()
        for (one in subArrays) lastCommand.add(one.copyOf())
        mLastCommand = lastCommand
        mLastModel = model
        mLastSendTime = System.currentTimeMillis()
        return frame
    }

    /**
     * 去掉已加入命令队列的重复命令
     */
    private fun removeSameCommand(
        srcCommands: Array<ByteArray>,
        desCommand: ArrayList<ByteArray>
    ): ArrayList<ByteArray> {
        val allCommandsArrList = ArrayList<ByteArray>()
        for (commandItem in desCommand)
            if(!justCommandSame(srcCommands, commandItem))
                allCommandsArrList.add(commandItem)
        val allCommandsArr = ArrayList<ByteArray>()
        var tempArr = ArrayList<String>()
        // Walks newest first, so when several commands share a prefix the later one in the list is
        // kept; the result comes out in reverse order.
        for (commandItem in allCommandsArrList.reversed()) {
            val bytes2HexStr = ControlByteUtil.bytes2HexString(commandItem, commandItem.size)
            val subCommandID = bytes2HexStr.substring(0, bytes2HexStr.indexOf(" ", 5))
            if (subCommandID != null && !checkArrHas(tempArr, subCommandID)) {
                tempArr.add(subCommandID)
                allCommandsArr.add(commandItem)
            }
        }
        return allCommandsArr
    }

    private fun checkArrHas(dest: ArrayList<String>, src: String): Boolean {
        // Matches when any stored prefix contains src as a substring, not only on equality.
        for (item in dest) if(item.contains(src)) return true
        return false
    }

    /**
     * Returns true when oneCommand equals any element. An empty subArrays gives false.
     */
    private fun justCommandSame(subArrays: Array<ByteArray>, oneCommand: ByteArray): Boolean {
        for (commandItem in subArrays) {
            if(oneCommand.contentEquals(commandItem)) return true
        }
        return false
    }
}
