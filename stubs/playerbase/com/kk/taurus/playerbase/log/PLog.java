// Stand-in for com.kk.taurus.playerbase.log.PLog (playerbase, not served by the registry).
package com.kk.taurus.playerbase.log;

import android.util.Log;

public final class PLog {
    private PLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
