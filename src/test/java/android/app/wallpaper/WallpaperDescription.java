package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method that SDK 35
 * never calls, and SDK 35's android-all lacks it: without this empty class WallpaperManager does
 * not load under the tests.
 */
public final class WallpaperDescription {
}
