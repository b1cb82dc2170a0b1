package com.alratia.robot.utils.cameraCheckUtil

/**
 * Polls [addressSupplier] on its own thread every [intervalMs] and hands each new non-empty address
 * to [onAddressChanged] (the first one too), until [cancel].
 */
class RtspAddressMonitor(
    private val addressSupplier: () -> String?,
    private val onAddressChanged: (String) -> Unit,
    private val intervalMs: Long = 1000L,
) {
    @Volatile
    private var cancelled = false
    private var thread: Thread? = null

    fun start() {
        if (thread != null) return
        thread = Thread({
            var last: String? = null
            while (!cancelled) {
                val url = runCatching { addressSupplier() }.getOrNull()
                if (!cancelled && !url.isNullOrEmpty() && url != last) {
                    last = url
                    onAddressChanged(url)
                }
                try {
                    Thread.sleep(intervalMs)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }, "RtspAddressMonitor").apply { isDaemon = true; start() }
    }

    fun cancel() {
        cancelled = true
        thread?.interrupt()
    }
}
