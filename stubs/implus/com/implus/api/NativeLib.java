// Stand-in for the vendor board SDK com.implus.api (RK3588 boards only; not served by any registry):
// the SDK's native library is absent on other hosts, so load() finds no manager and returns null,
// which the app's Calnetec front end reports as "Cannot load manager".
package com.implus.api;

import android.content.Context;

public final class NativeLib {
    private NativeLib() {
    }

    public static ImplusApi load(Context context, String libraryPath) {
        return null;
    }
}
