/*
 * A bound service hands clients a Messenger whose main-thread handler accepts messages only from
 * its own UID and only when their session matches the stored recovery state. A register message
 * with a matching pid ties a death recipient to the sender's replyTo binder, so when that process
 * dies onBusinessDeath runs on the main thread. A recover message opens the Android home only when
 * the stored state allows recovery. Each new registration and onDestroy first unlink the previous
 * watch, so at most one process is watched.
 */
package com.alratia.robot.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import android.util.Log
import com.alratia.robot.utils.HmxCrashRecoveryManager
import com.alratia.robot.utils.HmxCrashRecoveryStateStore

/**
 * 通过 Binder 死亡回调确认业务进程死亡。
 * 只处理同 UID 发来的消息，并校验 session、pid 和 recovery 标记。
 */
class Nsp3ctHomeRecoveryService : Service() {

    /**
     * Binder of the watched process and its recipient; both are set only after linkToDeath
     * succeeds and both are cleared by stopWatching.
     */
    private var clientToken: IBinder? = null
    private var deathRecipient: IBinder.DeathRecipient? = null

    /**
     * Death callbacks are posted back here, so they run on the same main thread as message
     * handling and the two fields need no locking.
     */
    private val handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(message: Message) {
                if (message.sendingUid != Process.myUid()) return
                val sessionId = message.data.getString(HmxCrashRecoveryManager.KEY_SESSION).orEmpty()
                val state = HmxCrashRecoveryStateStore.read(this@Nsp3ctHomeRecoveryService)
                if (state == null) {
                    // 状态尚未写入时最多重试 3 次
                    if (message.arg2 < 3) {
                        // The copy is needed because the looper recycles the original once
                        // handleMessage returns; arg2 counts retries, so a message sent with arg2
                        // 0 is retried after 100, 200 and 300 ms and then dropped.
                        Message.obtain(message).apply {
                            arg2 = message.arg2 + 1
                            sendMessageDelayed(this@apply, 100)
                        }
                    }
                    return
                }
                // An empty or mismatched session means the message belongs to another run and is
                // ignored.
                if (sessionId.isEmpty() || state.sessionId != sessionId)
                    return
                when (message.what) {
                    HmxCrashRecoveryManager.MSG_REGISTER -> {
                        val pid = message.data.getInt(HmxCrashRecoveryManager.KEY_PID)
                        if (pid != state.pid)
                            return
                        // The sender's replyTo binder is the liveness token being watched; without
                        // it nothing is registered.
                        val token = message.replyTo?.binder ?: return
                        stopWatching()
                        val recipient =
                            IBinder.DeathRecipient {
                                // binderDied arrives on a binder thread; the lambda keeps the
                                // sessionId and pid of this registration.
                                post {
                                    HmxCrashRecoveryManager.onBusinessDeath(
                                        this@Nsp3ctHomeRecoveryService,
                                        sessionId,
                                        pid
                                    )
                                }
                            }
                        try {
                            token.linkToDeath(recipient, 0)
                            clientToken = token
                            deathRecipient = recipient
                        } catch (_: RemoteException) {
                            HmxCrashRecoveryManager.onBusinessDeath(
                                this@Nsp3ctHomeRecoveryService,
                                sessionId,
                                pid
                            )
                        }
                    }

                    HmxCrashRecoveryManager.MSG_RECOVER -> {
                        if (state.recovery && message.arg1 == 1) {
                            HmxCrashRecoveryManager.openAndroidHome(this@Nsp3ctHomeRecoveryService)
                        }
                    }
                }
            }
        }

    private val messenger = Messenger(handler)

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    override fun onDestroy() {
        stopWatching()
        // Drops pending retries and posted death callbacks so none run after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun stopWatching() {
        val token = clientToken
        val recipient = deathRecipient
        if (token != null && recipient != null) {
            try {
                token.unlinkToDeath(
                    recipient,
                    0
                )
            } catch (error: Exception) {
                // Only logged; the fields are cleared anyway so a new link can proceed.
                Log.w("HmxHomeRecovery", "解除旧业务进程监听失败", error)
            }
        }
        clientToken = null
        deathRecipient = null
    }
}
