/*
 * Stand-in for the ad SDK (com.google.android.gms.ads): no served version has these calls and there
 * is no ad server here. Loads answer with a blank ad and a shown ad is dismissed at once, each posted
 * on the main looper.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    /**
     * The SDK's constructor also takes a domain string.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
