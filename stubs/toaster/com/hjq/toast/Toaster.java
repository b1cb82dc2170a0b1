// Stand-in for com.hjq.toast.Toaster (Toaster library, not served by the registry): keeps the application
// that init gives, which is all the app calls.
package com.hjq.toast;

import android.app.Application;

public final class Toaster {
    private static Application application;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static boolean isInit() {
        return application != null;
    }
}
