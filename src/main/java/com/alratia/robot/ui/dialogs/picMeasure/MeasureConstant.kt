/*
 * Supplies shared settings for picture measurement. It picks a camera calibration YAML file from
 * the current camera info, holds fixed debug image paths, caches one view-calibration angle and
 * gives the laser spacing in millimetres. Each camera-dependent choice reads the current value of
 * CameraInfoLiveData at call time, so results follow whichever camera is active then. If that
 * value is null, every check fails and the defaults apply.
 */
package com.alratia.robot.ui.dialogs.picMeasure

import android.util.Log
import com.alratia.pipemeasurelibrary.main.PipeMeasureUtil
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.model.OutInterface
import com.alratia.robot.utils.SharePreferenceUtils

class MeasureConstant {
    companion object {
        fun getYamlPath(): String {
            Log.d("measureconstant", "-----------getYamlPath: ${CameraInfoLiveData.getInstance().value?.width}")
            var path = OutInterface.NEUTRAL_CACHE_PATH+"HH_200w.yaml"
            // The model-name check runs first, so an IPD- or IPC-E2A5Y10 camera gets the 500w file
            // whatever its typeNum. Otherwise typeNum picks the file, and unmatched types keep the
            // HH_200w default.
            if(CameraInfoLiveData.getInstance().value?.camModel?.contains("IPD-E2A5Y10") ?: false
                    ||CameraInfoLiveData.getInstance().value?.camModel?.contains("IPC-E2A5Y10") ?: false){
                path=OutInterface.NEUTRAL_CACHE_PATH+"HH_500w.yaml"
            }
                else if (CameraInfoLiveData.getInstance().value?.typeNum == 9) {
                path=OutInterface.NEUTRAL_CACHE_PATH+"Chjz_200w.yaml"
            }
            else if (CameraInfoLiveData.getInstance().value?.typeNum == 3 ) {
                // A width of exactly 1920 takes the 200w file. Any other width, including a null
                // one, takes the 400w file.
                path=if (CameraInfoLiveData.getInstance().value?.width==1920) {
                    OutInterface.NEUTRAL_CACHE_PATH+"camera_jy_200w.yaml"
                }else{
                    OutInterface.NEUTRAL_CACHE_PATH+"camera_jy400w.yaml"
                }
            }
            else if (CameraInfoLiveData.getInstance().value?.typeNum == 10|| CameraInfoLiveData.getInstance().value?.typeNum == 0) {
                path=if (CameraInfoLiveData.getInstance().value?.width==1920) {
                    OutInterface.NEUTRAL_CACHE_PATH+"camera_hy_200w.yaml"
                }else{
                    OutInterface.NEUTRAL_CACHE_PATH+"camera_hy400w_01.yaml"
                }
            }
            else if (CameraInfoLiveData.getInstance().value?.typeNum == 8) {
                path=OutInterface.NEUTRAL_CACHE_PATH+"hxsx_c55.yaml"
            }
            else if (CameraInfoLiveData.getInstance().value?.typeNum == 12) {
                path=OutInterface.NEUTRAL_CACHE_PATH+"camera_tl_200w_3.yaml"
            }
            Log.d("measureconstant", "getYamlPath: $path")
            return path
        }

        // 测水位图片
        var measureWaterLevelPath = "/mnt/sdcard" + OutInterface.BASE_PATH + "Debug/measure_waterLevel.jpg"
        // 管线测直径三张图片
        var measurePipeDiameterPath1 = "/mnt/sdcard" + OutInterface.BASE_PATH + "Debug/measure_diameter1.jpg"
        var measurePipeDiameterPath2 = "/mnt/sdcard" + OutInterface.BASE_PATH + "Debug/measure_diameter2.jpg"
        var measurePipeDiameterPath3 = "/mnt/sdcard" + OutInterface.BASE_PATH + "Debug/measure_diameter3.jpg"
        var measurePipeDiameterPathee = "/mnt/sdcard" + OutInterface.BASE_PATH + "Debug/measure_diameteree.jpg"

        var cameraInitTheta: Double = 0.0
        fun calibrateCameraView() {
            val pipeMeasure = PipeMeasureUtil.iniPipeMeasure()
            // A value of 0.0 marks the angle as not yet calibrated, so only the first call stores
            // an angle. Later calls still create the measure object but skip recalibration.
            if (cameraInitTheta == 0.0) {
                    cameraInitTheta = pipeMeasure.calibrateCameraView(36.0, 20.0)
            }
        }

        fun getPipeMeasureLaserDistanceMm(): Double {
            // Cameras with typeNum 12 use a fixed 28.5 mm. All other cameras use the laser
            // distance stored in preferences.
            if (CameraInfoLiveData.getInstance().value?.typeNum == 12) {
                return 28.5
            } else {
                return SharePreferenceUtils.getLaserDistance().toDouble()
            }
        }
    }
}
