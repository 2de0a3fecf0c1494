/*
 * Wraps the runtime permission check and request for storage access, and checks whether the popup
 * player may draw over other apps. The storage methods share checkPermissions: it returns true
 * only when every listed permission is granted, and otherwise starts a request and returns false.
 * The caller's onRequestPermissionsResult receives the answer.
 */
package com.seldanix.evreni.abb.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The check methods return true when the permissions are granted. Otherwise they ask for them
 * and return false; the activity gets the answer in onRequestPermissionsResult with requestCode.
 */
public class PermissionHelper {

    public static boolean checkStoragePermissions(Activity activity, int requestCode) {
        return checkPermissions(activity, requestCode,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkReadStoragePermissions(Activity activity, int requestCode) {
        return checkPermissions(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean checkPermissions(Activity activity, int requestCode, String... permissions) {
        // Stops at the first missing permission but requests the whole list, so granted and
        // missing permissions are asked for together.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        // Also reached when all permissions are held; nothing is requested then.
        return true;
    }

    /**
     * The popup player draws over other apps, which needs the overlay permission from API 23.
     */
    public static boolean isPopupEnabled(Context context) {
        // Below API 23 this always returns true, because canDrawOverlays does not exist there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void showPopupEnablementToast(Context context) {
        // The toast only informs the user; it does not open the settings screen.
        Toast.makeText(context, "Allow this app to display over other apps to use the popup player", Toast.LENGTH_LONG).show();
    }
}
