/*
 * Robolectric tests of the video chooser against a fake MediaStore provider, so the chooser's own
 * query runs over three in-memory rows. One test walks the whole path: opening the chooser from
 * the main screen, waiting for the background load, searching, the empty state, picking a video
 * for the trimmer and finishing on the trimmer's success. The other makes the provider throw and
 * waits for the error toast. The provider's failing flag is static, so setUp clears it before each
 * test.
 */
package com.elberio.vwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.VideoModel;
import com.elberio.vwallpaper.chooser.VideoChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoChooserTest {

    /** MediaStore's videos: the chooser's own selection and sort order run over these rows. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; query reads it on every call.
         */
        static boolean failing;
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, so each new provider starts from these same three rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, title TEXT, album TEXT, artist TEXT, date_added INTEGER)");
            // Sizes are in bytes; ocean's 1536 is shown as 1.5 KB, which is 1536 / 1024.
            db.execSQL("INSERT INTO video VALUES (1, '/sdcard/Movies/beach.mp4', 'beach.mp4', 2048,"
                    + " 'Beach', 'Summer', 'Ann', 1), (2, '/sdcard/Movies/city.mp4', 'city.mp4', 3145728,"
                    + " 'City', 'Night', 'Bo', 2), (3, '/sdcard/Movies/ocean.mp4', 'ocean.mp4', 1536,"
                    + " 'Ocean', 'Blue', 'Cy', 3)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (failing) throw new IllegalStateException("storage unavailable");
            // The URI is ignored: every query reads the video table with the chooser's projection,
            // search clause and sort order.
            return db.query("video", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestSupport.resetAds();
        FakeMediaStore.failing = false;
        // Registered under MediaStore's authority, so the chooser's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // Granted up front, so the chooser loads without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
    }

    @Test
    public void chooserListsSearchesAndOpensTheTrimmer() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.videoLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoChooser.class.getName(), intent.getComponent().getClassName());
        VideoChooser chooser = Robolectric.buildActivity(VideoChooser.class, intent).setup().get();

        ListView list = chooser.findViewById(R.id.lvVideos);
        // The list fills from background work, so the test polls until all three rows arrive.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // Robolectric runs no layout pass, so the row views are created by hand.
        shadowOf(list).populateItems();
        View newest = list.getChildAt(0);
        assertEquals("ocean.mp4", ((TextView) newest.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("1.5 KB", ((TextView) newest.findViewById(R.id.tvFileSize)).getText().toString());

        EditText search = chooser.findViewById(R.id.etSearch);
        search.setText("beach");
        // Typing reruns the search in the background; only beach.mp4 matches.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("beach.mp4", ((VideoModel) list.getAdapter().getItem(0)).getName());

        search.setText("forest");
        // A search with no match shows the empty message and leaves the adapter empty.
        TestSupport.waitFor(() -> chooser.findViewById(R.id.tvNoVideos).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());

        search.setText("");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // Clearing the search restores the full list, whose first row is ocean.mp4.
        shadowOf(list).performItemClick(0);
        Intent trim = shadowOf(chooser).getNextStartedActivity();
        assertEquals(AdjusterActivity.class.getName(), trim.getComponent().getClassName());
        // The trimmer gets a file URI built from the row's _data path.
        assertEquals(Uri.fromFile(new File("/sdcard/Movies/ocean.mp4")), trim.getData());

        // The trimmer's success closes the chooser with success, which the video screen awaits.
        shadowOf(chooser).receiveResult(trim, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void aFailedSearchIsToasted() {
        FakeMediaStore.failing = true;
        // Built without an intent; setup runs the lifecycle, the query throws in the background,
        // and the chooser must turn that into a toast.
        Robolectric.buildActivity(VideoChooser.class).setup();
        TestSupport.waitFor(() -> "The videos could not be searched".equals(ShadowToast.getTextOfLatestToast()));
    }
}
