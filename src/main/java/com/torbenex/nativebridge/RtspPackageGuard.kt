/*
 * Finds this app's package name, caches it and hands it to the native library. Through
 * ensureAuthorized it then asks the native side whether that package may use the RTSP code. It
 * throws SecurityException when the answer is no or when no name can be found.
 */
package com.torbenex.nativebridge

import android.app.Application
import android.content.Context

import java.util.concurrent.atomic.AtomicReference

object RtspPackageGuard {
    private const val ERROR_PREFIX = "RTSP player package is not authorized"

    /**
     * Last valid name sent to native code, reused when no context is given.
     */
    private val packageNameRef = AtomicReference<String>()

    fun register(context: Context?) {
        // Returns quietly, without throwing, when no name can be resolved.
        updateNativePackageName(resolvePackageName(context) ?: return)
    }

    fun ensureAuthorized(context: Context? = null) {
        val packageName = resolvePackageName(context)
            ?: throw SecurityException("$ERROR_PREFIX: package name is unavailable")
        // Stores and sends the name before the check, so both the cache and native code hold it
        // even when authorization fails.
        updateNativePackageName(packageName)
        if (!RtspNativeBridge.isApplicationPackageAuthorized(packageName)) {
            throw SecurityException("$ERROR_PREFIX: $packageName")
        }
    }

    private fun resolvePackageName(context: Context?): String? {
        val fromAppContext = context?.applicationContext?.packageName?.validPackageName()
        val fromContext = context?.packageName?.validPackageName()
        val cached = packageNameRef.get()?.validPackageName()
        // Tries the application context, then the given context, then the cache, then the
        // framework fallbacks. A blank name is skipped at each step.
        return fromAppContext
            ?: fromContext
            ?: cached
            ?: currentApplicationPackageName()
    }

    private fun updateNativePackageName(packageName: String?) {
        val validPackageName = packageName?.validPackageName() ?: return
        packageNameRef.set(validPackageName)
        RtspNativeBridge.setApplicationPackageName(validPackageName)
    }

    // Falls back to hidden framework APIs when no context is available.
    private fun currentApplicationPackageName(): String? =
        currentApplicationFromActivityThread()?.packageName?.validPackageName()
            ?: currentApplicationFromAppGlobals()?.packageName?.validPackageName()

    private fun currentApplicationFromActivityThread(): Application? =
        runCatching {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            activityThreadClass
                .getMethod("currentApplication")
                .invoke(null) as? Application
        }.getOrNull()

    private fun currentApplicationFromAppGlobals(): Application? =
        runCatching {
            val appGlobalsClass = Class.forName("android.app.AppGlobals")
            appGlobalsClass
                .getMethod("getInitialApplication")
                .invoke(null) as? Application
        }.getOrNull()

    private fun String.validPackageName(): String? = trim().takeIf { it.isNotEmpty() }
}
