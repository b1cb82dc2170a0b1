/*
 * Sorts path strings largest file first; nonexistent paths have length zero.
 */
package com.alratia.robot.utils

import java.io.File

/**
 * 按文件大小降序比较文件路径，大文件排在前面。
 */
class FileSizeDescendingComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int = compareValues(File(b).length(), File(a).length())
}
