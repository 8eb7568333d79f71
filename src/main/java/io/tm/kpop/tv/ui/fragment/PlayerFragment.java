/*
 * Embeds a YouTube player in a child fragment and relays its playback to a PlayerFragmentListener.
 * The player arrives asynchronously in onInitializationSuccess, which attaches the event listeners
 * and loads any videoId requested earlier; every control method returns quietly while player is
 * still null. Playback events start and stop a Handler loop that reports current time and duration
 * through setVideoTime every 100 ms while the video plays. The fullscreen listener keeps
 * isFullScreen in step with the player and swaps the player style, and isBackPressed uses that
 * flag to leave fullscreen instead of letting back proceed.
 */
package io.tm.kpop.tv.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseFragment;
import io.tm.kpop.tv.common.LogUtil;
import io.tm.kpop.tv.common.Util;

public class PlayerFragment extends BaseFragment
{
    YouTubePlayerSupportFragment youtubeFragment;
    /**
     * Null until initialization succeeds, and never cleared in this class.
     */
    YouTubePlayer player;

    /**
     * Created in initView on the thread that calls it, and used only to schedule the position
     * poll.
     */
    Handler playerHandler = null;

    /**
     * Written only by onFullscreenListener, so it mirrors the player's own fullscreen state.
     */
    boolean isFullScreen = false;

    /**
     * The most recently requested id; an empty string means no video is pending.
     */
    String videoId = "";

    PlayerFragmentListener listener;

    @Override
    public int getLayoutId()    { return R.layout.fragment_player; }

    @Override
    public void onCreateView(Bundle savedInstanceState) { initView(); }

