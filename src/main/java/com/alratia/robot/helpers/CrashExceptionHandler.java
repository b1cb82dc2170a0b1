/*
 * Installs itself as the process's default uncaught-exception handler, keeping the handler it
 * replaced. On a crash it runs an optional recovery callback, then writes the thread name, a
 * diagnostic snapshot and the stack trace to a text log. It then passes the crash to the earlier
 * handler and kills the process. init must run before a crash for any of this to apply.
 */
package com.alratia.robot.helpers;

import android.content.Context;

import com.alratia.robot.utils.DiagnosticLogs;
import com.alratia.robot.utils.SystemBugLogInTxtUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    public interface RecoveryCallback {
        void onFatalException(Thread thread, Throwable throwable);
    }

    private volatile RecoveryCallback recoveryCallback;
    private final AtomicBoolean handling = new AtomicBoolean(false);

    public void setRecoveryCallback(RecoveryCallback cb) {
        this.recoveryCallback = cb;
    }

    private CrashExceptionHandler() {

    }

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashExceptionHandler getInstance() {
        return INSTANCE;
    }

    private static final CrashExceptionHandler INSTANCE = new CrashExceptionHandler();

    public synchronized void init(Context context) {
        // Calling init twice would otherwise store this handler as its own predecessor and make it
        // call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {

            // Only the first crash runs the callback and logging; later or concurrent ones go
            // straight to the earlier handler and process kill.
            if (handling.compareAndSet(false, true)) {

                RecoveryCallback cb = recoveryCallback;
                if (cb != null) {
                    // Callback failures are swallowed so the crash log is still written.
                    try { cb.onFatalException(thread, ex); } catch (Throwable ignored) {}
                }


                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.println("thread=" + thread.getName());
                pw.println(DiagnosticLogs.snapshot());
                ex.printStackTrace(pw);
                pw.flush();
                SystemBugLogInTxtUtil.getInstance().writeLog(sw.toString());
            }

        } catch (Throwable ignored) {


        } finally {
            // 交给默认处理器，然后结束进程
            try {
                if (mDefaultHandler != null) {
                    mDefaultHandler.uncaughtException(thread, ex);
                }

            } catch (Throwable ignored) {
            } finally {
                // Runs even if the earlier handler throws or returns; System.exit(10) follows in
                // case killProcess has not stopped the process.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        }
    }
}
