/*
 * Static helpers that read device state from shared live data: whether the device kind is 10, 90
 * or 121, whether the cable kind is DRC200, and a code for the registration state. They also turn
 * a two-digit date and a UID int array into other forms.
 */
package com.alratia.T100.util

import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.ConstantEnum.RegisterEmun

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.internal.toHexString

class T1Util {
    companion object{
        @JvmStatic
        fun isNoLiftCraneDevice(): Boolean {
            val info = T100CrawlInfoLiveData.getInstance().value?.crawlInfo
            // If the crawl info is missing, the kind counts as 0, so the result is false.
            val deviceKind = info?.deviceKind ?: 0
            return  deviceKind == 10 || deviceKind == 90 || deviceKind == 121
        }

        @JvmStatic
        val isNoDrumControl: Boolean get() {
            val info = GatorCablelInfoLiveData.getInstance().value
            return info != null && info.cableKind == CableTypeEmun.DRC200
        }

        val registerLeftTimeState: Int get() {
            // Returns -3 when inactive, -2 for permanent activation, and the days left when
            // activated (0 if missing). Any other state, including missing data, gives -1.
            var state: Int = T100CrawlInfoLiveData.getInstance().value?.garnelioControlHeadInfo?.registerState ?: -1
            return if (state == RegisterEmun.registerState_InActive) {
                -3
            } else if (state == RegisterEmun.registerState_permanentActivation) {
                -2
            } else if (state == RegisterEmun.registerState_Activated) {
                T100CrawlInfoLiveData.getInstance().value?.garnelioControlHeadInfo?.registerLeftDay ?: 0
            } else -1
        }

        /**
         * Builds "20" + year, with a zero added for years below 10, so (5, 3, 7) gives "2005-3-7".
         * Because the year has four digits, the yy pattern reads it as written. The result is
         * epoch milliseconds in the default time zone, or 0 if parsing fails.
         */
        private fun getDateByYMD(year: Int, month: Int, day: Int): Long {
            val date: Date
            val longTime: Long
            val sb = StringBuilder()
            sb.append("20")
            if (year < 10) {
                sb.append("0")
            }
            sb.append(year).append("-").append(month).append("-").append(day)
            try {
                date = SimpleDateFormat("yy-MM-dd").parse(sb.toString())
                longTime = date.time
            } catch (e: ParseException) {
                e.printStackTrace()
                return 0
            }
            return longTime
        }

        /**
         * Each int becomes lowercase hex and gets a leading zero only when it has one digit, so
         * [10, 255, 4096] gives "0aff1000".
         */
        fun getRegisterUid(uidArr: IntArray): String {
            var sb = StringBuilder()
            for (i in uidArr) {
                var itemi = i.toHexString()
                if (itemi.length == 1) {
                    itemi = "0$itemi"
                }
                sb.append(itemi)
            }
            return sb.toString()
        }
    }
}
