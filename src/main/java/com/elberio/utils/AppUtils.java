/*
 * Static helpers used across the app's screens. The purchase status is kept as one string in a
 * private preferences file; setPremium writes it, and getIapStatus and shouldSkipExitDialog read
 * it. The wallpaper helpers take two routes. A video is set by asking the system to preview this
 * app's live wallpaper component, which then plays whatever the settings name. A colour is set
 * directly as a full-screen bitmap. Messages, store links, size formatting and video URIs are
 * small wrappers that the activities call.
 */
package com.elberio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.elberio.vwallpaper.VideoWallpaperService;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: preferences, the cached purchase status, messages, store links and setting the
 * video or colour wallpaper.
 */
public final class AppUtils {
    /**
     * Distinct request codes let onActivityResult tell apart the results of the activities started
     * with them.
     */
    public static final int REQUEST_CODE_VIDEO = 100;
    public static final int REQUEST_CODE_WALLPAPER = 101;
    public static final int VIDEO_WALLPAPER = 102;

    // The licence key is not part of the sources; with empty parts no purchase signature verifies.
    public static final String publicKeyPrefix = "";
    public static final String publicKeySuffix = "";

    private static final String KEY_IAP_STATUS = "iap_status";

    private AppUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        // The file name matches the one PreferenceManager uses for default preferences, so values
        // written either way share one file.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The cached purchase status, "<flag>-<millis>" with flag "1" for premium, or "" when none is
     * cached.
     */
    public static String getIapStatus(Context context) {
        return getPreferences(context).getString(KEY_IAP_STATUS, "");
    }

    public static void setPremium(Context context, boolean premium) {
        // For example, premium gives "1-" followed by the current epoch milliseconds, and a later
        // call overwrites it.
        getPreferences(context).edit()
                .putString(KEY_IAP_STATUS, (premium ? "1" : "0") + "-" + new Date().getTime())
                .apply();
    }

    public static boolean shouldSkipExitDialog(Context context) {
        // Only a stored premium status skips the dialog; an empty status or one starting "0-"
        // shows it.
        return getIapStatus(context).startsWith("1-");
    }

    public static String buildPublicKey(String prefix, String suffix) {
        // The parts are joined with no separator in between.
        return prefix + suffix;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * A byte count as text with one decimal, for example 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long size) {
        // Amounts below one kilobyte stay whole, for example 512 gives "512 B".
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Each pass divides by 1024 until the value drops below 1024. For example, 5242880 bytes
        // gives 5120 KB and then "5.0 MB". The unit cap keeps larger sizes in GB, so 2 TB gives
        // "2048.0 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device's language.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static Uri getVideoUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Asks the system to set this app's video live wallpaper, which plays the saved video.
     */
    public static void applyWallpaper(Activity activity, int requestCode) {
        // The system opens a preview of the named component, and its outcome reaches the
        // activity's onActivityResult with requestCode.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(activity, VideoWallpaperService.class));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void setColorWallpaper(Context context, int color) throws IOException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The bitmap has the display's pixel size and one solid colour, and setBitmap's
        // IOException is left to the caller.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        WallpaperManager.getInstance(context).setBitmap(bitmap);
    }

    public static void rateApp(Context context) {
        openStore(context, "market://details?id=" + context.getPackageName());
    }

    public static void openMoreApps(Context context) {
        // The maker's apps share the package prefix.
        openStore(context, "market://search?q=com.elberio");
    }

    private static void openStore(Context context, String uri) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the store.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
