// Stand-in for com.hjq.permissions.XXPermissions (not served by the registry): collects the permissions and
// reports at once which of them are granted and which are denied. It asks the user nothing.
package com.hjq.permissions;

import android.content.Context;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        for (IPermission p : permissions) {
            (p.isGrantedPermission(context) ? granted : denied).add(p);
        }
        if (callback != null) {
            callback.onResult(granted, denied);
        }
    }
}
