/*
 * Handles the end of a shown interstitial: both outcomes clear the ad in AdManager, which also
 * runs the pending close callback.
 */
package com.elberio.vwallpaper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdDismissCallback extends FullScreenContentCallback {
    AdDismissCallback() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AdManager.instance.resetAd();
        // Only a real dismissal sets this flag, and while it stays true AdManager.loadAd makes no
        // further requests.
        AdManager.setAdDismissed(true);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        super.onAdFailedToShowFullScreenContent(error);
        AdManager.instance.resetAd();
    }
}
