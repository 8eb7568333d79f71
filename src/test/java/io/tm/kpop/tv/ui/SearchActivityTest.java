/*
 * Robolectric tests drive SearchActivity, which is opened fresh before each test. They type a
 * keyword and press search, then check the result list, paging, the empty-keyword toast and
 * retries on empty answers. They also check adding a channel and opening the player. Paging is
 * checked by holding background tasks so that the page counter can be read while a request is
 * still pending.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;
import io.tm.kpop.tv.data.ChannelItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTestCase {

    private SearchActivity search;

    @Before
    public void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void search(String keyword) {
        ((EditText) search.findViewById(R.id.edit_search)).setText(keyword);
        search.findViewById(R.id.button_search).performClick();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ChannelItem channel : search.list) {
            titles.add(channel.getChannelTitle());
        }
        return titles;
    }

    @Test
    public void keywordListsMatchingChannelsAndTheEndOfTheListLoadsTheNextPage() {
        search("star");
        await(() -> search.list.size() == 4);
        assertEquals(Arrays.asList("Pink Stars", "Rising Star", "North Star Boys", "Star Dance Crew"), titles());

        // Scroll callbacks that come while the next page loads start no other request.
        holdTasks();
        search.lv.scrollToPosition(3);
        await(() -> !heldTasks.isEmpty());
        // The held request has already raised page to 2. A second scroll while it is pending must
        // leave page at 2.
        search.onScrollListener.onScrolled(search.lv, 1, 0);
        assertEquals(2, search.page);
        // Only after the held request runs does the fifth result arrive, and the page still reads
        // 2.
        runHeldTasks();
        await(() -> search.list.size() == 5);
        assertEquals("Sing Along Stars", search.list.get(4).getChannelTitle());
        assertEquals(2, search.page);
    }

    @Test
    public void emptyKeywordShowsTheGuide() {
        search("");
        assertEquals(search.getString(R.string.guide_search), ShadowToast.getTextOfLatestToast());
        assertTrue(search.list.isEmpty());
    }

    @Test
    public void emptyAnswerIsAskedFiveTimesThenTheLoaderStops() {
        search("star");
        await(() -> search.list.size() == 4);
        // An empty answer is requested again. repeat stops at 5, the loader is hidden, and the
        // empty image is shown.
        search("nothing like this");
        await(() -> search.repeat == 5);
        idleFor(Duration.ofSeconds(1));
        await(() -> true);
        assertEquals(5, search.repeat);
        assertEquals(View.GONE, search.findViewById(R.id.layout_loading).getVisibility());
        assertTrue(search.list.isEmpty());
        assertEquals(View.VISIBLE, search.emptyImage.getVisibility());
    }

    @Test
    public void addStoresTheChannelAsLovedAndPushesTheAddition() throws Exception {
        search("pink");
        await(() -> search.list.size() == 1);
        View add = itemView(search.lv, 0).findViewById(R.id.button_add);
        // Adding stores the channel as loved under category 5. It also pushes add_channel_id
        // remotely and marks the add button as selected.
        add.performClick();

        ChannelItem stored = app().getDBController().getChannelItem("UCpinkstars");
        assertEquals(5, stored.getChannelCategory());
        assertTrue(stored.isChannelAdded());
        assertEquals(search.getString(R.string.message_channel_add_complete), ShadowToast.getTextOfLatestToast());
        String pushed = remoteFile("database/app-database.example.json");
        assertTrue(pushed, pushed.contains("\"add_channel_id\":\"UCpinkstars\""));
        await(() -> itemView(search.lv, 0).findViewById(R.id.button_add).isSelected());
    }

    @Test
    public void tapOpensThePlayerOnTheChannel() {
        search("blue");
        await(() -> search.list.size() == 1);
        itemView(search.lv, 0).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("blueboys", ((ChannelItem) intent.getParcelableExtra("data_channel_item")).getChannelId());
    }
}
