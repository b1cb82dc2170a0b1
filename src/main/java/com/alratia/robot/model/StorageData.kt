package com.alratia.robot.model

/**
 * 存储设备数据。
 */
data class StorageData(
    val path: String,
    // 总容量
    val totalSize: Float = 0.0f,

    // 系统占用容量
    val systemSize: Float = 0.0f,

    // 视频已用容量
    val folderVideoSize: Float = 0.0f,

    // 图像已用容量
    val folderJpgSize: Float = 0.0f,

    // 可用容量大小
    val folderFreeSpace: Float = 0.0f,

    val name: String = "",
    var checked: Boolean = false,
    val canSelect: Boolean = false,
    val canEject: Boolean = false,
    val fileSystemType: String = "",
    val detailsLoading: Boolean = false
)
