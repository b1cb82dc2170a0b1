/*
 * Checks at startup that the installed player native libraries have ELF headers that match the
 * running process, but only on managed Ethernet devices. It first runs the system sync command,
 * then checks each library in the app's native library directory in order. check returns null when
 * the check does not apply or every header passes, and otherwise the name of the first library
 * that fails.
 */
package com.alratia.robot.utils

import android.content.pm.ApplicationInfo
import android.util.Log
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.util.concurrent.TimeUnit

object NativeLibraryStartupCheck {

    private const val TAG = "NativeLibraryCheck"
    /**
     * sync gets at most three seconds before it is destroyed and the check goes ahead.
     */
    private const val SYNC_TIMEOUT_SECONDS = 3L

    /**
     * The order matters: the first failing name is the one reported.
     */
    private val playerLibraries = arrayOf(
        "libEasyRTSPClient.so",
        "libVideoCodecer.so",
        "libAudioCodecer.so",
        "libproffmpeg.so",
        "libyuv_android.so",
        "libbwell_player_native.so",
        "libavcodec.so",
        "libavutil.so",
        "libswresample.so",
        "libswscale.so",
        "libc++_shared.so"
    )

    fun check(applicationInfo: ApplicationInfo): String? {
        if (!EthernetPreferUtil.isManagedEthernetDevice()) {
            return null
        }

        syncPendingWrites()

        val nativeLibraryDir = applicationInfo.nativeLibraryDir
        if (nativeLibraryDir.isNullOrEmpty()) {
            Log.e(TAG, "nativeLibraryDir is empty")
            // With no directory to look in, the first library name is reported as the failure.
            return playerLibraries.first()
        }

        for (libraryName in playerLibraries) {
            val library = File(nativeLibraryDir, libraryName)
            if (!hasValidElfHeader(library)) {
                Log.e(TAG, "Invalid installed ELF header: ${library.absolutePath}")
                return libraryName
            }
        }

        Log.i(TAG, "Installed player ELF headers are valid")
        return null
    }

    private fun syncPendingWrites() {
        var process: Process? = null
        try {
            process = ProcessBuilder("/system/bin/sync")
                .redirectErrorStream(true)
                .start()
            if (!process.waitFor(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.w(TAG, "sync timed out")
                process.destroy()
                return
            }
            if (process.exitValue() != 0) {
                Log.w(TAG, "sync exited with code ${process.exitValue()}")
            } else {
                Log.i(TAG, "sync completed")
            }
        } catch (e: InterruptedException) {
            process?.destroy()
            // Restores the interrupt flag so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt()
            Log.w(TAG, "sync interrupted", e)
        } catch (e: Exception) {
            Log.w(TAG, "sync unavailable", e)
        }
    }

    /**
     * Reads the first 20 bytes and requires the ELF magic, a class byte of 2 in a 64-bit process
     * or 1 otherwise, a data-encoding byte of 1, and a machine field of 183 in a 64-bit process or
     * 40 otherwise. Unreadable files, read errors and files under 52 bytes, or under 64 in a
     * 64-bit process, all fail. The length check also ensures readFully never hits end of file.
     */
    private fun hasValidElfHeader(file: File): Boolean {
        val header = ByteArray(20)
        return try {
            if (!file.isFile || !file.canRead() || file.length() < 52L) {
                return false
            }
            DataInputStream(BufferedInputStream(file.inputStream(), 8 * 1024)).use {
                it.readFully(header)
            }
            if (header[0] != 0x7f.toByte() || header[1] != 'E'.code.toByte() ||
                header[2] != 'L'.code.toByte() || header[3] != 'F'.code.toByte()
            ) {
                return false
            }
            val expectedClass = if (android.os.Process.is64Bit()) 2.toByte() else 1.toByte()
            if (header[4] != expectedClass || header[5] != 1.toByte()) {
                return false
            }
            if (android.os.Process.is64Bit() && file.length() < 64L) {
                return false
            }
            // The field is little-endian: bytes 0xB7, 0x00 give 183.
            val machine = (header[18].toInt() and 0xff) or (header[19].toInt() and 0xff shl 8)
            machine == if (android.os.Process.is64Bit()) 183 else 40
        } catch (e: Exception) {
            Log.w(TAG, "Cannot read ELF header: ${file.absolutePath}", e)
            false
        }
    }
}
