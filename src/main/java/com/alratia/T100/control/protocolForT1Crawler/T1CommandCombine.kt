/*
 * Builds outgoing crawler frames. getSubCommands packs one sub-command as length, id and
 * arguments, and getCommandsAll joins a set of them behind the 10-byte header that commandCaculate
 * writes. Sub-commands from a frame sent within the last second are carried into the next frame
 * unless a new one shares their leading hex prefix. mLastCommand and mLastSendTime are guarded by
 * a lock on the class object, which every instance shares. clearPendingCommands resets them, so
 * the next frame carries only new sub-commands.
 */
package com.alratia.T100.control.protocolForT1Crawler

import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.robot.common.AppEngin
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * des:处理子T设备指令，获得实际要发送的指令
 */

class T1CommandCombine {
    private var mLastSendTime: Long = 0
    /**
     * Only its low byte is written, into byte 9 of every frame.
     */
    var mTerminalType = 0

    //上次发送的指令
    private var mLastCommand = ArrayList<ByteArray>()

    /**
     * 获得某个子控制的指令
     * @param commandId  控制id
     * @param commandLength  指令长度（包括总长度和Id值以及指令具体内容字节）
     * @param argsArr  要设置的参数 顺序
     */
    fun getSubCommands(commandId: Int, commandLength: Int, argsArr: ByteArray): ByteArray {
        // Arguments past commandLength − 2 are dropped and missing ones padded with zero; for
        // example, id 0x10, length 5 and args 01 02 give 05 10 01 02 00.
        val resultBytes = ByteArray(commandLength)
        resultBytes[0] = (commandLength.toByte())
        resultBytes[1] = (commandId.toByte())
        var argsIndex = 0
        for (i in 2 until commandLength) {
            argsIndex = i - 2
            if (argsIndex < argsArr.size) { //防止下标越界
                resultBytes[i] = (argsArr[argsIndex])
            } else {
                resultBytes[i] = (0.toByte())
            }
        }
        return resultBytes
    }

    /**
     * 通过各自指令合成总指令
     * @param subArrays  子指令数组
     */
    fun getCommandsAll(subArrays: Array<ByteArray>): ByteArray {
        synchronized(T1CommandCombine::class.java) {
            val subObjArrSize = subArrays.size
            val subCommandArrayList = ArrayList<ByteArray>()
            for (i in 0 until subObjArrSize) {
                subCommandArrayList.add(subArrays[i])
            }
            //1秒内的旧指令合并进本次发送
            if (System.currentTimeMillis() - mLastSendTime <= 1000) {
                if (mLastCommand.size > 0) {
                    //去除和本次重复的指令
                    mLastCommand = removeSameCommand(subArrays, mLastCommand)
                    // The list now holds only the newest carried entry per prefix. The loop below
                    // adds those whose prefix none of the new sub-commands has.
                    val comListSize = mLastCommand.size
                    if (comListSize > 0) {
                        for (i in 0 until comListSize) {
                            val lastCommand = mLastCommand[i]
                            if (!checkListHasCommand(subCommandArrayList, lastCommand)) {
                                subCommandArrayList.add(lastCommand)
                            }
                        }
                    }
                    // This clears only the filtered list. commandCaculate then stores the whole
                    // merged list as mLastCommand, so carried commands can ride along again in a
                    // frame sent within the next second.
                    mLastCommand.clear()
                }
            }
            return commandCaculate(subCommandArrayList)
        }
    }

    /**
     * 清空此前合并并且待发送的指令
     */
    fun clearPendingCommands() {
        synchronized(T1CommandCombine::class.java) {
            mLastCommand.clear()
            mLastSendTime = 0
        }
    }

    /**
     * 现在控制指令列表中是否有某个指令
     */
    private fun checkListHasCommand(list: ArrayList<ByteArray>, itemCommand: ByteArray): Boolean {
        for (oneItem in list) {
            val oneItemStrAll = ByteUtil.bytes2HexString(oneItem, oneItem.size)
            val oneComItemStrAll = ByteUtil.bytes2HexString(itemCommand, itemCommand.size)
            // The key is the hex text up to the first space at or after index 5. Two commands
            // match when that leading part of their hex text is the same.
            val oneComItemStrSimpleTofivecount =
                oneComItemStrAll.substring(0, oneComItemStrAll.indexOf(" ", 5))
            //如果原来的待发送指令中某条指令匹配传进来的指令，则直接返回
            if (oneItemStrAll.startsWith(oneComItemStrSimpleTofivecount)) {
                return true
            }
        }
        return false
    }

