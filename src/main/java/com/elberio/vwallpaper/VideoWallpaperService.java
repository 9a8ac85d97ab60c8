/*
 * Each engine reads the saved settings when its surface appears, prepares a MediaPlayer on that
 * surface asynchronously and, once it is prepared, seeks to start and plays. A main-thread poll
 * every 50 ms seeks back to start when the position reaches end. onCompletion covers a range that
 * runs to the file's end. A visibility change pauses or resumes the player and the poll together.
 * Destroying the surface or the engine releases the player.
 */
package com.elberio.vwallpaper;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elberio.utils.AppUtils;

import java.io.IOException;

/**
 * The video live wallpaper: plays the saved "video_uri" from "start" to "end" and again, muted
 * unless "sound", fitted or cropped by "scale", as the trimmer and the settings screen saved them.
 */
public class VideoWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener {
        /**
         * Posting to and removing from one main-looper handler keeps loopCheck on the thread where
         * the player is used.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private MediaPlayer player;
        /**
         * This is false until onPrepared, so a visibility change cannot start a player that is
         * still preparing.
         */
        private boolean prepared;
        private int start;
        private int end;

        // Jumps back to the start once playback reaches the end of the range.
        private final Runnable loopCheck = new Runnable() {
            @Override
            public void run() {
                // When end is not above start, the range check is skipped and only onCompletion
                // loops. With the default end of Integer.MAX_VALUE the position never reaches it,
                // so the whole remaining file plays.
                if (end > start && player.getCurrentPosition() >= end) {
                    player.seekTo(start);
                }
                // The runnable reposts itself until removeCallbacks stops it.
                handler.postDelayed(this, 50);
            }
        };

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            SharedPreferences prefs = AppUtils.getPreferences(VideoWallpaperService.this);
            String uri = prefs.getString("video_uri", "");
            // With no saved video no player is made, and the later callbacks see player as null
            // and return.
            if (uri.isEmpty()) {
                return;
            }
            start = prefs.getInt("start", 0);
            end = prefs.getInt("end", Integer.MAX_VALUE);
            float volume = prefs.getBoolean("sound", false) ? 1f : 0f;

            player = new MediaPlayer();
            player.setSurface(holder.getSurface());
            try {
                player.setDataSource(VideoWallpaperService.this, Uri.parse(uri));
            } catch (IOException e) {
                Log.e("VideoWallpaperService", "cannot play " + uri, e);
                // Releasing here nulls player, so onVisibilityChanged and the other callbacks skip
                // it.
                releasePlayer();
                return;
            }
            player.setVideoScalingMode(prefs.getBoolean("scale", false)
                    ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                    : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.setVolume(volume, volume);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            // prepareAsync returns at once, and playback starts only in onPrepared.
            player.prepareAsync();
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            prepared = true;
            mediaPlayer.seekTo(start);
            play();
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(start);
            mediaPlayer.start();
        }

        private void play() {
            player.start();
            // Removing before posting keeps a single poll running however often play is called.
            handler.removeCallbacks(loopCheck);
            handler.post(loopCheck);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (player == null || !prepared) {
                return;
            }
            if (visible) {
                play();
            } else {
                // The poll stops before the pause, and play starts it again.
                handler.removeCallbacks(loopCheck);
                player.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            releasePlayer();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            releasePlayer();
            super.onDestroy();
        }

        private void releasePlayer() {
            // The poll is removed before player is nulled, because loopCheck reads player.
            handler.removeCallbacks(loopCheck);
            if (player != null) {
                player.release();
                player = null;
            }
            prepared = false;
        }
    }
}
