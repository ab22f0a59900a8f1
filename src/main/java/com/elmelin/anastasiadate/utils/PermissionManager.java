/*
 * Checks and requests the runtime permissions for reading images and for placing calls. granted
 * tests a permission, and check asks for it only when it is missing. The public methods pick the
 * permission and give each its own request code, so the result callback can tell the requests
 * apart.
 */
package com.elmelin.anastasiadate.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions: the check* methods ask for a missing permission and answer whether it is
 * granted now; the answer of the request comes to the controller's onRequestPermissionsResult.
 */
public final class PermissionManager {
    public static final int READ_MEDIA_REQUEST = 21;
    public static final int DIRECT_CALL_REQUEST = 22;

    private PermissionManager() {
    }

    private static String readMediaPermission() {
        // From API 33 images are read under READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private static boolean granted(Activity activity, String permission) {
        // Below API 23 permissions are granted at install, so nothing is checked or asked for.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean check(Activity activity, String permission, int requestCode) {
        if (granted(activity, permission)) {
            return true;
        }
        // False here means the request is pending, not refused; the caller acts again when the
        // result comes.
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    public static boolean checkReadMediaPermission(Activity activity) {
        return check(activity, readMediaPermission(), READ_MEDIA_REQUEST);
    }

    public static boolean isReadMediaPermissionsGranted(Activity activity) {
        return granted(activity, readMediaPermission());
    }

    public static boolean checkDirectCallPermission(Activity activity) {
        return check(activity, Manifest.permission.CALL_PHONE, DIRECT_CALL_REQUEST);
    }

    public static boolean isDirectCallPermissionsAccepted(int requestCode, int[] grantResults) {
        // Only the first result is read, since check asks for a single permission; an empty array
        // counts as refused.
        return requestCode == DIRECT_CALL_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
