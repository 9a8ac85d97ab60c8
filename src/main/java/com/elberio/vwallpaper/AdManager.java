/*
 * Holds one interstitial ad in static state that the load and dismiss callbacks share. loadAd
 * starts a request unless one is already running or an ad was dismissed, and AdLoadCallback stores
 * the result. showAd displays the ad and keeps the caller's close callback; resetAd runs and
 * clears that callback when the ad is dismissed, fails to show or fails to load. With no ad ready,
 * showAd calls back at once, so callers go on either way.
 */
package com.elberio.vwallpaper;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class AdManager {
    private static InterstitialAd interstitialAd;
    private static boolean isLoading = false;
    private static boolean adDismissed = false;
    private static AdClosedCallback closeCallback;

    public static final AdManager instance = new AdManager();

    private AdManager() {
    }

    // Accessors used by the ad callbacks
    public static final InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static final void setAdDismissed(boolean dismissed) {
        adDismissed = dismissed;
    }

    public static final void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    public final void showAd(Activity activity, AdClosedCallback callback) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            closeCallback = callback;
        } else if (callback != null) {
            callback.onAdClosed();
        }
    }

    public final void loadAd(Activity activity) {
        if (!isLoading && !adDismissed) {
            isLoading = true;
            InterstitialAd.load(activity,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    new AdRequest.Builder().build(),
                    new AdLoadCallback());
        }
    }

    public final void resetAd() {
        interstitialAd = null;
        isLoading = false;
        if (closeCallback != null) closeCallback.onAdClosed();
        closeCallback = null;
    }
}
