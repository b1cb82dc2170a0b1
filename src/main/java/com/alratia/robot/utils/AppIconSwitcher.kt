/*
 * Switches which of two component aliases of this app is enabled, so the app shows either the CCTV
 * alias or the Two alias. Each switch enables the chosen alias first and then disables the other,
 * both through the package manager. setAlias writes a setting only when the alias's effective
 * state differs from the wanted one.
 */
package com.alratia.robot.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object AppIconSwitcher {

    // 两个别名
    private const val DEFAULT_ALIAS_CCTV = "com.alratia.HmxCctvForNsp3ct"
    private const val TWO_ALIAS = "com.alratia.HmxTwoPushRobot"

    // Manifest 中的 android:enabled 初始值（主体不用改，这里只是“决定谁默认可用”）
    private const val CCTV_MANIFEST_ENABLED = true
    private const val TWO_MANIFEST_ENABLED = false

    /**
     * Enabling CCTV before disabling Two keeps at least one alias enabled between the two calls.
     */
    fun switchToCCTV(context: Context) {
        setAlias(context, DEFAULT_ALIAS_CCTV, enabled = true, manifestEnabled = CCTV_MANIFEST_ENABLED)
        setAlias(context, TWO_ALIAS, enabled = false, manifestEnabled = TWO_MANIFEST_ENABLED)
    }

    fun switchToTwo(context: Context) {
        setAlias(context, TWO_ALIAS, enabled = true, manifestEnabled = TWO_MANIFEST_ENABLED)
        setAlias(context, DEFAULT_ALIAS_CCTV, enabled = false, manifestEnabled = CCTV_MANIFEST_ENABLED)
    }

    /**
     * Repeated switches to the same alias make no package manager write, because unchanged aliases
     * return early.
     */
    private fun setAlias(
        context: Context,
        alias: String,
        enabled: Boolean,
        manifestEnabled: Boolean
    ) {
        val pm = context.packageManager
        val cn = ComponentName(context, alias)

        val current = pm.getComponentEnabledSetting(cn)
        // Any other state, such as DEFAULT when nothing was written yet, falls back to the
        // manifest value; e.g. an untouched Two alias reads as disabled.
        val currentlyEnabled = when (current) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED -> false
            else -> manifestEnabled
        }

        if (currentlyEnabled == enabled) return

        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(
            cn,
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
