/*
 * Robolectric tests of the colour wallpaper tab. Each test launches MainActivity, selects the
 * colour tab and then sets a wallpaper through the preview dialog, either from a list row or from
 * the colour picker. setFromPreviewAndExpect presses the preview's positive button, waits for the
 * confirmation toast and reads the system wallpaper's top-left pixel. The list test also detaches
 * and reattaches the fragment, to check that a result is not delivered a second time.
 */
package com.elberio.vwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.elberio.vwallpaper.color.ColorWallpaperViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class ColorWallpaperTest {
    private MainActivity activity;

    @Before
    public void openTheColourTab() {
        TestSupport.resetAds();
        activity = MainActivityTest.launch();
        ((BottomNavigationView) activity.findViewById(R.id.navigationView)).setSelectedItemId(R.id.nav_color_wp);
        // Idling runs the posted tab switch and fragment transaction before any test looks at the
        // views.
        shadowOf(getMainLooper()).idle();
    }

    // "Set wallpaper" in the preview dialog, then the result the user sees and the wallpaper held.
    private void setFromPreviewAndExpect(int color) {
        // The preview is the most recent dialog, opened by a row click or by the picker's
        // confirmation.
        AlertDialog preview = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is awaited rather than asserted at once, and only then is the wallpaper read.
        TestSupport.waitFor(() -> "Wallpaper updated".equals(ShadowToast.getTextOfLatestToast()));
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        assertEquals(color, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
    }

    @Test
    public void listShowsEveryPresetAndATapSetsIt() throws Exception {
        RecyclerView list = activity.findViewById(R.id.rvColorList);
        // The rows are awaited before counting.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("colorlist")))) {
            // There must be one row per line of the asset.
            assertEquals(reader.lines().count(), list.getAdapter().getItemCount());
        }

        View row = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Red", ((TextView) row.findViewById(R.id.tvColorName)).getText().toString());
        assertEquals("#F44336", ((TextView) row.findViewById(R.id.tvColorHex)).getText().toString());
        // The drawable's colour carries full alpha, so the six hex digits gain a leading FF.
        assertEquals(0xFFF44336, ((ColorDrawable) row.findViewById(R.id.preview).getBackground()).getColor());

        row.performClick();
        setFromPreviewAndExpect(0xFFF44336);

        // The view is destroyed and made again, as when the screen comes back from the back stack:
        // the old result is not shown again, and the next one is shown once.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Once the view is gone, no observer may remain on the result, or it would fire for a view
        // that no longer exists.
        assertFalse(ViewModelProviders.of(fragment).get(ColorWallpaperViewModel.class).getWallpaperSetResult().hasObservers());
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The reattached view must not show the earlier result's toast again.
        assertEquals(1, ShadowToast.shownToastCount());
        RecyclerView again = activity.findViewById(R.id.rvColorList);
        // Reattaching builds a new RecyclerView, so its row is looked up afresh and awaited.
        TestSupport.waitFor(() -> again.getLayoutManager().findViewByPosition(2) != null);
        again.getLayoutManager().findViewByPosition(2).performClick();
        setFromPreviewAndExpect(0xFFF44336);
        // The second setting adds exactly one toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void pickerSetsTheTouchedColour() {
        shadowOf(activity).clickMenuItem(R.id.action_color_picker);
        shadowOf(getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The wheel is the dialog's custom view, and touches are sent to it directly.
        View wheel = shadowOf(picker).getView();

        // The rim on the right of the wheel is pure red.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                wheel.getWidth(), wheel.getHeight() / 2f, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's choice open the preview before it is pressed.
        shadowOf(getMainLooper()).idle();
        setFromPreviewAndExpect(Color.RED);
    }
}