    /**
     * 计算整个数据包的长度
     */
    private fun commandCaculate(subArrays: ArrayList<ByteArray>): ByteArray {
        val arrListSize = subArrays.size
        //总指令长度
        var totalLength = 10 //(帧头、帧长、帧ID各2个字节，时间3个字节，终端类型1个字节)
        for (i in 0 until arrListSize) {
            //加上各个子指令的长度
            totalLength += subArrays[i].size
        }
        val newArr = ByteArray(totalLength)
        //帧头-2
        newArr[0] = (0xa7.toByte())
        newArr[1] = (0x7a.toByte())

        //帧长-2
        val checkedLength = totalLength - 2
        // The length field excludes the two head bytes and is written high byte first.
        // Sub-commands of 8 and 6 bytes give totalLength 24 and a field of 22.
        newArr[2] = (ByteUtil.getHighHex(checkedLength).toByte())
        newArr[3] = (ByteUtil.getLowHex(checkedLength).toByte())

        //帧ID-2
        newArr[4] = (ByteUtil.getHighHex(arrListSize).toByte())
        // These two bytes carry the sub-command count, 2 in the example above.
        newArr[5] = (ByteUtil.getLowHex(arrListSize).toByte())

        //上传时间：3个Byte内容，分别是年月日。
        // 1.年：2000+A  （A：0-255）（1Byte，范围就是0-255）
        //2、月：1-12 （1Byte）
        //3、日：1-31 （1Byte）
        val timeArray = dateArr
        newArr[6] = (timeArray[0].toByte())
        newArr[7] = (timeArray[1].toByte())
        newArr[8] = (timeArray[2].toByte())

        //终端类型
        newArr[9] = (terminalType.toByte())

        // Sub-commands are copied back to back from offset 10 in list order: the new ones first,
        // then the carried ones.
        var copyIndex = 10
        for (i in 0 until arrListSize) {
            val curArr = subArrays[i]
            val len = curArr.size
            for (j in 0 until len) {
                newArr[copyIndex] = (curArr[j])
                copyIndex++
            }
        }

        // getCommandsAll reads these on its next call to decide whether to merge.
        mLastCommand = subArrays
        mLastSendTime = System.currentTimeMillis()
        return newArr
    }

    private val terminalType: Byte
        get() = mTerminalType.toByte()
    private val dateArr: IntArray
        get() {
            val arr = IntArray(3)
            var year = 1970
            var month = 1
            var day = 1
            var hour = 0
            var minute = 0
            val calendar = Calendar.getInstance()
            //本地有GPS时间，就以GPS时间为准：
            if (AppEngin.GPS_TIME != 0L) {
                // Date treats AppEngin.GPS_TIME as epoch milliseconds, and a nonzero value
                // replaces the device clock.
                calendar.time = Date(AppEngin.GPS_TIME)
            }
            year = calendar[Calendar.YEAR]
            // The year floor makes byte 6 at least 7; month and day fall back to 1 when out of
            // range.
            if (year <= 2007) {
                year = 2007
            }
            month = calendar[Calendar.MONTH] + 1
            day = calendar[Calendar.DAY_OF_MONTH]
            hour = calendar[Calendar.HOUR_OF_DAY]
            minute = calendar[Calendar.MINUTE]
            arr[0] = year - 2000
            if (arr[0] <= 0) {
                arr[0] = 1
            }
            arr[1] = month
            if (month <= 0 || month > 12) {
                arr[1] = 1
            }
            arr[2] = day
            if (day <= 0 || day > 31) {
                arr[2] = 1
            }
            return arr
        }

    /**
     * 去除之前列表中和新指令重复的指令
     */
    private fun removeSameCommand(
        srcCommands: Array<ByteArray>, desCommand: ArrayList<ByteArray>
    ): ArrayList<ByteArray> {
        //去除srcCommands中包含的指令
        val copyrightFreeArr = ArrayList<ByteArray>()
        // Entries that justCommandSame reports as matching the new sub-commands are dropped first.
        for (snItem in desCommand) {
            if (!justCommandSame(srcCommands, snItem)) {
                copyrightFreeArr.add(snItem)
            }
        }
        //倒序遍历，同类指令只保留最后一条
        val returnNeedSend = ArrayList<ByteArray>()
        val hasSimpleCommandStr = ArrayList<String>()
        // Walking from newest to oldest keeps the latest entry for each hex prefix, so the result
        // comes out in reverse order. checkArrHas matches with contains, so a stored key that
        // includes this one as a substring also counts.
        for (snItem in copyrightFreeArr.reversed()) {
            val oneItemStrAll = ByteUtil.bytes2HexString(snItem, snItem.size)
            val oneComItemStrSimpleTofivecount =
                oneItemStrAll.substring(0, oneItemStrAll.indexOf(" ", 5))
            if (!checkArrHas(hasSimpleCommandStr, oneComItemStrSimpleTofivecount)) {
                returnNeedSend.add(snItem)
                hasSimpleCommandStr.add(oneComItemStrSimpleTofivecount)
            }
        }
        return returnNeedSend
    }

    private fun checkAndAddArrHasCommand(checkArr: ArrayList<String>, subArr: ByteArray) {
    }

    /**
     * 辅助方法，检查列表中是否已有包含该指令前缀的项
     * @param subArrStr 某个指令的前缀部分
     */
    private fun checkArrHas(checkArr: ArrayList<String>, subArrStr: String): Boolean {
        for (onestr in checkArr) {
            if (onestr.contains(subArrStr)) {
                return true
            }
        }
        return false
    }

    /**
     * 检查指令是否与数组中的指令完全相同
     * @param subArrays  新收到的指令
     * @param oneCommand 要比较的指令
     */
    private fun justCommandSame(subArrays: Array<ByteArray>, oneCommand: ByteArray): Boolean {
        for (i in subArrays.indices) {
            if (oneCommand.size != subArrays[i].size) {
                return false
            }
            for (j in subArrays[i].indices) {
                if (oneCommand[j] != subArrays[i][j]) {
                    return false
                }
            }
        }
        return true
    }
}
