/*
 * Robolectric tests of the main screen's settings rows and the playback they feed. They cover the
 * range, sound and scale texts and icons, and the range row's permission request leading to the
 * trimmer, which saves a new end and asks for the live wallpaper. They also cover the wallpaper
 * engine playing the saved range with the saved sound and scale, the missing-video case and the
 * store links. Before each test the ad state is reset and a video with a 5000 to 65000 ms range is
 * committed to preferences. ScalingMediaPlayer is installed as MediaPlayer's shadow so the
 * engine's scaling mode can be read back.
 */
package com.elberio.vwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.view.RangeBar;
import com.elberio.view.WallpaperVideoView;
import com.elberio.vwallpaper.chooser.VideoChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoWallpaperTest.ScalingMediaPlayer.class)
public class VideoWallpaperTest {
    private static final String VIDEO = "file:///sdcard/Movies/ocean.mp4";

    /** The framework's player keeps its scaling mode in native code; this records it. */
    @Implements(MediaPlayer.class)
    public static class ScalingMediaPlayer extends ShadowMediaPlayer {
        /**
         * The mode stays -1 until the code sets one, so a later match proves the engine set it.
         */
        int scalingMode = -1;

        @Implementation
        protected void setVideoScalingMode(int mode) {
            scalingMode = mode;
        }
    }

    @Before
    public void saveVideo() {
        TestSupport.resetAds();
        // Times are in ms: 5000 and 65000 appear as 00:05 and 01:05 in the range row.
        TestSupport.prefs().edit().putString("video_uri", VIDEO).putInt("start", 5000).putInt("end", 65000).commit();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(MainActivity activity, int id) {
        // Compares the resource id that the image's drawable was made from, so icon swaps are
        // checked by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheRangeAndFlipSoundAndScale() {
        MainActivity activity = MainActivityTest.launch();
        assertEquals("Range: 00:05 – 01:05", text(activity, R.id.txtRange));
        assertEquals("Sound off", text(activity, R.id.txtAudio));

        activity.findViewById(R.id.audioLayout).performClick();
        // Each click flips the stored flag, and the row's text and icon follow it.
        assertTrue(TestSupport.prefs().getBoolean("sound", false));
        assertEquals("Sound on", text(activity, R.id.txtAudio));
        assertEquals(R.drawable.ic_sound_on, icon(activity, R.id.imgAudio));

        activity.findViewById(R.id.scaleLayout).performClick();
        assertTrue(TestSupport.prefs().getBoolean("scale", false));
        assertEquals("Scale: fit", text(activity, R.id.txtScale));
        assertEquals(R.drawable.ic_fit, icon(activity, R.id.imgScale));
    }

    private static float thumbX(RangeBar bar, long time) {
        // Calls RangeBar's private xOf with a time in ms, giving the x the test touches for that
        // time.
        return ReflectionHelpers.callInstanceMethod(bar, "xOf", ClassParameter.from(long.class, time));
    }

    @Test
    public void rangeRowAsksPermissionThenTheTrimmerSavesTheNewEndAndAsksForTheLiveWallpaper() {
        MainActivity activity = MainActivityTest.launch();
        activity.findViewById(R.id.rangeLayout).performClick();
        // 1001 is the request code the range row uses for its media permission request.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric does not answer the request, so the grant is set and the result delivered by
        // hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdjusterActivity.class.getName(), intent.getComponent().getClassName());
        AdjusterActivity trimmer = Robolectric.buildActivity(AdjusterActivity.class, intent).setup().get();
        WallpaperVideoView video = trimmer.findViewById(R.id.videoView);
        assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        // A 90 s duration lets the saved range of 5 to 65 s fit.
        shadowOf(video).setDuration(90000);
        // The shadow view never prepares on its own, so onPrepared is called by hand to run the
        // trimmer's setup.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());

        RangeBar bar = trimmer.findViewById(R.id.trimmerBar);
        // The bar starts from the saved range, read from its private fields.
        assertEquals(5000L, (long) ReflectionHelpers.getField(bar, "start"));
        assertEquals(65000L, (long) ReflectionHelpers.getField(bar, "end"));
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, thumbX(bar, 65000), y, 0));
        // A down on the end thumb at 65 s and an up at 30 s, with no move between, drag the end to
        // 30 s.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, thumbX(bar, 30000), y, 0));

        shadowOf(trimmer).clickMenuItem(R.id.action_set_wallpaper);
        shadowOf(getMainLooper()).idle();
        // Allows 100 ms for rounding between pixels and time.
        assertEquals(30000, TestSupport.prefs().getInt("end", 0), 100);
        Intent wallpaper = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.getAction());
        assertEquals(new ComponentName(trimmer, VideoWallpaperService.class),
                wallpaper.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The trimmer closes itself after handing off to the picker.
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void engineLoopsTheSavedRangeWithTheSavedSoundAndScale() {
        TestSupport.prefs().edit().putBoolean("sound", true).putBoolean("scale", true).commit();
        Context context = RuntimeEnvironment.getApplication();
        // Registers a 90 s length and no preparation delay for the video, since ShadowMediaPlayer
        // needs such info before it can play a source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(VIDEO)),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Catches the player the engine creates, which the test cannot reach otherwise.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        // Playback begins when the engine gets a surface; a SurfaceView supplies a holder.
        engine.onSurfaceCreated(new SurfaceView(context).getHolder());
        // Idling lets the zero-delay preparation finish and playback start.
        shadowOf(getMainLooper()).idle();
        ScalingMediaPlayer shadow = Shadow.extract(player[0]);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(5000, player[0].getCurrentPosition());
        assertEquals(1f, shadow.getLeftVolume(), 0f);
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT, shadow.scalingMode);

        // Going 60500 ms on from 5000 would reach 65500, past the end at 65000, so a position
        // under 6000 shows the engine jumped back to the start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(60500));
        assertTrue(player[0].getCurrentPosition() < 6000);
    }

    @Test
    public void setWallpaperWithoutAVideoAsksForOne() {
        TestSupport.prefs().edit().clear().commit();
        MainActivity activity = MainActivityTest.launch();
        shadowOf(activity).clickMenuItem(R.id.action_set_wallpaper);
        // Without a video, the set item toasts and opens the chooser instead.
        assertEquals("Choose a video", ShadowToast.getTextOfLatestToast());
        assertEquals(VideoChooser.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() {
        MainActivity activity = MainActivityTest.launch();
        activity.findViewById(R.id.rateLayout).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.elberio.vwallpaper", rate.getDataString());

        activity.findViewById(R.id.moreAppLayout).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the scheme is checked for the more-apps link.
        assertEquals("market", more.getData().getScheme());
    }
}
