/*
 * Finds classpath resources by trying several class loaders in turn, and copies a found resource
 * into a file. copyResourceToFile reuses getResourceAsStream, so both methods accept the same path
 * forms.
 */
package com.garnelio.robot.reportlibrary.util

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UncheckedIOException

/**
 * One leading slash is stripped because ClassLoader resource names carry none, so "/x.txt" and
 * "x.txt" resolve alike. The loaders are tried in order (this class's, then the system loader,
 * then the thread context loader), and the first non-null stream wins.
 */
object JarResourceReader {

    /**
     * 获取JAR内资源的输入流
     * @param resourcePath 资源路径（相对于类路径）
     * @return 资源的输入流
     */
    fun getResourceAsStream(resourcePath: String): InputStream? {
        // 处理路径开头的斜杠
        val normalizedPath =
            if (resourcePath.startsWith("/")) resourcePath.substring(1) else resourcePath

        // 1. 尝试用当前类的类加载器读取
        var inputStream = JarResourceReader::class.java.classLoader.getResourceAsStream(normalizedPath)
        if (inputStream != null) {
            return inputStream
        }

        // 2. 尝试用系统类加载器读取
        inputStream = ClassLoader.getSystemClassLoader().getResourceAsStream(normalizedPath)
        if (inputStream != null) {
            return inputStream
        }

        // 3. 尝试用线程上下文类加载器读取
        return Thread.currentThread().contextClassLoader.getResourceAsStream(normalizedPath)
    }

    /**
     * 从JAR内复制资源到本地文件系统
     * @param resourcePath 资源路径
     * @param outputFilePath 输出文件路径
     * @return 是否成功
     */
    fun copyResourceToFile(resourcePath: String, outputFilePath: String?): Boolean {
        // Both streams sit in use blocks, so they are closed on return or on error; an existing
        // output file is overwritten.
        try {
            // 获取资源的InputStream，使用 .use 确保流在代码块结束后被关闭
            getResourceAsStream(resourcePath)?.use { stream ->
                // 创建输出流
                FileOutputStream(outputFilePath).use { out ->
                    // 复制数据
                    val buffer = ByteArray(4096) // 缓冲区
                    var bytesRead: Int
                    // 循环读取数据，直到读取到 -1 (文件尾)
                    while (stream.read(buffer).also { bytesRead = it } != -1) {
                        out.write(buffer, 0, bytesRead)
                    }
                }
                // true is returned only after the whole resource is copied; a missing resource
                // skips the block and yields false.
                return true
            }

            // 资源不存在
            return false

        } catch (e: IOException) {
            // Any IOException from opening, reading or writing is rethrown unchecked, with the
            // resource path in the message.
            throw UncheckedIOException("复制资源失败: $resourcePath", e)
        }
    }

}
