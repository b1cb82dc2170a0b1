/*
 * Formats the current time or a given epoch-millisecond value into date and time strings with
 * SimpleDateFormat patterns, parses yyyy-MM-dd text back to epoch milliseconds, and renders
 * durations as colon-separated or D/H text. Two methods read the date-type setting from
 * SharePreferenceUtils to choose their pattern. Each method builds its own formatter, so no
 * formatter instance is shared between calls or threads.
 */
package com.alratia.robot.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtil {
    /**
     * Every branch, including the fallback for unknown settings, yields yyyy-MM-dd, so the
     * date-type setting does not change the output here.
     */
    fun getTimeEEEYMD(): String {
        val timeMode = when {
            SharePreferenceUtils.getDateTypeSet() == 0 -> "yyyy-MM-dd"
            SharePreferenceUtils.getDateTypeSet() == 1 -> "yyyy-MM-dd"
            SharePreferenceUtils.getDateTypeSet() == 2 -> "yyyy-MM-dd"
            else -> "yyyy-MM-dd"
        }
        val sdf = SimpleDateFormat(timeMode, Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Setting 1 selects a 12-hour clock with an AM/PM marker (hh:mma). Setting 0, setting 2 and
     * any other value give the 24-hour HH:mm.
     */
    fun getTimeHm(): String {
        val timeMode = when {
            SharePreferenceUtils.getDateTypeSet() == 0 -> "HH:mm"
            SharePreferenceUtils.getDateTypeSet() == 1 -> "hh:mma"
            SharePreferenceUtils.getDateTypeSet() == 2 -> "HH:mm"
            else -> "HH:mm"
        }
        val sdf = SimpleDateFormat(timeMode, Locale.getDefault())
        return sdf.format(Date())
    }

    fun getTimeNoCH22(): String {
        val timeformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return timeformat.format(Date())
    }

    /**
     * Parses in the default time zone, so the result is local midnight in epoch milliseconds. Any
     * exception is printed, and 0 is returned for bad input.
     */
    fun getTimeNumFromYMD(ymdStr: String): Long {
        val sf = SimpleDateFormat("yyyy-MM-dd")
        var date: Date? = null
        var strSeconds: Long = 0
        try {
            date = sf.parse(ymdStr)
            strSeconds = date!!.time
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strSeconds
    }

    fun getTimeCameraType(time: Long): String {
        //传入参数应为毫秒，精确到分钟
        //yyyy-MM-dd HH:mm
        val timeformat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return timeformat.format(Date(time))
    }

    /**
     * Splits a duration into days, hours, minutes and seconds by repeated division and remainder,
     * then joins them with colons. The day field appears only when positive and is not padded. The
     * other fields are zero-padded to two digits when their flag is set. Example: 90061000 ms with
     * all flags true is 1 day, 1 h, 1 min and 1 s, giving 1:01:01:01.
     */
    @JvmStatic
    fun formatTime(
        ms: Long,
        isShowHour: Boolean,
        isShowMinute: Boolean,
        isShowSecond: Boolean
    ): String {
        val day = ms / (24 * 60 * 60 * 1000)
        var day1 = ms - day * (24 * 60 * 60 * 1000)
        val hour = day1 / (60 * 60 * 1000)
        day1 -= hour * (60 * 60 * 1000)
        val minute = day1 / (60 * 1000)
        day1 -= minute * (60 * 1000)
        val second = day1 / 1000
        val sbf = StringBuffer()
        if (day > 0) {
            sbf.append(day).append(":")
        }
        // The >= 0 checks drop any field that comes out negative, which happens for negative ms
        // because Long division truncates toward zero.
        if (hour >= 0 && isShowHour) {
            if (hour < 10) {
                sbf.append("0").append(hour).append(":")
            } else {
                sbf.append(hour).append(":")
            }
        }
        if (minute >= 0 && isShowMinute) {
            if (minute < 10) {
                sbf.append("0").append(minute).append(":")
            } else {
                sbf.append(minute).append(":")
            }
        }
        if (second >= 0 && isShowSecond) {
            if (second < 10) {
                sbf.append("0").append(second)
            } else {
                sbf.append(second)
            }
        }
        return sbf.toString()
    }

    /**
     * Splits the duration the same way as the four-flag overload, but minutes and seconds always
     * appear, and the hour appears when requested or when it is nonzero. Example: 65000 ms gives
     * 01:05 with isShowHour false and 00:01:05 with it true; 3725000 ms gives 01:02:05 either way.
     */
    @JvmStatic
    fun formatTime(ms: Long, isShowHour: Boolean): String {
        val day = ms / (24 * 60 * 60 * 1000)
        var day1 = ms - day * (24 * 60 * 60 * 1000)
        val hour = day1 / (60 * 60 * 1000)
        day1 -= hour * (60 * 60 * 1000)
        val minute = day1 / (60 * 1000)
        day1 -= minute * (60 * 1000)
        val second = day1 / 1000
        val sbf = StringBuffer()
        if (day > 0) {
            sbf.append(day).append(":")
        }
        if (hour >= 0 && (isShowHour || hour != 0L)) {
            if (hour < 10) {
                sbf.append("0").append(hour).append(":")
            } else {
                sbf.append(hour).append(":")
            }
        }
        if (minute >= 0) {
            if (minute < 10) {
                sbf.append("0").append(minute).append(":")
            } else {
                sbf.append(minute).append(":")
            }
        }
        if (second >= 0) {
            if (second < 10) {
                sbf.append("0").append(second)
            } else {
                sbf.append(second)
            }
        }
        return sbf.toString()
    }

    /**
     * Keeps only whole days and hours, with D and H suffixes, and discards minutes and seconds.
     * Example: 93600000 ms is 1 day plus 2 hours, giving 1D02H; any value under one hour gives an
     * empty string.
     */
    @JvmStatic
    fun formatDayTime(ms: Long): String {
        val day = ms / (24 * 60 * 60 * 1000)
        var day1 = ms - day * (24 * 60 * 60 * 1000)
        val hour = day1 / (60 * 60 * 1000)
        val sbf = StringBuffer()
        if (day > 0) {
            sbf.append(day).append("D")
        }
        if (hour >= 0 && hour != 0L) {
            if (hour < 10) {
                sbf.append("0").append(hour).append("H")
            } else {
                sbf.append(hour).append("H")
            }
        }
        return sbf.toString()
    }

    /**
     * Uses the same pattern as getTimeNoCH22 and is reformatted from the clock on every read.
     */
    @JvmStatic
    val time2: String
        get() {
            val timeformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return timeformat.format(Date())
        }

    /**
     * Gives fourteen digits in year-to-second order with no separators, so text order matches time
     * order.
     */
    @JvmStatic
    fun getTimeNum(): String {
            val timeformat = SimpleDateFormat("yyyyMMddHHmmss")
            return timeformat.format(Date())
        }

    fun getTimeNum(time: Long): String {
        val timeformat = SimpleDateFormat("yyyyMMddHHmmss")
        return timeformat.format(Date(time))
    }

    @JvmStatic
    val timeHanZi: String
        get() {
            // Uses Chinese date and time unit characters and ends with three-digit milliseconds.
            val timeformat = SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒SSS")
            return timeformat.format(Date())
        }

    @JvmStatic
    fun getTimeHanZi(time: Long): String {
        val timeformat = SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒SSS")
        return timeformat.format(Date(time))
    }

    @JvmStatic
    fun getTime(time: Long, mode: String?): String {
        // The caller supplies the pattern, and an invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException.
        val timeformat = SimpleDateFormat(mode)
        return timeformat.format(Date(time))
    }

    //获取YMD
    @JvmStatic
    fun getYMD(time: Long): String {
        val timeformat = SimpleDateFormat("yyyy-MM-dd")
        return timeformat.format(Date(time))
    }


    fun getTimeHourMin(): String {
        val timeformat = SimpleDateFormat("HH:mm")
        return timeformat.format(Date())
    }

    fun getTimeMonDay(): String {
        //return MM-dd
        val timeformat = SimpleDateFormat("MM-dd")
        return timeformat.format(Date())
    }


    fun getTimeYear(): String {
        //return yyyy
        val timeformat = SimpleDateFormat("yyyy")
        return timeformat.format(Date())
    }

    @JvmStatic
    fun getTimeByModel(timeMode: String?): String {
        val timeformat = SimpleDateFormat(timeMode)
        return timeformat.format(Date())
    }

    //获取自定义
    @JvmStatic
    fun getTimeByModel(timeMode: String?, date: Date): String {
        val timeformat = SimpleDateFormat(timeMode)
        return timeformat.format(date)
    }

    /**
     * Treats a 10-digit value as seconds already; any other length has its last three decimal
     * digits dropped. Example: 1234567890123 becomes 1234567890. Values with three or fewer digits
     * make the substring or toLong call throw.
     */
    fun getTimeSecondEnd(timeMillis: Long): Long {
        val str = timeMillis.toString() + ""
        return if (str.length == 10) {
            timeMillis
        } else {
            str.substring(0, str.length - 3).toLong()
        }
    }

    /**
     * 获取到：毫秒
     */
    @JvmStatic
    val time: String
        get() {
            val timeformat = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss:SSS")
            return timeformat.format(Date())
        }

    @JvmStatic
    val timeNoCH: String
        get() {
            val timeformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
            return timeformat.format(Date())
        }

    @JvmStatic
    val timeZhAsFileName: String
        get() {
            // Puts no separators between hour, minute and second, so the result contains no
            // colons.
            val timeformat = SimpleDateFormat("yyyy年MM月dd日HHmmss")
            return timeformat.format(Date())
        }

    /**
     * 获得日期 yyyy-MM-dd
     * @return String
     */
    @JvmStatic
    val timeDate: String
        get() {
            val timeformat = SimpleDateFormat("yyyy-MM-dd")
            return timeformat.format(Date())
        }

    /**
     * 得到昨天的日期
     * @return String
     */
    @JvmStatic
    val yesterdayDate: String
        get() {
            val cal: Calendar = Calendar.getInstance()
            // Calendar.add rolls across month and year boundaries, so on the first of a month this
            // gives the last day of the previous month.
            cal.add(Calendar.DATE, -1)
            return SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime())
        }

    /**
     * 从字符串获取时间戳
     */
    @JvmStatic
    fun getTimeByDate(date: String): Long {
        // Only ParseException is caught here; unparseable text leaves simple null, and the method
        // then returns 0.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var simple: Date? = null
        try {
            simple = simpleDateFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return if (simple == null) {
            0
        } else simple.getTime()
    }
}
