/*
 * Maps the five pipe measurement codes, 0 through 4, to English display names through constants
 * held in a companion object, so callers can read codes and names without creating an instance.
 */
package com.alratia.robot.ui.dialogs.picMeasure

/**
 * 管道测量类型
 */
class PipeMeasureTypeEmun {

    /**
     * The codes must stay distinct, because getMeasureName matches them in order and the first
     * equal code wins.
     */
    companion object {

        /**
         * 水位测量
         */
        val waterLevelMeasurementCode: Int = 0
        val waterLevelMeasurementName = "Water Level Measurement"


        /**
         * 管道直径测量
         */
        val pipeDiameterMeasurementName = "Pipe Diameter Measurement"
        val pipeDiameterMeasurementCode: Int = 1

        /**
         * 裂缝测量
         */
        val crackMeasurementName = "Crack Measurement"
        val crackMeasurementCode: Int = 2

        /**
         * 形变率测量
         */
        val deformationRateMeasurementName = "Deformation Rate Measurement"
        val deformationRateMeasurementCode: Int = 3

        /**
         * 流动区域测量
         */
        val flowAreaMeasurementName = "Flow Area Measurement"
        val flowAreaMeasurementCode = 4

        /**
         * 返回测量类型
         */
        fun getMeasureName(pos: Int): String {
            // Compares pos with each code constant in turn; for example, 3 returns the deformation
            // rate name, while any value outside 0 to 4, such as -1 or 5, falls through to else
            // and returns an empty string.
            return when (pos) {
                waterLevelMeasurementCode -> {
                    return waterLevelMeasurementName
                }

                pipeDiameterMeasurementCode -> {
                    return pipeDiameterMeasurementName
                }

                crackMeasurementCode -> {
                    return crackMeasurementName
                }

                deformationRateMeasurementCode -> {
                    return deformationRateMeasurementName
                }

                flowAreaMeasurementCode -> {
                    return flowAreaMeasurementName
                }

                else -> {
                    ""
                }
            }

        }
    }


}
