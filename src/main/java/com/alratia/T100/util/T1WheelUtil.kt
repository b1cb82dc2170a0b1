/*
 * Loads wheel settings from a JSON file, chosen by the crawler's protocol type and device kind,
 * and keeps them with a selected wheel position in state that every caller shares. getWheelArr
 * reloads the settings when nothing is cached or the device kind has changed, resets the position
 * to 0 and turns each wheel alias into a display name. addWheelChoosePos and subWheelChoosePos
 * move the position one step within bounds and push the chosen wheel's diameter to
 * T1CableWireAutoUtil.crawlerWheelSize. The diameter, ride height and name getters all index the
 * cached arrays at mWheelPosition and return 0 or "" when it is out of range.
 */
package com.alratia.T100.util

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alratia.R
import com.alratia.T100.control.wireAuto.T1CableWireAutoUtil
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.WheelInfo
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.OutInterface
import com.alratia.robot.utils.StreamUtil

class T1WheelUtil {


    companion object {

        private var mWheelInfo: WheelInfo? = null
        private var mWheelNameArr: Array<String>? = null
        private val TAG = "T1WheelUtil"
        var mWheelPosition = 0
        var mCrawlerKind = -1
        /**
         * 获取轮子信息
         *
         * @param context 上下文（用于读取轮子名称资源）
         * @return 由别名转换得到的轮子名称数组
         */
        fun getWheelArr(context: Context?): Array<String>? {
            // Reload when the cache is empty or the live crawler kind differs from the cached one,
            // for example kind 6 cached and kind 8 now reported. While the live data has no value
            // this condition is true, so every call reloads.
            if (mWheelInfo == null || mWheelNameArr == null || mWheelNameArr!!.size <= 0 ||
                T100CrawlInfoLiveData.getInstance().getValue() == null ||
                T100CrawlInfoLiveData.getInstance().getValue()?.crawlInfo == null ||
                mCrawlerKind != T100CrawlInfoLiveData.getInstance().getValue()?.crawlInfo?.deviceKind) {
                // The old index may not fit the new device's arrays, so selection starts again at
                // the first wheel.
                mWheelPosition = 0
                val deviceKind = T100CrawlInfoLiveData.getInstance().getValue()?.crawlInfo?.deviceKind
                // A missing kind is stored as -1, which never equals a null kind, so the next call
                // reloads again.
                mCrawlerKind = deviceKind ?: -1
                // Protocol type 0 uses one file whatever the kind. If no branch below matches,
                // mWheelInfo keeps whatever was loaded before.
                if (T100CrawlInfoLiveData.getInstance().getValue()?.protocolType == 0) {

                    getWheelNameArrAndSizeArr(OutInterface.WheelInfoChinaL2_Assets)
                } else {
                    Log.d(TAG, "getWheelArr: kind = " + deviceKind)
                    if (deviceKind == 5 || deviceKind == 220) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoAsiaT1_Assets)
                    } else if (deviceKind == 6) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoInternationalT2_Assets)
                    } else if (deviceKind == 90) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoALPS90_Assets)
                    } else if (deviceKind == 8 || deviceKind == 221) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoAsiaT2_Assets)
                    } else if (deviceKind == 9 || deviceKind == 120) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoChinaR1_Assets)
                    } else if (deviceKind == 121) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoALPS90_Assets)
                        // Kind 121 reuses the 90 file and only changes the device name in the
                        // parsed object, so getDeviceName returns that name.
                        if (mWheelInfo != null) mWheelInfo!!.deviceName = "Dolphin-S90"
                    } else if (deviceKind == 91) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoALPS150_Assets)
                    } else if (deviceKind == 10) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoCRC90_Assets)
                    } else if (deviceKind == 11) {

                        getWheelNameArrAndSizeArr(OutInterface.WheelInfoCRC130_Assets)
                    }
                }
                Log.e(TAG, "2getWheelArr: " + BaseApplication.mGson?.toJson(mWheelInfo))
                // Names are rebuilt after every reload so they stay in step with the new alias
                // array.
                mWheelNameArr = getWheelNameArrFromAlias(context)
            }
            return mWheelNameArr
        }

        private fun getWheelNameArrFromAlias(context: Context?): Array<String> {
            // With no settings or no aliases the result is empty, and the size check in
            // getWheelArr makes the next call reload.
            val wheelNameAliasArr = if (mWheelInfo == null) null else mWheelInfo!!.wheelNameAliasArr
            if (wheelNameAliasArr == null || wheelNameAliasArr.isEmpty()) {
                return arrayOf()
            }
            val arr = Array(wheelNameAliasArr.size) { "" }
            var i = 0
            val len = wheelNameAliasArr.size
            while (i < len) {
                // A null alias becomes "", which has no map entry, so it is returned as "".
                arr[i] = getWheelNameFromAlias(context, wheelNameAliasArr[i] ?: "")
                i++
            }
            return arr
        }

        private fun getWheelNameArrAndSizeArr(wheelFileName: String) {
            // If the file cannot be read, mWheelInfo is left as it was rather than cleared.
            val json = StreamUtil.readFileContent(OutInterface.NEUTRAL_CACHE_PATH + wheelFileName)
            if (json != null) {
                mWheelInfo = BaseApplication.mGson.fromJson(json, WheelInfo::class.java)
            }
        }

        /**
         * 通过别名获取真实轮子名称
         *
         * @param alias 别名
         * @return 真实轮子名称
         */
        private fun getWheelNameFromAlias(context: Context?, alias: String): String {
            // An alias missing from the map is shown as it is; a known alias with a null context
            // gives "".
            val id = WheelNameAliasToResIdMap[alias]
            return if (id != null) {
                (context?.getString(id) ?: "")
            } else {
                alias
            }
        }

        /**
         * 获取当前轮子大小名称
         *
         * @return 轮子大小的真实名称
         */
        fun getCurWheelChooseSizeName(): String? {
            // The bound is taken from the alias array but mWheelNameArr is indexed; both have the
            // same length because the names are built one per alias.
            return if (mWheelInfo == null || mWheelPosition >= (mWheelInfo!!.wheelNameAliasArr?.size ?: 0) || mWheelNameArr == null) {
                ""
            } else mWheelNameArr!![mWheelPosition]
        }

        /**
         * 轮子选择位置+1
         *
         * @return 轮子大小的真实名称
         */
        fun addWheelChoosePos(): String? {
            // Stops at the last index: with 4 names, position 3 stays 3. With no names the limit
            // is -1, so the position does not move.
            if (mWheelPosition < (mWheelNameArr?.size ?: 0) - 1) {
                mWheelPosition++
            }
            // The diameter is pushed only when the position also fits wheelSizeArr; otherwise ""
            // is returned and crawlerWheelSize is left unchanged.
            if(mWheelInfo == null||mWheelInfo!!.wheelSizeArr == null)return ""
            if(mWheelInfo!!.wheelSizeArr.size<=mWheelPosition)return ""
            T1CableWireAutoUtil.crawlerWheelSize = getCrawlerWheelsRealDiameter()
            return if (mWheelNameArr == null) "" else mWheelNameArr!![mWheelPosition]
        }

        /**
         * 轮子选择位置-1
         *
         * @return 轮子大小的真实名称
         */
        fun subWheelChoosePos(): String? {
            // Stops at 0, so repeated calls at the first wheel leave it there.
            if (mWheelPosition > 0) {
                mWheelPosition--
            }
            if (mWheelInfo == null || mWheelInfo!!.wheelSizeArr == null) return ""
            if (mWheelInfo!!.wheelSizeArr.size <= mWheelPosition) return ""
            T1CableWireAutoUtil.crawlerWheelSize = getCrawlerWheelsRealDiameter()
            return if (mWheelNameArr == null) "" else mWheelNameArr!![mWheelPosition]
        }
        /**
         * 获取履带轮真实直径
         *
         */
        fun getCrawlerWheelsRealDiameter(): Int {
            // Returns 0 when there are no settings or the position is past the end of the size
            // array.
            return if (mWheelInfo == null || (mWheelInfo)!!.wheelSizeArr == null || (mWheelInfo)!!.wheelSizeArr.size <= mWheelPosition) {
                0
            } else
                (mWheelInfo)!!.wheelSizeArr[mWheelPosition]
        }

        /**
         * 获取离地高度
         *
         */
        fun getRideHeight(): Float {
            // Same bounds rule as the diameter, returning 0f when the position is out of range.
            return if (mWheelInfo == null || mWheelInfo!!.rideHeightArr == null || mWheelInfo!!.rideHeightArr.size <= mWheelPosition) {
                0f
            } else
                mWheelInfo!!.rideHeightArr.get(mWheelPosition)
        }

        /**
         * 获取机器名称
         *
         */
        fun getDeviceName(): String? {
            // Loads the settings on first use through the application context, so callers need not
            // call getWheelArr first.
            if (mWheelInfo == null) getWheelArr(
                BaseApplication.context()
            )
            var deviceName = if (mWheelInfo == null) "" else mWheelInfo!!.deviceName
            if (!TextUtils.isEmpty(deviceName)) return deviceName
            // Falls back to "Robot-" plus the live kind, for example "Robot-6". If the kind is
            // missing, this gives "Robot-null".
            deviceName = "Robot-" + T100CrawlInfoLiveData.getInstance().getValue()?.crawlInfo?.deviceKind
            return deviceName
        }

        /**
         * Keys are the alias strings found in the wheel files; values are the string resources
         * used for display names.
         */
        private val WheelNameAliasToResIdMap: Map<String, Int> = mapOf(
            Pair("Wheel3", R.string.wheelSize3),
            Pair("Wheel4", R.string.wheelSize4),
            Pair("Wheel5", R.string.wheelSize5),
            Pair("Wheel6", R.string.wheelSize6),
            Pair("Wheel8", R.string.wheelSize8),
            Pair("Wheel9", R.string.wheelSize9),
            Pair("Wheel10", R.string.wheelSize10),
            Pair("WheelPlus9", R.string.wheelSize9Enhance),
            Pair("WheelPlus10", R.string.wheelSize10Enhance)
        )
        /**
         * Maps cable type constants to their printable names.
         */
        private val CableTypeMap: Map<Int, String> = mapOf(
            Pair(CableTypeEmun.DRC100, "DRC100"),
            Pair(CableTypeEmun.DRC200, "DRC200"),
            Pair(CableTypeEmun.DRC300, "DRC300"),
            Pair(CableTypeEmun.DRC600, "DRC600"),
            Pair(CableTypeEmun.DRUMA300, "DRUMA300"),
            Pair(CableTypeEmun.DRUME120, "DRUME120"),
            Pair(CableTypeEmun.DRUME200, "DRUME200")
        )

    }
}
