/*
 * Keeps a device status log: one shared instance runs at most one background thread, which prunes
 * old device log files, opens a new time-stamped file in the public device directory and then
 * writes one tab-separated line each second. The first line is a header of device models and
 * versions, written only once the cable drum and the crawler both report online. Until then no
 * data rows are written. Starting and stopping are synchronized on the instance, and stopping sets
 * a flag and interrupts the thread, which closes its writers on its way out.
 */
package com.alratia.robot.utils

import android.util.Log
import com.alratia.T100.datas.CableDataGetUtil
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.model.MessageAlarmCountLiveData
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class HmxLogUtil private constructor() {
    private val TAG = HmxLogUtil::class.java.simpleName

    /**
     * Resolved once, when the single instance is built, and used for both pruning and file
     * creation.
     */
    private val HMX_LOG_DIR = DiagnosticLogs.publicDeviceDirectory().absolutePath

    /**
     * Read and replaced only inside the synchronized start and stop methods.
     */
    private var mLogThread: LogThread? = null

    /**
     * 最大：200M
     */
    private val MAX_File_SIZE: Long = 200L * 1024 * 1024

    companion object {
        /**
         * The default lazy mode is synchronized, so concurrent first calls still share one
         * instance.
         */
        private val sharedInstance: HmxLogUtil by lazy {
            HmxLogUtil()
        }

        @JvmStatic
        fun getInstance(): HmxLogUtil = sharedInstance
    }

    @Synchronized
    fun startLogThread() {
        // A thread that has ended, whether after a stop or a failure, is replaced; a live one is
        // kept, so repeated starts do not open more files.
        if (mLogThread != null && mLogThread!!.isAlive) return
        mLogThread = LogThread()
        mLogThread!!.start()
    }

    @Synchronized
    fun stopLogThread() {
        // release does not wait for the thread; the file is closed later in that thread's own
        // finally block.
        mLogThread?.release()
        mLogThread = null
    }

    inner class LogThread : Thread() {
        /**
         * Volatile because the caller's thread sets it while the log thread reads it in its loops.
         */
        @Volatile
        private var mIsStop = false
        /**
         * Stays false until a header line has been written; data rows are held back until then.
         */
        private var mTitleInit = false

        /**
         * Closed together by closeFileWriter; createLogFile assigns them one by one, so a failure
         * there can leave only some of them set.
         */
        private var fout: FileOutputStream? = null
        private var outw: OutputStreamWriter? = null
        private var bufferedWriter: BufferedWriter? = null

        override fun run() {
            super.run()
            try {
                writeLogLoop()
            } catch (e: Exception) {
                Log.e(TAG, "Log thread failed", e)
            } finally {
                // Runs whether the loop ends by the stop flag, by an interrupt or by an exception,
                // so the file is always released.
                closeFileWriter()
            }
        }

        private fun writeLogLoop() {
            if (mIsStop) return
            //创建文件
            delet14DayBeforeFile()
            createLogFile()

            // createLogFile reports its own errors and leaves the writer null, in which case the
            // thread ends without writing.
            if (bufferedWriter == null) return

            while (!mIsStop) {
                try {
                    // Refreshed every pass, including passes where the header is still pending.
                    DiagnosticLogs.setDeviceState(
                        "crawler_online=${T100CrawlInfoLiveData.getInstance().value?.crawlStateOnline} " +
                                "cable_online=${CableDataGetUtil.getCableDrumOnlineStatus()} " +
                                "recording_state=${VideoPreviewStateLiveData.getInstance().value?.recordState}"
                    )
                    // While either device is offline, getLogTitleContent returns null and this
                    // branch is retried next second.
                    if (!mTitleInit) {
                        val logTitle = getLogTitleContent()
                        if (logTitle != null) {
                            bufferedWriter?.write(logTitle)
                            bufferedWriter?.newLine()//换行
                            bufferedWriter?.flush()
                            mTitleInit = true
                        }
                    } else {
                        //写入内容
                        val logContent = getLogContent()
                        bufferedWriter?.write(logContent)
                        bufferedWriter?.newLine()//换行
                        bufferedWriter?.flush()
                        mTitleInit = true
                    }

                    // An interrupt from release ends this sleep with InterruptedException, which
                    // stops the loop at once.
                    sleep(1000)

                } catch (e: InterruptedException) {
                    break
                } catch (e: Exception) {
                    // Any other error is logged and the loop goes on; because the sleep is
                    // skipped, the next pass starts without the one-second pause.
                    Log.d(TAG, "run: error2:$e")
                    e.printStackTrace()
                }
            }
        }

        private fun delet14DayBeforeFile() {
            //删除180天前的文件
            val file = File(HMX_LOG_DIR)
            if (!file.exists()) return

            // Only regular files that DiagnosticLogs recognises as device logs are counted or
            // deleted.
            val files = file.listFiles()?.filter { it.isFile && DiagnosticLogs.isDeviceLog(it) }
            if (files.isNullOrEmpty()) return

            var totalLength = 0L
            files.forEach { f ->
                totalLength += f.length()
            }
            Log.d(TAG, "delet14DayBeforeFile: $totalLength")

            // 按时间降序排序
            val sortedFiles = files.sortedByDescending { it.lastModified() }.toMutableList()

            // 180 days is 15,552,000 seconds; multiplying by 1000L makes the product a Long,
            // giving 15,552,000,000 ms.
            val expireTime = System.currentTimeMillis() - 180 * 24 * 60 * 60 * 1000L

            // 删除180天前的文件
            val oldFiles = sortedFiles.filter { it.isFile && DiagnosticLogs.isDeviceLog(it) && it.lastModified() < expireTime }
            for (f in oldFiles) {
                // Lets a stop request cut pruning short before the log file is even created.
                if (mIsStop) break
                if (f.delete()) {
                    FileUtil.updateSystemLibFile(f.absolutePath)
                    // A file is dropped from the list only if it was deleted, so a failed delete
                    // still counts toward the size total below.
                    sortedFiles.remove(f)
                }
            }

            // 重新计算剩余文件总大小
            totalLength = sortedFiles.sumOf { it.length() }

            //  删除最旧的文件直到总大小小于MAX_File_SIZE
            while (!mIsStop && totalLength > MAX_File_SIZE && sortedFiles.isNotEmpty()) {
                // The list is sorted newest first, so the last entry is the oldest. For example,
                // files of 120, 60 and 50 MB total 230 MB, so the last file, 50 MB, is removed,
                // which leaves 180 MB, under the 200 MB limit.
                val oldestFile = sortedFiles[sortedFiles.size - 1]
                Log.d(TAG, "delet14DayBeforeFile: ${oldestFile.name}")
                val length = oldestFile.length()

                if (oldestFile.delete()) {
                    totalLength -= length
                    FileUtil.updateSystemLibFile(oldestFile.absolutePath)
                }
                // Always removing the entry lets the loop end even when deletes keep failing; a
                // failed file's length then stays in totalLength.
                sortedFiles.removeAt(sortedFiles.size - 1) // 无论删除成功与否都移除
            }
        }

        /**
         * 获取csv文件内容
         */
        private fun getLogContent(): String {
            // Builds 16 fields, each followed by a tab, including the last. A missing gas reading
            // prints NaN, a missing lift height prints 0 and a missing camera platform angle
            // prints null.
            val sb = StringBuilder()
            val relativeDistance = HmxAppUtil.getMeterOrFeetValueByProjectUnit(
                HmxConstant.curRelativeDistance, "%.1f", HmxAppUtil.getMeterUnit()
            )
            val basePlateGasNum1 = T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.gasNum ?: Float.NaN
            val basePlateGasNum2 = T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.gasNum2 ?: Float.NaN
            val parkGasNum1 = T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.gasNum ?: Float.NaN
            val parkGasNum2 =
                T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.gasNum2 ?: Float.NaN
            val liftHeight = T100CrawlInfoLiveData.getInstance().value?.liftInfo?.height ?: 0
            val ptzPitchAngle = T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.pitchAngle
            val ptzRollAngle = T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.rollPoseAngle
            val basePlateValue = T100CrawlInfoLiveData.getInstance().value
            val basePitchAngle = basePlateValue?.basePlateInfo?.posePitch ?: Float.NaN
            val baseRollAngle = basePlateValue?.basePlateInfo?.poseRoll ?: Float.NaN
            val overTurnAngle = HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAngle()
            val isRollAlarm = MessageAlarmCountLiveData.getInstance().value?.crawlerRollAlarm == true
            val rollAlarm = if (isRollAlarm) "on" else "off" //是否报警
            val cableDrum = DevDataGetUtil.getCableDrumStatus()
            /**
            Date
            Time
            Crawler relative
            distance
            Crawler relative
            distance text
            H2 sensor 1
            H2 sensor 2
            CH4 sensor 1
            CH4 sensor 2
            Telescopic arm
            height(mm)
            Camera platform
            pitch angle
            Camera platform
            roll angle
            Crawler base
            pitch angle
            Crawler base
            roll angle
            Crawler base
            over turn angle
            Roll alarm
            Buried depth
             */
            sb.append(TimeUtil.getTimeByModel("yyyy/MM/dd")).append("\t")
                .append(TimeUtil.getTimeByModel("HH:mm:ss")).append("\t")
                .append(HmxConstant.curDistance).append("\t")
                .append(relativeDistance).append("\t") //Crawler relative distance text
                .append(basePlateGasNum1).append("\t")
                .append(basePlateGasNum2).append("\t")
                .append(parkGasNum1).append("\t")
                .append(parkGasNum2).append("\t")
                .append(liftHeight).append("mm\t")
                .append(ptzPitchAngle).append("°\t")
                .append(ptzRollAngle).append("°\t")
                .append(basePitchAngle).append("°\t")
                .append(baseRollAngle).append("°\t")
                .append(overTurnAngle).append("°\t")
                .append(rollAlarm).append("\t") //roll报警
                .append(cableDrum).append("\t") //Buried depth
            return sb.toString()
        }

        /**
         * Each close has its own try, so a failure on one stream does not skip the others.
         */
        private fun closeFileWriter() {
            listOf(bufferedWriter, outw, fout).forEach {
                try {
                    it?.close()
                } catch (e: Exception) {
                    Log.w(TAG, "closeFileWriter failed", e)
                }
            }
            bufferedWriter = null
            outw = null
            fout = null
        }

        /**
         * Returns null unless both the cable drum and the crawler are online; a missing crawler
         * value counts as offline.
         */
        private fun getLogTitleContent(): String? {
            val cableOnline = CableDataGetUtil.getCableDrumOnlineStatus()//缆盘在线状态
            val crawlerOnline = T100CrawlInfoLiveData.getInstance().value?.crawlStateOnline ?: false
            val builder = StringBuilder()
            return if (cableOnline && crawlerOnline) {
                builder.append(TimeUtil.getTimeByModel("yyyy/MM/dd")).append("\t")
                    .append(TimeUtil.getTimeByModel("HH:mm:ss")).append("\t")
                    .append(DevDataGetUtil.getPtzModel()).append("\t") //型号
                    .append(DevDataGetUtil.getPtzVersion()).append("\t") //固件版本
                    .append(DevDataGetUtil.getCrawlerModel()).append("\t")
                    .append(DevDataGetUtil.getCrawlerVersion()).append("\t")
                    .append(DevDataGetUtil.getCableDrumModel()).append("\t")
                    .append(DevDataGetUtil.getCableDrumVersion()).append("\t")
                builder.toString()
            } else {
                null
            }
        }

        private fun createLogFile() {
            try {
                Log.d(TAG, "createLogFile: ")
                val file = File(HMX_LOG_DIR)
                // The name holds the date and the time to the second, so each thread start
                // normally gets a new file.
                val fileName =
                    "Systemlog_" + TimeUtil.getYMD(System.currentTimeMillis()) + "_" + TimeUtil.getTimeByModel(
                        "HHmmss"
                    ) + ".cvs"
                val logFile = File(HMX_LOG_DIR, fileName)
                if (!file.exists()) {
                    file.mkdirs()
                }
                if (!logFile.exists()) {
                    logFile.createNewFile()
                }
                Log.d(TAG, "createLogFile: ${logFile.absolutePath}")
                // Append mode means that if a file with the same name exists, lines are added to
                // its end.
                val out = FileOutputStream(logFile, true)
                fout = out
                val writer = OutputStreamWriter(out, "utf-8")
                outw = writer
                bufferedWriter = BufferedWriter(writer)
            } catch (e: Exception) {
                Log.d(TAG, "createLogFile: error:$e")
                e.printStackTrace()
            }
        }

        /**
         * The flag ends both the write loop and the pruning loops, and the interrupt wakes a
         * sleeping thread so it can exit.
         */
        fun release() {
            mIsStop = true
            interrupt()
        }
    }
}
