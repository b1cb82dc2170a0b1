package com.alratia.robot.utils.camera

import com.alratia.robot.utils.FileUtil

/** The folder of pictures captured for the custom OSD overlay, and the list of those pictures. */
object CustomOsdPicUtil {
    val basePath: String
        get() = FileUtil.getFileSavePath() + "OsdPicture/"

    /** Pictures added in this run, oldest first. */
    val pictures = mutableListOf<String>()

    fun addPicture(path: String) {
        synchronized(pictures) {
            if (path !in pictures) pictures.add(path)
        }
        FileUtil.updateSystemLibFile(path)
    }
}
