// Stand-in for com.kk.taurus.playerbase.config.PlayerLibrary (playerbase, not served by the registry).
package com.kk.taurus.playerbase.config;

import android.content.Context;

public final class PlayerLibrary {
    private static Context appContext;

    private PlayerLibrary() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
