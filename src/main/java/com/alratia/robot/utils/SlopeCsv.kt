/*
 * Saves the slope sensor samples of a recorded video as a CSV file and reads them back, using
 * AtomicFile for both. fileFor maps a video path to the CSV path, and read and write both use it,
 * so they always find the same file. read checks the header, the column count, finite numbers, a
 * single sdId and unique sample points, then returns the rows sorted by distance. writeFile
 * rejects non-finite numbers and discards the partial file on any exception.
 */
package com.alratia.robot.utils

import android.util.AtomicFile
import com.alratia.robot.helper.dao.SensorData
import java.io.File

object SlopeCsv {
    const val HEADER = "sdId,absDistance,videoTime,currentTime,distance,ptzPitchAngle,ptzRollAngle,crawlPitchAngle,crawlRollAngle,courseAngle"

    /**
     * Example: /x/video/a.mp4 becomes /x/slope/a.mp4.csv, while /x/clips/a.mp4 becomes
     * /x/clips/slope/a.mp4.csv; a bare name like a.mp4 has no parent and throws.
     */
    fun fileFor(videoPath: String): File {
        val video = File(videoPath)
        var root = video.parentFile ?: throw IllegalArgumentException("视频路径无效：$videoPath")
        if (root.name == "video") root = requireNotNull(root.parentFile)
        return File(File(root, "slope"), video.name + ".csv")
    }

    fun read(videoPath: String): List<SensorData>? {
        // A blank path gives null instead of an exception, the same result as a missing file.
        if (videoPath.isBlank()) return null
        val file = fileFor(videoPath)
        // AtomicFile may still hold the data only in its backup file
        if (!file.exists() && !File(file.path + ".bak").exists()) return null
        return AtomicFile(file).openRead().bufferedReader(Charsets.UTF_8).use { reader ->
            val header = reader.readLine()?.removePrefix("\uFEFF") ?: ""
            require(header == HEADER) { "坡度 CSV 表头不匹配：${file.name}" }
            val rows = ArrayList<SensorData>()
            val samplePoints = HashSet<Pair<Long, Double>>()
            // The index counts lines after the header, so index + 2 is the file line in error
            // messages, and blank lines still advance it.
            reader.lineSequence().forEachIndexed { index, line ->
                if (line.isBlank()) return@forEachIndexed
                // Plain comma split with no quoting, so no field may contain a comma.
                val fields = line.split(',').map { it.trim() }
                require(fields.size == 10) { "坡度 CSV 第 ${index + 2} 行列数错误" }
                val data = SensorData(
                    sdId = fields[0].toLongOrNull() ?: throw IllegalArgumentException("坡度 CSV 第 ${index + 2} 行整数无效"),
                    absDistance = fields[1].finiteDouble(index),
                    videoTime = fields[2].toLongOrNull() ?: throw IllegalArgumentException("坡度 CSV 第 ${index + 2} 行整数无效"),
                    currentTime = fields[3].toLongOrNull() ?: throw IllegalArgumentException("坡度 CSV 第 ${index + 2} 行整数无效"),
                    distance = fields[4].finiteDouble(index),
                    ptzPitchAngle = fields[5].finiteDouble(index),
                    ptzRollAngle = fields[6].finiteDouble(index),
                    crawlPitchAngle = fields[7].finiteDouble(index),
                    crawlRollAngle = fields[8].finiteDouble(index),
                    courseAngle = fields[9].finiteDouble(index)
                )
                // Every row must share the first row's sdId.
                require(rows.isEmpty() || rows[0].sdId == data.sdId) { "坡度 CSV 混有多次采集数据" }
                // add returns false on a repeat; absDistance is compared as a parsed Double, so
                // 1.0 and 1.00 count as the same point.
                require(samplePoints.add(data.sdId to data.absDistance)) { "坡度 CSV 存在重复采样点" }
                rows.add(data)
            }
            // A file holding only the header gives an empty list, not null.
            rows.sortedBy { it.distance }
        }
    }

    private fun String.finiteDouble(index: Int): Double =
        toDoubleOrNull()?.takeIf { it.isFinite() } ?: throw IllegalArgumentException("坡度 CSV 第 ${index + 2} 行数值无效")

    fun write(videoPath: String, samples: List<SensorData>) {
        writeFile(fileFor(videoPath), samples)
    }

    fun writeFile(file: File, samples: List<SensorData>) {
        val parent = file.parentFile
        check(parent != null && (parent.isDirectory || parent.mkdirs())) { "无法创建坡度目录" }
        val atomicFile = AtomicFile(file)
        val stream = atomicFile.startWrite()
        try {
            // the stream stays open: finishWrite syncs and closes it
            val writer = stream.writer(Charsets.UTF_8)
            writer.append(HEADER).append('\n')
            // A non-finite sample throws partway through, and the catch then discards the new
            // file.
            samples.forEach { sample ->
                require(
                    listOf(
                        sample.absDistance,
                        sample.distance,
                        sample.ptzPitchAngle,
                        sample.ptzRollAngle,
                        sample.crawlPitchAngle,
                        sample.crawlRollAngle,
                        sample.courseAngle
                    ).all { it.isFinite() }
                ) { "坡度采样包含无效数值" }
                // Numbers are written with Kotlin toString, for example 1.0E-5 for small doubles,
                // which read parses back unchanged.
                writer.append(
                    listOf(
                        sample.sdId,
                        sample.absDistance,
                        sample.videoTime,
                        sample.currentTime,
                        sample.distance,
                        sample.ptzPitchAngle,
                        sample.ptzRollAngle,
                        sample.crawlPitchAngle,
                        sample.crawlRollAngle,
                        sample.courseAngle
                    ).joinToString(",")
                ).append('\n')
            }
            // The writer buffers its text; without this flush, finishWrite would close the stream
            // before all of it reaches the file.
            writer.flush()
            atomicFile.finishWrite(stream)
        } catch (error: Exception) {
            // Drops the new file so the previous CSV, if there was one, stays as it was.
            atomicFile.failWrite(stream)
            throw error
        }
    }
}
