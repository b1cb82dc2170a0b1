/*
 * Application subclass that installs crash recovery early on supported devices. onCreate then
 * starts business observation and keyboard-settings sync, and on RK3588 it configures USB MTP and
 * then checks the default home. All of this is skipped when isRk3588DirectBootHomeProcess is true.
 */
package com.alratia.robot.base

import android.content.Context
import com.alratia.robot.keyboard.KeyboardSettingsAutoSynchronizer
import com.alratia.robot.utils.HmxCrashRecoveryManager
import com.alratia.robot.utils.Nsp3ctHomeLauncherUtil
import com.alratia.robot.utils.UsbMtpStartupUtil
import com.alratia.robot.utils.isRk3588Device

class HmxApplication : BaseApplication() {
    override fun attachBaseContext(base: Context) {
        // Installed before super.attachBaseContext, so it is active before the base application
        // initialises.
        if (HmxCrashRecoveryManager.isSupportedDevice() && !isRk3588DirectBootHomeProcess(base)) {
            HmxCrashRecoveryManager.installEarly(base)
        }
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        if (isRk3588DirectBootHomeProcess(this)) {
            return
        }
        HmxCrashRecoveryManager.observeBusiness(this)
        KeyboardSettingsAutoSynchronizer.install(this)
        if (isRk3588Device()) {
            // ensureDefaultHomeAsync is passed as the lambda to configureAsync, not called
            // directly.
            UsbMtpStartupUtil.configureAsync(packageName) {
                Nsp3ctHomeLauncherUtil.ensureDefaultHomeAsync(this, packageName)
            }
        }
    }
}
