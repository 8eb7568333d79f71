/*
 * Robolectric tests run PlayerActivity on a landscape 1280 by 800 dp screen, fed either a channel
 * or a single video through intent extras. They check paging of the playlist, the playback
 * controls, full-screen switching, watch-time history, the control lock and the daily time limit.
 * Tests wait until the list reaches its expected size and the pause button is visible, which is
 * what playing reports. Background fetches can be queued with holdTasks and released with
 * runHeldTasks. idleFor advances the clock so that watch time builds up.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;
import io.tm.kpop.tv.common.Util;
import io.tm.kpop.tv.data.HistoryItem;
import io.tm.kpop.tv.data.VideoItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w1280dp-h800dp-land")
public class PlayerActivityTest extends AppTestCase {

    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
    }

    /**
     * Each call builds a new activity and replaces the fields, so a second call in the same test
     * reads any preferences written between the two calls.
     */
    private void startChannel(String channelId) throws Exception {
        start(new Intent().putExtra("data_channel_item", catalogueChannel(channelId)));
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    /**
     * Playback is judged only from the pause button being visible, not from the player itself.
     */
    private boolean playing() {
        return player.findViewById(R.id.button_pause).getVisibility() == View.VISIBLE;
    }

    private List<String> videoIds() {
        List<String> ids = new ArrayList<>();
        for (VideoItem video : player.list) {
            ids.add(video.getVideoId());
        }
        return ids;
    }

    @Test
    public void channelPlayerPlaysTheFirstVideoAndAppendsTheNextPages() throws Exception {
        // The first page arrives before the player is ready, which then plays its first video.
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("data_channel_item", catalogueChannel("UCpinkstars"))).create();
        player = controller.get();
        // Only create has run here, so the first page of four videos is already loaded before the
        // player reaches resume.
        await(() -> player.list.size() == 4);
        // Scroll callbacks that come while the next page loads start no other fetch.
        holdTasks();
        // Completing the lifecycle lets the player become ready and triggers the next-page fetch,
        // which holdTasks keeps queued.
        controller.start().resume().visible();
        await(() -> !heldTasks.isEmpty());
        // This scroll arrives while the fetch is held. It must leave exactly one queued task, or
        // the next page would be requested twice.
        player.onScrollListener.onScrolled(player.lv, 0, 1);
        assertEquals(1, heldTasks.size());
        runHeldTasks();
        await(() -> player.list.size() == 6 && playing());
        idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("pinkstars01", "pinkstars02", "pinkstars03", "pinkstars04", "pinkstars05", "pinkstars06"), videoIds());
        assertEquals("pinkstars01", player.videoItem.getVideoId());
        assertEquals("Pink Stars - Candy Heart (MV)", ((TextView) player.findViewById(R.id.text_title)).getText().toString());
        // An empty continuation after the second page means no further page is requested.
        assertEquals("", player.continuation);
    }

    @Test
    public void userAndPlaylistChannelsReadTheirOwnPages() throws Exception {
        // Channel ids with different shapes each load five videos and start with their own first
        // video.
        startChannel("blueboys");
        await(() -> player.list.size() == 5 && playing());
        assertEquals("blueboys01", player.videoItem.getVideoId());

        startChannel("PLdancecovers");
        await(() -> player.list.size() == 5 && playing());
        assertEquals(Arrays.asList("covers01", "covers02", "covers03", "covers04", "covers05"), videoIds());
    }

    @Test
    public void controlsPauseSkipAndSwitchFullScreen() throws Exception {
        startChannel("UCkpopkids");
        await(() -> player.list.size() == 4 && playing());

        click(R.id.button_pause);
        assertFalse(playing());
        click(R.id.button_play);
        assertTrue(playing());
        // The skip button steps through the four videos as 1, 2, 3 and then wraps back to index 0.
        for (int i = 1; i <= 3; i++) {
            click(R.id.button_skip);
            assertEquals(i, player.currIndex);
        }
        click(R.id.button_skip);
        assertEquals(0, player.currIndex);
        assertEquals("kpopkids01", player.videoItem.getVideoId());

        // Full screen hides the control bar. Back in full screen restores the playlist instead of
        // finishing the activity. Tapping the player area then toggles the playlist off and on.
        click(R.id.button_zoom);
        assertEquals(View.GONE, player.findViewById(R.id.layout_control).getVisibility());
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_playlist).getVisibility());
        assertFalse(player.isFinishing());
        click(R.id.layout_player);
        assertEquals(View.GONE, player.findViewById(R.id.layout_playlist).getVisibility());
        click(R.id.layout_player);
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_playlist).getVisibility());

        click(R.id.button_close);
        assertTrue(player.isFinishing());
    }

    @Test
    public void trendingPlayerPlaysTheChosenVideoThenItsRelatedVideos() {
        VideoItem chosen = new VideoItem().setVideoId("blueboys03").setTitle("Blue Boys - Together (Live)");
        // Given only a video, the player puts that video first and follows it with related videos
        // from the catalogue.
        start(new Intent().putExtra("data_video_item", chosen));
        await(() -> player.list.size() > 1 && playing());
        assertEquals("blueboys03", player.videoItem.getVideoId());
        assertEquals(Arrays.asList("blueboys03", "blueboys01", "blueboys02", "blueboys04", "blueboys05", "pinkstars01"), videoIds().subList(0, 6));
    }

    @Test
    public void watchTimeAddsUpAndPauseSwitchAndLeaveWriteTheHistory() throws Exception {
        startChannel("UCkpopkids");
        await(() -> player.list.size() == 4 && playing());

        idleFor(Duration.ofSeconds(10));
        // Ten seconds of playback add about 10000 ms to the daily time-limit total, within 200 ms.
        assertEquals(10000, app().getSPController().getSettingsTimeLimitHistory(), 200);
        // Pausing writes the history row: 10000 ms, one view, not complete.
        click(R.id.button_pause);
        VideoItem first = app().getDBController().getVideoHistoryItem("kpopkids01");
        assertEquals(10000, first.getViewTime(), 200);
        assertEquals(1, first.getViewCount());
        assertFalse(first.isViewComplete());

        // The same viewing, sought back to 5 s and watched to its end, adds no view and is
        // complete.
        click(R.id.button_play);
        SeekBar bar = player.findViewById(R.id.seekBar_control);
        // The seek goes through the same start, change and stop callbacks that a drag would fire.
        player.seekBarChangeListener.onStartTrackingTouch(bar);
        player.seekBarChangeListener.onProgressChanged(bar, 5000, true);
        player.seekBarChangeListener.onStopTrackingTouch(bar);
        // From 5 s to the end takes DURATION_MILLIS - 5000 ms. View time is then 10000 +
        // DURATION_MILLIS - 5000 = DURATION_MILLIS + 5000, and the player has moved on to index 1.
        idleFor(Duration.ofMillis(YouTubePlayerSupportFragment.DURATION_MILLIS - 5000));
        assertEquals(1, player.currIndex);
        first = app().getDBController().getVideoHistoryItem("kpopkids01");
        assertEquals(YouTubePlayerSupportFragment.DURATION_MILLIS + 5000, first.getViewTime(), 300);
        assertEquals(1, first.getViewCount());
        assertTrue(first.isViewComplete());

        idleFor(Duration.ofSeconds(3));
        // Leaving the screen writes the 3 s watched of the second video. Today's row sums both
        // videos: two views and their combined time.
        controller.pause();
        VideoItem second = app().getDBController().getVideoHistoryItem("kpopkids02");
        assertEquals(3000, second.getViewTime(), 200);
        assertEquals(1, second.getViewCount());
        HistoryItem today = app().getDBController().getHistoryItem(Util.getDateDefaultString(System.currentTimeMillis()));
        assertEquals(2, today.getViewCount());
        assertEquals(first.getViewTime() + second.getViewTime(), today.getViewTime());
        // The time-limit total is 10000 + (DURATION_MILLIS - 5000) + 3000 = DURATION_MILLIS +
        // 8000.
        assertEquals(YouTubePlayerSupportFragment.DURATION_MILLIS + 8000, app().getSPController().getSettingsTimeLimitHistory(), 500);
    }

    @Test
    public void controlLimitLocksTheList() throws Exception {
        startChannel("UCkpopkids");
        // The flag is set after a first start, and the activity is started again so that the new
        // instance reads it. With the lock on, tapping row 2 leaves the index at 0.
        app().getSPController().setSettingsControlLimit(true);
        startChannel("UCkpopkids");
        await(() -> player.list.size() == 4 && playing());
        itemView(player.lv, 2).performClick();
        assertEquals(0, player.currIndex);
    }

    @Test
    public void reachingTheTimeLimitShowsTheTimeOverScreen() throws Exception {
        // Time-limit setting 2 shows a bar whose maximum is 3600000 ms. Preloading 3600000 - 3000
        // ms leaves 3 s: the screen is still open after 1 s and finishes 3 s later, starting
        // TimeOverActivity.
        app().getSPController().setTimeLimitSettings(2);
        app().getSPController().addTimeHistory(60 * 60 * 1000 - 3000);
        startChannel("UCkpopkids");
        await(this::playing);
        idleFor(Duration.ofSeconds(1));
        android.widget.SeekBar bar = player.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(60 * 60 * 1000, bar.getMax());
        assertFalse(player.isFinishing());

        idleFor(Duration.ofSeconds(3));
        assertTrue(player.isFinishing());
        assertEquals(TimeOverActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
