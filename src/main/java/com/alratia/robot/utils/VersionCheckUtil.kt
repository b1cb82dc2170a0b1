/*
 * Decides whether one version string such as V3.6.0 or V3.6.0-Alpha.3 is newer than another.
 * getVersionAll splits each string into three numbers, a suffix name and a suffix number held in a
 * VersionData. checkVersionIsNeedUpdate then compares the two field by field, main, second, third,
 * then suffix, and returns true at the first field where the new one wins.
 */
package com.alratia.robot.utils

import android.text.TextUtils
import android.util.Log

class VersionCheckUtil {
    private class VersionData {
        var mainId: Int = 0
        var secondId: Int = 0
        var thirdId: Int = 0
        var suffixName: String = ""
        var suffixId: Int = 0

        override fun toString(): String {
            return "VersionData{" +
                    "mainId=" + mainId +
                    ", secondId=" + secondId +
                    ", thirdId=" + thirdId +
                    ", suffixName='" + suffixName + '\'' +
                    ", suffixId=" + suffixId +
                    '}'
        }
    }

    /**
     * vNew needs both a V and a dot or the answer is false. vOld is not checked and parses to all
     * zeros when it lacks them, so a vNew with any nonzero number then counts as newer.
     */
    fun checkVersionIsNeedUpdate(vNew: String, vOld: String): Boolean {
        Log.d("UpdateCheckUtil_CLASS", "checkVersionIsNeedUpdate: ")
        if (!vNew.contains("V") || !vNew.contains(".")) return false
        val data1 = getVersionAll(vNew)
        val data2 = getVersionAll(vOld)

        //主版本判断
        if (data1.mainId > data2.mainId) return true
        //如果一致再判断第二版本
        if (data1.mainId == data2.mainId) {
            if (data1.secondId > data2.secondId) return true
            //如果一致再判断第次版本
            if (data1.secondId == data2.secondId) {
                if (data1.thirdId > data2.thirdId) return true
                //如果一致再判断后缀后 版本
                if (data1.thirdId == data2.thirdId) {
                    //① 如果新版本后缀名为空，老版本不为空，则需要提示更新
                    if (TextUtils.isEmpty(data1.suffixName) && !TextUtils.isEmpty(data2.suffixName)) {
                        // Example: old V3.6.0-RC.2 and new V3.6.0 give true here, since a build
                        // with no suffix beats any suffixed build of the same numbers.
                        return true
                    }
                    //②后缀名一致的话，判断新的后缀版本号是否比老的大
                    if ((data2.suffixName == data1.suffixName) && (data1.suffixId > data2.suffixId)) {
                        // Example: Beta.3 to Beta.4 is true. Two suffixes without a number both
                        // read 0 and give false.
                        return true
                    }
                    //注意：  如果version 是  V3.6.0-Alpha.3   代表测试版本
                    //        如果version 是  V3.6.0-Beta.4    代表功能版本
                    //        如果version 是  V3.6.0-RC.2      代表预览版本
                    //        如果version 是  V3.6.0           代表正式版本

                    //③稳定性递增  测试版本 < 功能版本 < 预览版本 < 正式版本
                    if (data2.suffixName != data1.suffixName
                        && (data2.suffixName == "Alpha")
                        && data1.suffixName != "Alpha"
                    ) {
                        //这里就是 旧版本是Alpha  只要新版本不是Alpha  可以是 Beta 或者RC 或者正式版本  都弹出升级提示
                        return true
                    } else if (data2.suffixName != data1.suffixName
                        && (data2.suffixName == "Beta")
                        && data1.suffixName == "RC"
                    ) {
                        /* 旧版本是Beta  新版本是RC  弹出升级提示  */
                        return true
                    }
                }
            }
        }
        // Reached for equal versions and for suffix changes the rules above do not cover, such as
        // RC to Beta or Beta to Alpha. An old Alpha against any other name, even an unknown one,
        // returns true above.
        return false
    }

    //获取和解析版本号
    private fun getVersionAll(version: String): VersionData {
        //1.V3.6.0-Alpha.3    2.V3.6.0-Beta.4    3.V3.6.0-RC.6      4.V3.6.0
        val data = VersionData()

        // Fields are copied into data only after all parsing, so an exception here, such as a
        // non-numeric part, leaves every field at 0 or empty.
        try {
            var index1 = 0
            var index2 = 0
            var index3 = 0
            var v4Name = ""
            var v4Code = 0
            if (version.contains("V") && version.contains(".")) {
                // Trace for V3.6.0-Alpha.3: mainId is 3, last becomes 6.0-Alpha.3 and secondId 6.
                // last2 is 0-Alpha.3, which splits at the dash into thirdId 0 and suffix Alpha.3,
                // giving name Alpha and number 3.
                index1 = version.substring(version.indexOf("V") + 1, version.indexOf(".")).toInt()
                val last = version.substring(version.indexOf(".") + 1, version.length)
                // With only one dot, as in V3.6, secondId and thirdId both stay 0.
                if (last.contains(".")) {
                    index2 = last.substring(0, last.indexOf(".")).toInt()
                    var last2 = last.substring(last.indexOf(".") + 1, last.length)
                    if (!TextUtils.isEmpty(last2)) {
                        if (last2.contains("-")) {
                            val last3 = last2.substring(0, last2.indexOf("-"))
                            val last4 = last2.substring(last2.indexOf("-") + 1, last2.length)
                            index3 = last3.toInt()
                            last2 = last4
                        } else {
                            index3 = last2.toInt()
                            // 正式版本没有后缀
                            last2 = ""
                        }

                        if (!TextUtils.isEmpty(last2)) {
                            if (last2.contains(".")) {
                                v4Name = last2.substring(0, last2.indexOf("."))
                                val last5 = last2.substring(last2.indexOf(".") + 1, last2.length)
                                // A bad suffix number is caught here alone, keeping the parsed
                                // numbers and name with suffixId 0.
                                try {
                                    v4Code = last5.toInt()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                //后缀不带序号，如 V3.6.0-RC
                                v4Name = last2
                            }
                        }
                    }
                }
            }
            data.mainId = index1
            data.secondId = index2
            data.thirdId = index3
            data.suffixName = v4Name
            data.suffixId = v4Code

            Log.i("UpdateCheckUtil_CLASS", "checkVersionIsNeedUpdate: $data")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }
}
