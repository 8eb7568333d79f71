/*
 * Stand-in for the video player API's fragment (not served by any registry here): an AndroidX
 * fragment whose view is a plain dark placeholder naming the video, and whose player keeps a
 * playback clock on SystemClock.uptimeMillis(). Every video lasts DURATION_MILLIS; a load plays
 * from 0, and reaching the end stops it and reports the end.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static final int DURATION_MILLIS = 3 * 60 * 1000;

    private final Player player = new Player();
    private TextView screen;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** Hands the player over on the main thread's next turn, as a service connection would. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // This always succeeds with wasRestored false; the real fragment binds to the YouTube
        // app's service and can call onInitializationFailure.
        player.handler.post(() -> listener.onInitializationSuccess(this, player, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.rgb(20, 20, 20));
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setText(player.videoId);
        return screen;
    }

    /** The player is released with its fragment, and stops. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the player keeps answering calls, whereas a released real player throws
        // IllegalStateException.
        player.stop();
    }

    private class Player implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable end = this::end;
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private OnFullscreenListener fullscreenListener;
        private String videoId;
        private boolean playing;
        private int position;
        private long startedAt;

        /**
         * The style is ignored here; the real player changes its controls to match it.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
        }

        /**
         * This only tells the listener; nothing on screen changes layout or orientation here.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            if (screen != null) {
                screen.setText(videoId);
            }
            stop();
            position = 0;
            // All three state callbacks arrive within this call, and onAdStarted never does; the
            // real player reports them as the video actually loads.
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
                stateListener.onVideoStarted();
            }
            play();
        }

        @Override
        public void play() {
            if (playing || videoId == null) {
                return;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(end, DURATION_MILLIS - position);
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public void pause() {
            if (!playing) {
                return;
            }
            stop();
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void seekToMillis(int millis) {
            boolean wasPlaying = playing;
            stop();
            position = Math.max(0, Math.min(millis, DURATION_MILLIS));
            if (wasPlaying) {
                playing = true;
                startedAt = SystemClock.uptimeMillis();
                handler.postDelayed(end, DURATION_MILLIS - position);
            }
            if (playbackListener != null) {
                playbackListener.onSeekTo(position);
            }
        }

        @Override
        public int getCurrentTimeMillis() {
            return playing ? (int) Math.min(DURATION_MILLIS, position + SystemClock.uptimeMillis() - startedAt) : position;
        }

        @Override
        public int getDurationMillis() {
            return videoId == null ? 0 : DURATION_MILLIS;
        }

        /** Holds the clock where it is. */
        private void stop() {
            position = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(end);
        }

        private void end() {
            stop();
            position = DURATION_MILLIS;
            if (playbackListener != null) {
                playbackListener.onStopped();
            }
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }
    }
}
