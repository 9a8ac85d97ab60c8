/*
 * Previews a video and lets the user trim it to a start and end point in milliseconds before
 * saving it as the video wallpaper. The clip comes from the launching intent or, failing that,
 * from saved preferences. Range setup waits for onPrepared, because only then is the duration
 * known. A Handler loop refreshes the range bar every 50 ms and pauses at the end point, while
 * range bar callbacks move the trim points and seek. Saving writes the URI and range, then shows
 * an interstitial and applies the wallpaper once it closes.
 */
package com.elberio.vwallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.elberio.VideoChangedEvent;
import com.elberio.WallpaperChangedEvent;
import com.elberio.WallpaperSetEvent;
import com.elberio.utils.AppUtils;
import com.elberio.view.RangeBar;
import com.elberio.view.WallpaperVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdjusterActivity extends BaseActivity implements View.OnClickListener,
        RangeBar.OnRangeBarListener, MediaPlayer.OnPreparedListener {

    private ImageView playButton;
    private ImageView pauseButton;
    private RangeBar trimmerBar;
    private WallpaperVideoView videoView;

    // It contains position in Millisecond
    private long startPosition = 0;
    /**
     * Integer.MAX_VALUE marks an end that is not yet known; onPrepared replaces it with the
     * duration, so a new clip defaults to its full length.
     */
    private long endPosition = Integer.MAX_VALUE;

    private SharedPreferences prefs;

    private Uri videoUri = null;

    private Handler handler;
    private Runnable progressRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjuster);
        setupToolbar(true, null);

        playButton = findViewById(R.id.imgPlay);
        pauseButton = findViewById(R.id.imgPause);
        trimmerBar = findViewById(R.id.trimmerBar);
        videoView = findViewById(R.id.videoView);

        trimmerBar.setOnRangeBarListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        // The Handler is created on the main thread here, so the progress loop runs where the
        // views may be touched.
        handler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

        // Register EventBus
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new WallpaperSetEvent());

        prefs = AppUtils.getPreferences(this);
        Intent intent = getIntent();

        // An incoming video starts at zero with the end left as the marker; otherwise the saved
        // clip and its saved trim range are restored.
        if (intent != null && intent.getData() != null) {
            videoUri = intent.getData();
            startPosition = 0;
        } else {
            videoUri = Uri.parse(prefs.getString("video_uri", ""));
            if (!videoUri.toString().isEmpty()) {
                startPosition = prefs.getInt("start", 0);
                endPosition = prefs.getInt("end", Integer.MAX_VALUE);
            } else {
                startPosition = 0;
            }
        }

        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(videoUri);
        videoView.setMediaController(null);
        videoView.requestFocus();

        // set the start position to trimmer, duration and seek
        videoView.setOnPreparedListener(this);
    }

    private int currentPosition() {
        return videoView.getCurrentPosition();
    }

    private int videoDuration() {
        // Returns 0 when the view is missing instead of failing.
        return videoView == null ? 0 : videoView.getDuration();
    }

    private void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    private void seekPlayback(int seekMs) {
        videoView.seekTo(seekMs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_adjuster, menu);
        MenuItem upgradePro = menu.findItem(R.id.action_upgrade_pro);
        upgradePro.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_set_wallpaper) {
            saveAndSetWallpaper();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveAndSetWallpaper() {
        // Positions are stored as int, which holds millisecond values for clips up to about 24
        // days.
        prefs.edit()
                .putString("video_uri", videoUri != null ? videoUri.toString() : "")
                .putInt("start", (int) startPosition)
                .putInt("end", (int) endPosition)
                .apply();

        // Playback and the progress loop stop before the ad takes over the screen.
        pausePlayback();
        stopProgressUpdates();
        // The callback runs when the ad closes or fails to show, or at once if no ad is loaded, so
        // the wallpaper is applied in each case.
        AdManager.instance.showAd(this, new AdClosedCallback() {
            @Override
            public void onAdClosed() {
                AppUtils.applyWallpaper(AdjusterActivity.this, AppUtils.VIDEO_WALLPAPER);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WallpaperChangedEvent event) {
        // A wallpaper or video change ends the progress loop here.
        stopProgressUpdates();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoChangedEvent event) {
        stopProgressUpdates();
    }

    private void updateProgress() {
        // Example: end 8000 and position 8030 give -30, so playback pauses; the loop itself keeps
        // running until stopProgressUpdates is called.
        long timeRemaining = endPosition - currentPosition();
        trimmerBar.setCurrentPosition(currentPosition());
        if (timeRemaining <= 0) {
            pausePlayback();
        }

        // Removing first keeps a single pending run, even when onPrepared and the runnable both
        // call this.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This matches the register call in onCreate, and stopping the loop keeps the Handler from
        // calling into a destroyed activity.
        EventBus.getDefault().unregister(this);

        stopProgressUpdates();
    }

    @Override
    public void onSeekRequested(long timeMs, boolean fromDrag) {
        seekPlayback((int) timeMs);
    }

    @Override
    public void onStartChanged(long timeMs, boolean fromDrag) {
        // Moving a trim point seeks to it so the preview shows that frame.
        startPosition = (int) timeMs;
        seekPlayback((int) timeMs);
    }

    @Override
    public void onEndChanged(long timeMs, boolean fromDrag) {
        endPosition = (int) timeMs;
        seekPlayback((int) timeMs);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgPlay:
                if (!videoView.isPlaying()) {
                    // Pressing play at the end restarts at the trim start: with start 2000, end
                    // 8000 and position 8010 the result is -10, so it seeks to 2000 first.
                    if ((endPosition - currentPosition()) <= 0) {
                        seekPlayback((int) startPosition);
                    }
                    videoView.start();
                }
                break;
            case R.id.imgPause:
                pausePlayback();
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        int totalDuration = videoDuration();
        // Example: a new 15000 ms clip turns the marker into 15000, giving the range 0 to 15000.
        if (endPosition == Integer.MAX_VALUE) endPosition = totalDuration;

        trimmerBar.setRange(startPosition, endPosition, totalDuration);
        trimmerBar.setVisibility(View.VISIBLE);

        videoView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        seekPlayback((int) startPosition);
        videoView.start();
        // Starts the 50 ms progress loop, which runs until stopProgressUpdates is called.
        updateProgress();
    }
}
