// Stand-in for com.hjq.permissions.permission.base.IPermission (XXPermissions, not served by the registry).
package com.hjq.permissions.permission.base;

import android.content.Context;

public interface IPermission {
    String getPermissionName();

    boolean isGrantedPermission(Context context);
}
