/*
 * Receives the interstitial load result: a loaded ad is stored in AdManager and given a dismiss
 * handler, while a failure resets AdManager so its loading flag clears and a later load can start.
 */
package com.elberio.vwallpaper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdLoadCallback extends InterstitialAdLoadCallback {
    AdLoadCallback() {
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        super.onAdLoaded(ad);

        AdManager.setInterstitialAd(ad);
        InterstitialAd interstitialAd = AdManager.getInterstitialAd();
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new AdDismissCallback());
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        // This also runs any close callback already waiting in AdManager.
        AdManager.instance.resetAd();
    }
}
