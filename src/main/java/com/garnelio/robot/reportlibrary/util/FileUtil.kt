package com.garnelio.robot.reportlibrary.util

import java.io.File

object FileUtil {

    /**
     * Gets the file type based on the given file name, falling back to the file path.
     *
     * @param fileName The name of the file.
     * @param filePath The path of the file.
     * @return The file type.
     */

    fun getFileType(fileName: String?, filePath: String?): String {
        // Extension after the last dot, without the dot: "a.tar.gz" gives "gz". The path is tried
        // only when the name has no dot; if neither has one the result is "".
        var fileType = ""
        val name = fileName ?: String()
        val path: String = filePath ?: String()
        if (name.contains(".")) {
            fileType = name.substring(name.lastIndexOf("."))
        }
        if (BStringUtils.isBlank(fileType)) {
            if (path.lastIndexOf(".") > path.lastIndexOf(File.separator)) {
                fileType = path.substring(path.lastIndexOf("."))
            }
        }
        if (BStringUtils.isNotBlank(fileType) && fileType.startsWith(".")) {
            fileType = fileType.substring(1)
        }
        return fileType
    }

    fun getFileName(filePath: String): String {
        // Keeps the part after the last separator, extension included; with no separator
        // lastIndexOf gives -1, so the whole path is returned.
        val start = filePath.lastIndexOf(File.separator) + 1
        val end = filePath.lastIndexOf(".")
        return filePath.substring(start)
    }
}
