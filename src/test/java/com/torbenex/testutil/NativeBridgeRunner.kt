package com.torbenex.testutil

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric turns native methods of the classes it instruments into no-ops; the native bridge
 * package is left uninstrumented so that RtspNativeBridge reaches the JNI stand-in
 * (libgarnelio_player_native, found through java.library.path).
 */
class NativeBridgeRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotInstrumentPackage("com.torbenex.nativebridge")
            .build()
}
