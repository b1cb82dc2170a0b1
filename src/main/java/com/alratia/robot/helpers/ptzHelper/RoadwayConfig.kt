package com.alratia.robot.helpers.ptzHelper

/** 道路优化 */
data class RoadwayConfig(
    val dayAndNight: DayAndNightConfig?,
    val exposure: ExposureConfig?,
    val focus: FocusConfig?,
    val imageEnhancement: ImageEnhancementConfig?,
    val lightRegulation: LightRegulationConfig?,
    val localOut: LocalOutConfig?,
    val mirror: SwitchModeConfig?,
    val palAndNtsc: PalAndNtscConfig?,
    val rotate: SwitchModeConfig?,
    val shadingCorrection: ShadingCorrectionConfig?,
    val videoColor: VideoColorConfig?,
    val videoCorrection: VideoCorrectionConfig?,
    val whiteBalance: WhiteBalanceConfig?,
)
