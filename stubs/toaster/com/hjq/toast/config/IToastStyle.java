// Stand-in for com.hjq.toast.config.IToastStyle (Toaster library, not served by the registry).
package com.hjq.toast.config;

import android.content.Context;
import android.view.View;

public interface IToastStyle<V extends View> {
    V createView(Context context);

    int getGravity();
}
