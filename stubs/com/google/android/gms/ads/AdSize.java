/*
 * Stand-in for the ad SDK (com.google.android.gms.ads): no served version has these calls and there
 * is no ad server here. Loads answer with a blank ad and a shown ad is dismissed at once, each posted
 * on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's size in dp. */
public class AdSize {
    private static final int BANNER_HEIGHT = 50;

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is always 50 dp here; the SDK adapts it.
        return new AdSize(width, BANNER_HEIGHT);
    }
}
