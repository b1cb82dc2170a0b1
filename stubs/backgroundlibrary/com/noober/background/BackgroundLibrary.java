// Stand-in for com.noober.background.BackgroundLibrary (not served by the registry). The real library adds a
// layout-inflater factory that turns "bl_" attributes into background drawables; the layouts here use none,
// so inject leaves the inflater as it is and hands it back.
package com.noober.background;

import android.content.Context;
import android.view.LayoutInflater;

public final class BackgroundLibrary {
    private BackgroundLibrary() {
    }

    public static LayoutInflater inject(Context context) {
        return LayoutInflater.from(context);
    }
}
