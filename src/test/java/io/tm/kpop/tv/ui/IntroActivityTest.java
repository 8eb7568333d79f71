/*
 * Checks IntroActivity against a remote database and storage written into the test's folder. It
 * reads version_info.KPOP_TV and compares its version with SPController's. On a new version it
 * fetches the channel list from list_url, merges it into DBController and stores the version. Once
 * the splash animation plays and the clock moves two seconds on, it starts MainActivity and
 * finishes. The three tests cover a version already stored, unreadable remote data, and a new
 * version with a merge.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;

import io.tm.kpop.tv.common.DBController;
import io.tm.kpop.tv.data.ChannelItem;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroActivityTest extends AppTestCase {

    @Test
    public void storedVersionHandsOverToMain() throws Exception {
        // The remote and stored versions are both "7", and storage holds no list.
        seed("database/default.json", "{\"version_info\":{\"KPOP_TV\":{\"version\":\"7\",\"list_url\":\"gs://kpop-tv/channel_list.json\"}}}");
        app().getSPController().setChannelListVersion("7");

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // showAnimation marks the drawable visible so the animation plays, and idleFor then moves
        // the looper clock 2 seconds ahead.
        showAnimation(intro.findViewById(R.id.lottie_splash));
        idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Building MainActivity from the splash's intent places the bottom menu fragment in its
        // layout.
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_bottom_menu));
    }

    @Test
    public void missingVersionInfoOrChannelListStillHandsOverToMain() throws Exception {
        // Two cases: no version_info at all, and version "9" whose list_url names a file not in
        // storage.
        for (String remoteDatabase : new String[] {"{}", "{\"version_info\":{\"KPOP_TV\":{\"version\":\"9\",\"list_url\":\"gs://kpop-tv/missing.json\"}}}"}) {
            seed("database/default.json", remoteDatabase);
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // Waits for IntroActivity's start field to turn true before the animation is driven.
            await(() -> intro.start);
            showAnimation(intro.findViewById(R.id.lottie_splash));
            idleFor(Duration.ofSeconds(2));
            assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
            // Neither case leaves a version stored.
            assertEquals("", app().getSPController().getChannelListVersion());
        }
    }

    @Test
    public void newVersionMergesTheChannelListIntoTheDatabase() throws Exception {
        seed("database/default.json", "{\"version_info\":{\"KPOP_TV\":{\"version\":\"8\",\"list_url\":\"gs://kpop-tv/channel_list.json\"}}}");
        // The list holds two channels; blueboys comes with a new category, title and thumbnail.
        seed("storage/kpop-tv/channel_list.json", "[{\"channel_id\":\"UCpinkstars\",\"channel_type\":1,\"channel_category\":1,\"channel_title\":\"Pink Stars\"},"
                + "{\"channel_id\":\"blueboys\",\"channel_type\":2,\"channel_category\":2,\"channel_title\":\"Blue Boys\",\"channel_thumbnail\":\"https://img.example/new.jpg\"}]");
        DBController db = app().getDBController();
        // Rows before the merge: blueboys with old values, gone not in the list and not added, and
        // loved and searched, both added but not in the list.
        db.insertOrUpdateChannelItem(new ChannelItem().setChannelId("blueboys").setChannelCategory(4).setChannelTitle("Old").setChannelThumbnail("https://img.example/kept.jpg"));
        db.insertOrUpdateChannelItem(new ChannelItem().setChannelId("gone").setChannelCategory(3));
        db.insertOrUpdateChannelItem(new ChannelItem().setChannelId("loved").setChannelCategory(3).setChannelAdded(true));
        db.insertOrUpdateChannelItem(new ChannelItem().setChannelId("searched").setChannelCategory(5).setChannelAdded(true));

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Waits until version "8" is stored before checking the rows.
        await(() -> "8".equals(app().getSPController().getChannelListVersion()));

        // A channel new in the list is inserted.
        assertEquals("Pink Stars", db.getChannelItem("UCpinkstars").getChannelTitle());
        ChannelItem updated = db.getChannelItem("blueboys");
        assertEquals(2, updated.getChannelCategory());
        assertEquals("Blue Boys", updated.getChannelTitle());
        // blueboys takes its category and title from the list but keeps its stored thumbnail,
        // though the list gives another.
        assertEquals("https://img.example/kept.jpg", updated.getChannelThumbnail());
        // A channel that is neither listed nor added is deleted.
        assertNull(db.getChannelItem("gone"));
        // Added channels missing from the list are kept and moved to category 5, whether they were
        // in category 3 or already in 5.
        assertEquals(5, db.getChannelItem("loved").getChannelCategory());
        assertEquals(5, db.getChannelItem("searched").getChannelCategory());

        // The handover to MainActivity still happens after the merge.
        showAnimation(intro.findViewById(R.id.lottie_splash));
        idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
