/*
 * Chooses the permission for reading videos by SDK level, checks whether it is held, requests it
 * and reads the answer. A full round is hasStoragePermission, then requestStoragePermission, then
 * isGranted on the grant results the activity receives.
 */
package com.elberio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The storage permission that reading the device's videos needs: READ_MEDIA_VIDEO from Android 13,
 * READ_EXTERNAL_STORAGE before it.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    private static String storagePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, storagePermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with requestCode. The rationale
     * is shown when the user has refused once already.
     */
    public static void requestStoragePermission(Activity activity, int requestCode, String rationale) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, storagePermission())) {
            AppUtils.showToast(activity, rationale);
        }
        // The system request follows the toast at once; the toast does not wait for the user.
        ActivityCompat.requestPermissions(activity, new String[]{storagePermission()}, requestCode);
    }

    public static boolean isGranted(int[] grantResults) {
        // The system delivers an empty result when the request is interrupted, and that counts as
        // refused. Otherwise every entry must be granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
