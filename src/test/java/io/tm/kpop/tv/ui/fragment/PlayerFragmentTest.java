/*
 * Checks that the player fragment's repeating position poll is queued on its handler while a
 * catalogue channel plays, and that the queued poll is gone once the activity is paused, stopped
 * and destroyed.
 */
package io.tm.kpop.tv.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;
import io.tm.kpop.tv.ui.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlayerFragmentTest extends AppTestCase {

    @Test
    public void leavingThePlayerWhilePlayingEndsThePositionPoll() throws Exception {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("data_channel_item", catalogueChannel("UCkpopkids"))).setup();
        PlayerFragment fragment = (PlayerFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.layout_player);
        // await idles the main looper, which delivers the player's initialization post and so
        // starts playback of the channel's video.
        await(() -> fragment.player != null && fragment.player.isPlaying());
        assertTrue(fragment.playerHandler.hasCallbacks(fragment.runnable));

        // Tearing the activity down must remove the queued poll from the handler.
        controller.pause().stop().destroy();
        assertFalse(fragment.playerHandler.hasCallbacks(fragment.runnable));
    }
}
