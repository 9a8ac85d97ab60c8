/*
 * Robolectric tests of how the unpaid and premium states drive ads, billing and leaving the app.
 * They cover the ads on an unpaid launch, the set-wallpaper item waiting for the interstitial, a
 * failed ad show, upgrade without billing, purchase signature checks and the cached premium
 * status. AdManager's state is static, so each test starts from a reset. Work posted to the main
 * looper, such as broadcast delivery and ad dismissal, runs only when a test idles it.
 */
package com.elberio.vwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elberio.security.SignatureVerifier;
import com.elberio.utils.AppUtils;
import com.google.android.gms.ads.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PremiumAdsTest {

    @Before
    public void setUp() {
        TestSupport.resetAds();
    }

    @Test
    public void unpaidStartLoadsTheBannerAndAnInterstitial() {
        MainActivity activity = MainActivityTest.launch();
        assertFalse(activity.isPremium());
        ViewGroup banner = activity.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(AdManager.getInterstitialAd());

        // Play reports a cancelled purchase: the banner is loaded again, not stacked.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 1));
        // Response code 1 is Play Billing's USER_CANCELED; the broadcast and the toast it causes
        // are delivered on the main looper, hence the idle before asserting.
        shadowOf(getMainLooper()).idle();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void setWallpaperFromTheMenuWaitsForTheInterstitialToClose() {
        // commit() writes at once, so the activity launched next already finds a saved video.
        TestSupport.prefs().edit().putString("video_uri", "file:///sdcard/Movies/ocean.mp4").commit();
        MainActivity activity = MainActivityTest.launch();

        shadowOf(activity).clickMenuItem(R.id.action_set_wallpaper);
        // Nothing starts on the click itself: the interstitial is shown first and the picker waits
        // for its dismissal.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Once an ad was dismissed no other is loaded, and the wallpaper goes on at once.
        shadowOf(activity).clickMenuItem(R.id.action_set_wallpaper);
        // No idle here, so the picker must start on the click itself.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAdThatFailsToShowLetsTheFlowGoOn() {
        MainActivity activity = MainActivityTest.launch();
        boolean[] closed = {false};
        AdManager.instance.showAd(activity, () -> closed[0] = true);
        // The failure is raised on a fresh AdDismissCallback, yet the continuation still runs, so
        // AdManager holds it where any such callback reaches it.
        new AdDismissCallback().onAdFailedToShowFullScreenContent(new AdError(0, "not shown"));
        assertTrue(closed[0]);
        // The ad that failed to show is dropped rather than kept for another try.
        assertNull(AdManager.getInterstitialAd());
    }

    @Test
    public void upgradeStartsNothingWhileBillingIsUnavailable() {
        MainActivity activity = MainActivityTest.launch();
        shadowOf(activity).clickMenuItem(R.id.action_upgrade_pro);
        shadowOf(getMainLooper()).idle();
        // No purchase screen starts and no toast is shown while billing is not connected.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void signatureCountsOnlyForTheJsonSignedWithTheGivenKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps generation quick and gives 128-byte signatures.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String json = "{\"productId\":\"premium\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(SignatureVerifier.verify(key, json, signature));
        assertFalse(SignatureVerifier.verify(key, json.replace("premium", "premium2"), signature));
        // The 128 zero bytes have the length of a real signature for this key, so the check fails
        // on content, not on size.
        assertFalse(SignatureVerifier.verify(key, json, Base64.getEncoder().encodeToString(new byte[128])));
        // The app's own key, assembled from its prefix and suffix, is not the test key, so the
        // test signature fails against it.
        String shipped = AppUtils.buildPublicKey(AppUtils.publicKeyPrefix, AppUtils.publicKeySuffix);
        assertFalse(SignatureVerifier.verify(shipped, json, signature));
    }

    @Test
    public void cachedStatusReadsBackAndDecidesTheExitDialog() {
        Context context = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        AppUtils.setPremium(context, true);
        // The status is the flag and a time in ms joined by a dash, as 1-<millis> after
        // setPremium(true).
        String[] status = AppUtils.getIapStatus(context).split("-");
        assertEquals("1", status[0]);
        assertTrue(Long.parseLong(status[1]) >= before);

        MainActivity activity = MainActivityTest.launch();
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(activity.isFinishing());

        AppUtils.setPremium(context, false);
        assertTrue(AppUtils.getIapStatus(context).startsWith("0-"));
        assertFalse(AppUtils.shouldSkipExitDialog(context));
    }
}
