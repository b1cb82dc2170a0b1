/*
 * Opens a file for appending text encoded as gb2312, and creates the missing parent folders and
 * the file when the object is built. writeData writes one line and flushes it at once, and it logs
 * errors instead of throwing. release closes and clears the writers. Because the calls in
 * writeData are null-safe, writing after release does nothing.
 */
package com.alratia.T100.util

import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException

/**
 * 以追加方式按 gb2312 编码逐行写入文本文件
 */
class TextStreamWriter @Throws(FileNotFoundException::class, UnsupportedEncodingException::class) constructor(var path: String) {
    private var mPath=path
    private var fout: FileOutputStream? = null
    private var outw: OutputStreamWriter? = null
    var bufferedWriter: BufferedWriter?=null
    @Throws(IOException::class)
    fun release() {
        // Closing goes from the outermost writer inward; closing the BufferedWriter first flushes
        // any buffered text.
        bufferedWriter?.close()
        outw?.close()
        fout?.close()
        bufferedWriter=null
        outw=null
        fout=null
    }


    /**
     * 写入一行数据并刷新。
     */
    fun writeData(data: String) {
        try {
            bufferedWriter?.write(data)
            bufferedWriter?.newLine()
            bufferedWriter?.flush()
        } catch (e: Exception) {
            Log.e("sdfsdfsfsf", "writeData: ----------" + e)
        }
    }

    /**
     * Runs after the property initializers, so the streams set here replace their initial nulls.
     */
    init {
        val fileData = File(path)
        val parentFile = fileData.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        if (!fileData.exists()) {
            try {
                fileData.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        fout = FileOutputStream(fileData, true) //第二个参数为真，file内容不会被清空
        // An encoding the platform does not support throws UnsupportedEncodingException, and an
        // unopenable file throws FileNotFoundException, both out of the constructor as declared.
        outw = OutputStreamWriter(fout, "gb2312")
        bufferedWriter=BufferedWriter(outw)
    }
}
