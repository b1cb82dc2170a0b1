package com.alratia.robot.services

import android.content.ComponentName
import android.os.IBinder
import android.os.Looper
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.utils.HmxCrashRecoveryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers

/** The crash-recovery service that the business process binds on RK3588 boards. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class Nsp3ctHomeRecoveryServiceTest {
    @Test
    fun businessProcessRegistersWithTheServiceItBinds() {
        val app = RuntimeEnvironment.getApplication()
        ShadowBuild.setModel("rk3588")
        // the system's part: the service created and its binder handed to whoever binds it
        val service = Robolectric.buildService(Nsp3ctHomeRecoveryService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, Nsp3ctHomeRecoveryService::class.java), service.onBind(null))
        // what HmxApplication.onCreate does on an RK3588 board
        HmxCrashRecoveryManager.observeBusiness(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        // the service now watches the business process's binder for its death
        assertNotNull(ReflectionHelpers.getField<IBinder?>(service, "clientToken"))
    }
}
