// Stand-in for com.kk.taurus.playerbase.event.BundlePool (playerbase, not served by the registry).
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public final class BundlePool {
    private BundlePool() {
    }

    public static Bundle obtain() {
        return new Bundle();
    }
}
