// Stand-in for com.hjq.permissions.permission.PermissionLists (XXPermissions, not served by the registry):
// the permissions the app asks for, each checked through the API Android offers for it.
package com.hjq.permissions.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {
    private PermissionLists() {
    }

    private static IPermission runtime(String name) {
        return new IPermission() {
            @Override
            public String getPermissionName() {
                return name;
            }

            @Override
            public boolean isGrantedPermission(Context context) {
                return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
            }
        };
    }

    public static IPermission getAccessFineLocationPermission() {
        return runtime(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static IPermission getAccessCoarseLocationPermission() {
        return runtime(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static IPermission getReadExternalStoragePermission() {
        return runtime(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static IPermission getWriteExternalStoragePermission() {
        return runtime(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static IPermission getWriteSettingsPermission() {
        return new IPermission() {
            @Override
            public String getPermissionName() {
                return Manifest.permission.WRITE_SETTINGS;
            }

            @Override
            public boolean isGrantedPermission(Context context) {
                return Settings.System.canWrite(context);
            }
        };
    }

    public static IPermission getRequestInstallPackagesPermission() {
        return new IPermission() {
            @Override
            public String getPermissionName() {
                return Manifest.permission.REQUEST_INSTALL_PACKAGES;
            }

            @Override
            public boolean isGrantedPermission(Context context) {
                return context.getPackageManager().canRequestPackageInstalls();
            }
        };
    }

    public static IPermission getManageExternalStoragePermission() {
        return new IPermission() {
            @Override
            public String getPermissionName() {
                return Manifest.permission.MANAGE_EXTERNAL_STORAGE;
            }

            @Override
            public boolean isGrantedPermission(Context context) {
                // Below Android 11 this stub counts the permission as granted, while the library
                // checks the older read and write external storage permissions there.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
            }
        };
    }
}
