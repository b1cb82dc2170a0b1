package com.alratia.robot.model

//删除文件数据模板
data class FileDeleteInfo(
    //删除数据的地址
    var deleteVideoPath: String?,
    //删除数据的时间
    var deleteTime: Long = 0,
    //删除的辅助文件名字
    var assiFilesName: List<String>?,
    //删除的辅助文件地址
    var assiFileDeletePath: List<String>?
)
