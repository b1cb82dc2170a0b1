/*
 * Formats measurements, temperatures and device type numbers into display strings according to the
 * selected unit system. The unit-dependent helpers mostly read the setting from
 * HmiSharePreferenceUtils on every call, and a value of 1 selects the imperial branch. They pass
 * the arithmetic to UnitChangeUtil, while one helper lets the current project's setting take
 * precedence. Lift height can also be shown as a percentage of LIFT_HEIGHT_PERCENT_MAX_MM.
 */
package com.alratia.robot.utils

import android.util.Log
import com.alratia.robot.ConstantEnum.CableTypeEmun
import com.alratia.robot.common.HmiUipAppConstants
import java.util.Locale
import kotlin.math.roundToInt

class HmxAppUtil {


    companion object {
        val TAG = "HmxAppUtil"

        /**
         * The Celsius value passed in is returned unchanged as text unless the setting is 1, in
         * which case it is converted for display only.
         */
        fun getTemperatureValueByProjectUnit(value: Int):String{
            if(HmiSharePreferenceUtils.getSelectsUnit() == 1){
                return  UnitChangeUtil.getFahrenheitFromCelsius(value).toString()
            }
            return value.toString()
        }

        fun getTemperatureUnit():String{
            return UnitChangeUtil.getTemperatureUnit(HmiSharePreferenceUtils.getSelectsUnit())
        }

        /**
         * Locale.US keeps a dot as the decimal separator whatever the device locale. The default
         * unit suffix is evaluated on each call from the same preference, so number and suffix
         * follow one setting. For example, 2.0 m under setting 1 is converted to feet and
         * formatted with one decimal.
         */
        fun getMeterOrFeetValueByProjectUnit(value: Double, format:String="%.1f", unit : String = HmxAppUtil.getMeterUnit()):String{
            if(HmiSharePreferenceUtils.getSelectsUnit() == 1){
                val dataFeet = UnitChangeUtil.getFeetFromMeters(value)
                return "${String.format(Locale.US, format,dataFeet)}$unit"
            }
            return "${String.format(Locale.US, format,value)}$unit"
        }

        /**
         * Unlike the ByProjectUnit variant, a loaded HmiUipAppConstants.currentProject overrides
         * the preference, and no unit suffix is appended, so callers must add their own.
         */
        fun getMeterOrFeetValueByProject(value: Double, format:String="%.1f"):String{
            val project = HmiUipAppConstants.currentProject
            val unitSelect : Int = if(project!=null) project.unitSelect else HmiSharePreferenceUtils.getSelectsUnit()
            if(unitSelect == 1){
                val dataFeet = UnitChangeUtil.getFeetFromMeters(value)
                return String.format(Locale.US, format,dataFeet)
            }
            return String.format(Locale.US, format,value)
        }

        fun getMeterUnit():String{
            return  UnitChangeUtil.getMetersUnit(HmiSharePreferenceUtils.getSelectsUnit())
        }

        /**
         * Takes the unit selection from the caller rather than from any stored setting, and
         * defaults to two decimals.
         */
        fun getMeterOrFeetValueByUnit(value: Double,unitSelect:Int, format:String="%.2f", unit : String = UnitChangeUtil.getMetersUnit(unitSelect)):String{
            if(unitSelect == 1){
                val dataFeet = UnitChangeUtil.getFeetFromMeters(value)
                return "${String.format(Locale.US, format,dataFeet)}${unit}"
            }
            return "${String.format(Locale.US, format,value)}${unit}"
        }

        fun getMmOrInchValueByUnit(value: Float, format:String="%.1f"):String{
            val selectsUnit = HmiSharePreferenceUtils.getSelectsUnit()
            if(selectsUnit == 1){
                val dataInches = UnitChangeUtil.getInchesFromMillimeters(value.toDouble())

                return "${String.format(Locale.US, format, dataInches)}${UnitChangeUtil.getMillimetersUnit(selectsUnit)}"
            }
            // The metric branch ignores format and truncates toward zero, so 12.9 shows as 12
            // followed by the millimetre unit.
            return  "${value.toInt()}${UnitChangeUtil
                .getMillimetersUnit(selectsUnit)}"
        }

        //单位为百分比的时候，max==166
        fun getLiftHeightValueByUnit(cameraHeight: Float,liftHeight: Int ,format:String="%.1f"):String{
            Log.d(TAG, "getLiftHeightValueByUnit: " + liftHeight)
            // With the percentage setting, liftHeight is divided by 166 in float arithmetic and
            // rounded: 83 gives 50%, 200 gives 120 and is then capped to 100%, and any
            // non-positive value gives 0%. Otherwise cameraHeight, not liftHeight, is formatted as
            // millimetres or inches.
            if(HmiSharePreferenceUtils.getLiftHeightUnit() == 1){
                var percent = (liftHeight / LIFT_HEIGHT_PERCENT_MAX_MM * 100).roundToInt()
                if(liftHeight <= 0){
                    percent = 0
                }
                return  "${percent.coerceAtMost(100)}%"
            }
            return getMmOrInchValueByUnit(cameraHeight, format)
        }

        /**
         * Works in the opposite direction to the display helpers: under setting 1 a value in feet
         * is turned back into meters, so the result is in meters either way.
         */
        fun getMeterDataByUnit(value: Double):Double{
            if(HmiSharePreferenceUtils.getSelectsUnit() == 1){
                return UnitChangeUtil.getMetersFromFeet(value)
            }
            return value
        }
        const val LIFT_HEIGHT_PERCENT_MAX_MM = 166f

        /**
         * Maps 10 and 11 to fixed names and -1 and 0 to an empty string. Any other number n
         * becomes "Crawler" followed by n, so 5 gives Crawler5.
         */
        fun getCrawlerType(typeNum: Int):String{
            var bagName = ""
            when(typeNum){
                -1,0->{
                    bagName = ""
                }
                10->{
                    bagName = "CRC90"
                }
                11->{
                    bagName = "CRC130"
                }
                else->{
                    bagName = "Crawler${typeNum}"
                }
            }
            return bagName
        }

        /**
         * The CableTypeEmun constants are compared in this order before the 0 and -1 check. A
         * number that matches none of them yields "Drum" followed by the number.
         */
        fun getDrumCableType(typeNum: Int):String{
            var bagName = ""
            if(typeNum == CableTypeEmun.DRC100){
                bagName = "DRC100"
            }else if(typeNum == CableTypeEmun.DRC200){
                bagName = "DRC200"
            }else if(typeNum == CableTypeEmun.DRC300){
                bagName = "DRC300"
            }else if(typeNum == CableTypeEmun.DRC600){
                bagName = "DRC600"
            }else if(typeNum == 0 || typeNum == -1){
                bagName = ""
            }else{
                bagName = "Drum${typeNum}"
            }
            return bagName
        }
    }

}
