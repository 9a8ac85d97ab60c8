/*
 * Stand-in for the ad SDK (com.google.android.gms.ads): no served version has these calls and there
 * is no ad server here. Loads answer with a blank ad and a shown ad is dismissed at once, each posted
 * on the main looper.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /**
     * The SDK's version has more hooks.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
