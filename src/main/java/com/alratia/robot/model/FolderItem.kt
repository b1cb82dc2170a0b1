/*
 * Describes one folder by name, path and modification time, with a plain checked flag and an
 * observable selected flag for data binding.
 */
package com.alratia.robot.model

import androidx.databinding.ObservableBoolean

data class FolderItem(
    val name: String = "", // 文件夹名称
    val path: String = "", // 文件夹路径
    val lastModified: Long = -1,// 文件夹最后修改时间
    val dateString: String = "",//日期
    var checked: Boolean = false,
    var selected: ObservableBoolean = ObservableBoolean(false),
    val date: String? = null
)