    private void initView()
    {
        youtubeFragment = YouTubePlayerSupportFragment.newInstance();
        // The YouTube fragment replaces the contents of this fragment's layout_player, so it lives
        // and goes with this fragment. Initialization only delivers a player through the callback
        // below.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_player, youtubeFragment);
        transaction.commit();
        youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener()
        {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored)
            {
                player = youTubePlayer;
                // The chromeless style hides YouTube's own controls, so the play state and times
                // reported to the listener are what drive the outside controls.
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                player.setPlayerStateChangeListener(playerStateChangeListener);
                player.setPlaybackEventListener(playbackEventListener);
                player.setOnFullscreenListener(onFullscreenListener);
                player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                // A video asked for before the player was ready plays now.
                if(!TextUtils.isEmpty(videoId)) player.loadVideo(videoId);

                if(listener != null) listener.onInitializationSuccess();
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult)
            {
                // The failure is only logged. player stays null, so every control method remains a
                // no-op and the listener never receives onInitializationSuccess.
                LogUtil.log("onInitializationFailure");
            }
        });

        playerHandler = new Handler();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The position poll ends with the fragment, before it can query a released player.
        if(playerHandler != null) playerHandler.removeCallbacks(runnable);
    }

    /**
     * Returns false when the press was spent leaving fullscreen. It returns true when there is no
     * player or it is not fullscreen, leaving the back press to the caller.
     */
    public boolean isBackPressed()
    {
        if(player != null)
        {
            if(isFullScreen)
            {
                player.setFullscreen(false);

                return false;
            }
        }

        return true;
    }

    public void startPlay(String videoId)
    {
        // The id is stored even while player is null; the player loads it once it is ready.
        this.videoId = videoId;
        if(player != null)
        {
            if(player.isPlaying())  player.pause();
            player.loadVideo(videoId);
        }
    }

    /**
     * Does nothing before the player is ready or while it is already playing.
     */
    public void playVideo()
    {
        if(player != null)
        {
            if(!player.isPlaying()) player.play();
        }
    }

    public void pauseVideo()
    {
        if(player != null)
        {
            if(player.isPlaying())      player.pause();
        }
    }

    public void setListener(PlayerFragmentListener listener)    { this.listener = listener;}

    /**
     * progress is a position in milliseconds. The poll reports only during playback, so a seek
     * made while paused sends its time directly, with isSeek set to true.
     */
    public void onSeekMoved(int progress)
    {
        if(player != null)
        {
            player.seekToMillis(progress);

            if(!player.isPlaying()) // 멈춤상태에서 컨트롤시
            {
                if(listener != null)    listener.setVideoTime(player.getCurrentTimeMillis(), player.getDurationMillis(), true);
            }
        }
    }

    public void setOnFullscreenButtonClicked() {
        if (player != null) {
            player.setFullscreen(true);
        }
    }

    /**
     * Toggles between play and pause; the resulting playback events then update the listener and
     * the poll.
     */
    public void onPlayButtonClicked()
    {
        if(player == null) return;

        if(!player.isPlaying()) player.play();
        else                    player.pause();
    }

    YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener()
    {
        @Override
        public void onLoading()         { }

        // Reports the loaded id first, then the starting time and duration with isSeek set to
        // false.
        @Override
        public void onLoaded(String s)  {
            if(listener != null)
            {
                listener.onVideoLoaded(s);
                listener.setVideoTime(player.getCurrentTimeMillis(), player.getDurationMillis(), false);
            }
        }

        @Override
        public void onAdStarted()       { }

        @Override
        public void onVideoStarted()    { }

        @Override
        public void onVideoEnded() {
            if(listener != null) listener.onVideoEnded();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason)
        {
            // Errors are only logged, and the listener is not told.
            LogUtil.log("Browser YOUTUBE ERROR " + errorReason.name());
        }
    };

    YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener()
    {
        @Override
        public void onPlaying()
        {
            // Tells the listener that playback is running, then starts the position poll after 100
            // ms.
            if(listener != null)    listener.setVideoControl(true);

            playerHandler.postDelayed(runnable, 100);
        }

        @Override
        public void onPaused()
        {
            if(listener != null)    listener.setVideoControl(false);

            // Pausing ends the poll, so no time updates are sent while paused.
            playerHandler.removeCallbacks(runnable);
        }

        @Override
        public void onStopped()
        {
            playerHandler.removeCallbacks(runnable);
        }

        @Override
        public void onBuffering(boolean b)
        {

        }

        // Restarts the poll after a seek; the runnable keeps going only if the player is playing.
        @Override
        public void onSeekTo(int i)
        {
            playerHandler.postDelayed(runnable, 100);
        }
    };

    YouTubePlayer.OnFullscreenListener onFullscreenListener = new YouTubePlayer.OnFullscreenListener()
    {
        @Override
        public void onFullscreen(boolean isFullScreen)
        {
            PlayerFragment.this.isFullScreen = isFullScreen;

            // Fullscreen uses the player's default controls, and leaving it returns to the
            // chromeless style.
            if(PlayerFragment.this.isFullScreen) player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            else                                 player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
    };

    /**
     * Reposts itself every 100 ms only while the player exists, is playing and has a listener. If
     * any of these fails, the loop ends until onPlaying or onSeekTo posts it again. Example: 2.5
     * seconds of playback gives about 25 setVideoTime calls.
     */
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(player != null)
            {
                if(player.isPlaying())
                {
                    if(listener != null)
                    {
                        listener.setVideoTime(player.getCurrentTimeMillis(), player.getDurationMillis(), false);

                        LogUtil.log("CURRENT : " + Util.convertToStringTime(player.getCurrentTimeMillis()));

                        playerHandler.postDelayed(this, 100);
                    }
                }
            }
        }
    };

    /**
     * Times are in milliseconds. In setVideoTime, isSeek is true only for a seek made while
     * paused, and setVideoControl reports true on play and false on pause.
     */
    public interface PlayerFragmentListener
    {
        public void onInitializationSuccess();
        public void onVideoLoaded(String src);
        public void onVideoEnded();
        public void setVideoControl(boolean isPlaying);
        public void setVideoTime(long current, long duration, boolean isSeek);
    }
}
