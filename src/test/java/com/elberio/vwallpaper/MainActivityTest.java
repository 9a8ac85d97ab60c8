/*
 * Robolectric tests of MainActivity's shell: the toolbar, the bottom navigation, the fragment
 * placed in R.id.container and the exit dialog on Back. launch and shownFragment are package-level
 * helpers that ColorWallpaperTest also uses. Every test starts from TestSupport.resetAds and a
 * fresh launch, then idles the main looper after each action so that posted transactions and
 * dialogs have run before the asserts.
 */
package com.elberio.vwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elberio.vwallpaper.color.ColorFragment;
import com.elberio.vwallpaper.color.VideoAdjusterFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() {
        // Started as the launcher starts it: the manifest's MAIN/LAUNCHER activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elberio.vwallpaper");
        // setup() drives the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets work posted during start-up, such as the first fragment transaction, finish
        // before callers inspect the activity.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Before
    public void setUp() {
        TestSupport.resetAds();
    }

    @Test
    public void startShowsToolbarNavigationAndVideoScreen() {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.mainToolbar);
        Fragment fragment = shownFragment(activity);
        // The line is printed to the test output only, and nothing depends on it.
        System.out.println("Started " + activity.getClass().getSimpleName() + ": toolbar \""
                + toolbar.getTitle() + "\", screen " + fragment.getClass().getSimpleName());

        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigationView).getVisibility());
        assertTrue(fragment instanceof VideoAdjusterFragment);
        // The first screen is expected under the tag "Video".
        assertEquals("Video", fragment.getTag());
    }

    @Test
    public void tabsSwitchScreensAndReuseTheTaggedFragment() {
        MainActivity activity = launch();
        BottomNavigationView navigation = activity.findViewById(R.id.navigationView);
        Toolbar toolbar = activity.findViewById(R.id.mainToolbar);

        navigation.setSelectedItemId(R.id.nav_color_wp);
        shadowOf(getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof ColorFragment);
        // Each tab also sets the toolbar title, and the video tab restores the app name.
        assertEquals("Color wallpaper", toolbar.getTitle().toString());

        navigation.setSelectedItemId(R.id.nav_video_wp);
        shadowOf(getMainLooper()).idle();
        Fragment video = shownFragment(activity);
        assertTrue(video instanceof VideoAdjusterFragment);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        // Selected again, the fragment held under its menu title is reused.
        navigation.setSelectedItemId(R.id.nav_video_wp);
        shadowOf(getMainLooper()).idle();
        assertSame(video, shownFragment(activity));
    }

    @Test
    public void backShowsTheExitDialogWhoseExitFinishes() {
        MainActivity activity = launch();
        // The activity must show the dialog rather than finish.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!activity.isFinishing());
        // The negative button is the exit choice, and it must finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
