package com.alratia.robot.keyboard

/**
 * 键盘设置页初始化快照。
 */
data class KeyboardSettingsSession(
    val availableLayouts: List<KeyboardLayout>,
    val selection: KeyboardSelection,
    val unmanagedEnabledLayoutIds: List<String>,
    val currentLocale: String,
)
