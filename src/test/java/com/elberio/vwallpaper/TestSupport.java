/*
 * Static helpers the tests share: the app's preferences, a reset of AdManager's static ad state,
 * and a poll that drives the main looper until background work has posted its result.
 */
package com.elberio.vwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.elberio.utils.AppUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app's preferences, the ad state, and waiting on background work. */
final class TestSupport {
    private TestSupport() {
    }

    static SharedPreferences prefs() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** AdManager keeps its state in statics, which outlive one test. */
    static void resetAds() {
        AdManager.instance.resetAd();
        AdManager.setAdDismissed(false);
    }

    /** Runs the main looper until the condition holds; work on Dispatchers.IO posts back to it. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is idled before the check, so results posted since the last pass are
            // handled first.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // After 5 s the test fails; fail throws, which ends the loop.
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                // The pause gives background threads time to post.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
