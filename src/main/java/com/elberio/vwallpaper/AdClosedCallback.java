/*
 * Callback that AdManager runs when the ad step ends, whether the ad closed, failed, or was never
 * loaded.
 */
package com.elberio.vwallpaper;

public interface AdClosedCallback {
    void onAdClosed();
}
