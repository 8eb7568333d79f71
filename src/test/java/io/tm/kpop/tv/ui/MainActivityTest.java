/*
 * Robolectric tests drive MainActivity through its trending row, category and loved channel lists,
 * in-house ad tile, recommend, notification and tutorial dialogs, exit overlay and parent gate.
 * Each test first seeds preferences or database rows through the app's controllers, then builds
 * the activity to the resumed state with start. It then clicks views and waits on conditions with
 * the inherited await. The assertions read package-visible activity fields such as list,
 * trendingList and fullAdShow, along with stored rows, the latest toast and the next started
 * intent. Every test except the tutorial test turns the tutorial off first, because a plain start
 * opens a TutorialDialog.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;
import io.tm.kpop.tv.common.DBController;
import io.tm.kpop.tv.data.ChannelItem;
import io.tm.kpop.tv.data.RecommendItem;
import io.tm.kpop.tv.data.VideoItem;
import io.tm.kpop.tv.ui.dialog.MessageDialog;
import io.tm.kpop.tv.ui.dialog.NotificationDialog;
import io.tm.kpop.tv.ui.dialog.RecommendDialog;
import io.tm.kpop.tv.ui.dialog.TutorialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test in the class resolves its layouts for a landscape screen of 1280 by 800 dp.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainActivityTest extends AppTestCase {

    /**
     * Kept after setup so a test can later recreate, pause or resume the same activity instance
     * rather than building a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * setup() takes the activity through create, start, resume and visible before returning. A
     * null intent is accepted, as startWithoutTutorial passes.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    /**
     * The preference must be written before start, because the activity checks it while starting
     * up and would otherwise open the tutorial dialog.
     */
    private void startWithoutTutorial() {
        app().getSPController().setShowTutorial(false);
        start(null);
    }

    private DBController db() {
        return app().getDBController();
    }

    /**
     * A positive addedAt both marks the channel as loved and gives it its position in the loved
     * list, so 0 means not loved. For example, store("UCpinkstars", 1, false, 300) is loved with
     * time 300 and sorts ahead of a channel stored with 200.
     */
    private ChannelItem store(String channelId, int category, boolean cutOff, long addedAt) throws Exception {
        ChannelItem channel = catalogueChannel(channelId).setChannelCategory(category).setChannelCutOff(cutOff)
                .setChannelAdded(addedAt > 0).setChannelAddedAt(addedAt);
        db().insertOrUpdateChannelItem(channel);
        return channel;
    }

    /**
     * After the click, await runs once with a condition that is already true. Callers rely on this
     * step before they read main.list.
     */
    private void menu(int layoutId) {
        main.findViewById(layoutId).performClick();
        await(() -> true);
    }

    private RecyclerView channels() {
        return main.findViewById(R.id.lv);
    }

    /**
     * The ids also include the placeholder entries id_channel_add and id_channel_ad, which the
     * loved list uses for its add tile and its ad tile.
     */
    private List<String> shownChannelIds() {
        List<String> ids = new ArrayList<>();
        for (ChannelItem item : main.list) {
            ids.add(item.getChannelId());
        }
        return ids;
    }

    /**
     * Waits until a fragment with the tag is attached, then casts it without a check. A tag bound
     * to a different dialog type fails with ClassCastException at the caller's assignment.
     */
    private <T extends DialogFragment> T dialog(String tag) {
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void trendingRowShowsThePlaylistAndOpensThePlayerOnATap() {
        startWithoutTutorial();
        RecyclerView trending = main.findViewById(R.id.lv_trending);
        // The trending adapter is filled asynchronously, so the test waits for all six items
        // before reading the first title.
        await(() -> trending.getAdapter().getItemCount() == 6);
        TextView title = itemView(trending, 0).findViewById(R.id.text_title);
        assertEquals("Pink Stars - Candy Heart (MV)", title.getText().toString());

        itemView(trending, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped item is handed to PlayerActivity whole under data_video_item, so its id
        // matches position 1 of trendingList.
        VideoItem video = intent.getParcelableExtra("data_video_item");
        assertEquals(main.trendingList.get(1).getVideoId(), video.getVideoId());
    }

    /**
     * Category 1 feeds the girls menu and category 2 the boys menu. The cut-off channel
     * UCmoonlight shares category 1 but must not appear in the list.
     */
    @Test
    public void categoryListsHideCutOffChannelsAndRefreshTheirHeaders() throws Exception {
        store("UCpinkstars", 1, false, 0);
        store("UCmoonlight", 1, true, 0);
        store("blueboys", 2, false, 0);
        startWithoutTutorial();

        menu(R.id.layout_menu_girls);
        assertEquals(Arrays.asList("UCpinkstars"), shownChannelIds());
        // Showing a channel refreshes its thumbnail and banner in the database in the background,
        // so the test waits before it compares both URLs.
        await(() -> db().getChannelItem("UCpinkstars").getChannelThumbnail() != null);
        ChannelItem refreshed = db().getChannelItem("UCpinkstars");
        assertEquals("https://img.example/avatar/UCpinkstars.jpg", refreshed.getChannelThumbnail());
        assertEquals("https://img.example/banner/UCpinkstars.jpg", refreshed.getChannelBanner());

        menu(R.id.layout_menu_boys);
        assertEquals(Arrays.asList("blueboys"), shownChannelIds());
    }

    @Test
    public void heartLovesAChannelAndTheLovedListShowsTheLatestFirst() throws Exception {
        store("UCpinkstars", 1, false, 0);
        store("blueboys", 2, false, 0);
        startWithoutTutorial();

        menu(R.id.layout_menu_girls);
        itemView(channels(), 0).findViewById(R.id.button_love).performClick();
        assertTrue(db().getChannelItem("UCpinkstars").isChannelAdded());
        // Advancing the clock one second gives the second love a later added time than the first.
        // That is what puts blueboys ahead of UCpinkstars in the loved list, with the add tile
        // last.
        idleFor(java.time.Duration.ofSeconds(1));
        menu(R.id.layout_menu_boys);
        itemView(channels(), 0).findViewById(R.id.button_love).performClick();

        menu(R.id.layout_menu_love);
        assertEquals(Arrays.asList("blueboys", "UCpinkstars", "id_channel_add"), shownChannelIds());
    }

    @Test
    public void editModeReordersAndDeletesLovedChannels() throws Exception {
        store("UCpinkstars", 1, false, 300);
        store("blueboys", 2, false, 200);
        store("UCdancecrew", 3, false, 100);
        startWithoutTutorial();
        menu(R.id.layout_menu_love);
        // Edit mode starts from the loved order, newest first: addedAt 300, then 200, then 100.
        main.findViewById(R.id.button_edit).performClick();
        assertEquals(Arrays.asList("UCpinkstars", "blueboys", "UCdancecrew"), shownChannelIds());

        // button_next moves a row one step down and button_prev one step up. Row 0 swaps with row
        // 1, then the last row swaps with the row above it.
        itemView(channels(), 0).findViewById(R.id.button_next).performClick();
        assertEquals(Arrays.asList("blueboys", "UCpinkstars", "UCdancecrew"), shownChannelIds());
        itemView(channels(), 2).findViewById(R.id.button_prev).performClick();
        assertEquals(Arrays.asList("blueboys", "UCdancecrew", "UCpinkstars"), shownChannelIds());

        itemView(channels(), 0).findViewById(R.id.button_delete).performClick();
        MessageDialog confirm = dialog(MessageDialog.TAG);
        // A delete takes effect only after the confirm dialog's positive button. It then removes
        // the row from the database and from the shown list.
        confirm.requireView().findViewById(R.id.button_positive).performClick();
        assertNull(db().getChannelItem("blueboys"));
        assertEquals(Arrays.asList("UCdancecrew", "UCpinkstars"), shownChannelIds());
        assertEquals(main.getString(R.string.message_channel_delete_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyLovedListOffersTheAddTileAndTheInHouseAd() throws Exception {
        // The ad feed here is a JSON array with one entry. An empty loved list then shows the add
        // tile first and the ad tile after it.
        loadAdItems("[{\"title\":\"Math Kids\",\"package\":\"com.example.mathkids\",\"icon\":\"" + seedAdIcon() + "\","
                + "\"message\":[\"Count with friends\"]}]");
        startWithoutTutorial();
        menu(R.id.layout_menu_love);
        assertEquals(Arrays.asList("id_channel_add", "id_channel_ad"), shownChannelIds());
        assertEquals("Math Kids", ((TextView) itemView(channels(), 1).findViewById(R.id.text_ad_title)).getText().toString());
        await(() -> ((ImageView) itemView(channels(), 1).findViewById(R.id.image_ad_icon)).getDrawable() != null);

        itemView(channels(), 1).findViewById(R.id.button_ad_close).performClick();
        assertEquals(Arrays.asList("id_channel_add"), shownChannelIds());
        // Closing the ad tile both drops it from the list and stores the banner-ad preference as
        // false.
        assertFalse(app().getSPController().isShowBannerAd());

        itemView(channels(), 0).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendDialogAsksForACategoryThenStoresAndPushesTheRecommendation() throws Exception {
        store("UCpinkstars", 1, false, 100);
        startWithoutTutorial();
        menu(R.id.layout_menu_love);
        // Tapping the heart on a channel that is already loved opens the recommend dialog instead
        // of toggling it.
        itemView(channels(), 0).findViewById(R.id.button_love).performClick();
        RecommendDialog recommend = dialog(RecommendDialog.TAG);
        View view = recommend.requireView();

        view.findViewById(R.id.button_ok).performClick();
        // OK without a chosen category only shows a toast and writes no recommendation row.
        assertEquals(main.getString(R.string.message_no_category), ShadowToast.getTextOfLatestToast());
        assertNull(RecommendItem.getRecommendItem(db().getReadableDatabase(), "UCpinkstars"));

        view.findViewById(R.id.layout_recommend_sel).performClick();
        view.findViewById(R.id.radio_category_boys).performClick();
        view.findViewById(R.id.button_ok).performClick();
        RecommendItem stored = RecommendItem.getRecommendItem(db().getReadableDatabase(), "UCpinkstars");
        assertEquals(2, stored.getCategory());
        // The recommendation is stored locally with category 2 and also pushed as JSON under
        // recommend_channel/KPOP_TV, inside a child whose key begins with a dash.
        String pushed = remoteFile("database/realtime-db.example.json");
        assertTrue(pushed, pushed.contains("\"recommend_channel_id\":\"UCpinkstars\""));
        assertTrue(pushed.contains("\"recommend_channel\":{\"KPOP_TV\":{\"-"));

        // A dialog that the system recreates still names its channel.
        itemView(channels(), 0).findViewById(R.id.button_love).performClick();
        dialog(RecommendDialog.TAG);
        // After recreate the controller holds a new activity instance, so main is read again
        // before the restored dialog is looked up.
        controller.recreate();
        main = controller.get();
        TextView message = dialog(RecommendDialog.TAG).requireView().findViewById(R.id.text_message);
        assertEquals(main.getString(R.string.message_recommend, "Pink Stars"), message.getText().toString());
    }

    @Test
    public void backTogglesTheExitOverlayWhoseOkFinishesAndAdsGoThroughTheAdSdk() {
        startWithoutTutorial();
        View exit = main.findViewById(R.id.layout_exit);
        // Back toggles the exit overlay rather than finishing the activity. The ad container holds
        // exactly one child view, and no full-screen ad is flagged as shown.
        main.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, exit.getVisibility());
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.layout_adop_exit)).getChildCount());
        assertFalse(main.fullAdShow);

        main.onBackPressed();
        // A third back opens the overlay again, and its OK button is the path that finishes the
        // activity.
        main.findViewById(R.id.button_exit_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationExtrasShowTheNotificationDialog() {
        app().getSPController().setShowTutorial(false);
        // The notification dialog takes its title and message from these extras and opens only
        // when FROM_NOTIFICATION is true.
        start(new Intent().putExtra("FROM_NOTIFICATION", true).putExtra("NOTI_TITLE", "New channels")
                .putExtra("NOTI_MESSAGE", "Three dance channels were added."));
        NotificationDialog dialog = dialog(NotificationDialog.TAG);
        View view = dialog.requireView();
        assertEquals("New channels", ((TextView) view.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Three dance channels were added.", ((TextView) view.findViewById(R.id.text_message)).getText().toString());

        // Coming back to the screen does not show it again.
        dialog.dismiss();
        controller.pause().resume();
        await(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(NotificationDialog.TAG));
    }

    /**
     * The tutorial preference is left at its default here, so starting the activity opens the
     * tutorial dialog.
     */
    @Test
    public void tutorialTurnsTwoPagesAndCanBeTurnedOff() {
        start(null);
        TutorialDialog tutorial = dialog(TutorialDialog.TAG);
        View view = tutorial.requireView();
        TextView message = view.findViewById(R.id.text_message);
        assertEquals(main.getString(R.string.message_tutorial_add), message.getText().toString());

        view.findViewById(R.id.button_ok).performClick();
        assertEquals(main.getString(R.string.message_tutorial_recommend), message.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_no_more).getVisibility());
        // The "no more" option only becomes visible on the second page. Checking it before the
        // final OK is what stores the tutorial preference as false.
        view.findViewById(R.id.button_check).performClick();
        view.findViewById(R.id.button_ok).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag(TutorialDialog.TAG) == null);
        assertFalse(app().getSPController().isShowTutorial());
    }

    @Test
    public void lockButtonShowsTheParentGateWhoseRightAnswerOpensSettings() {
        startWithoutTutorial();
        View panel = main.findViewById(R.id.expand_parent_password);
        assertEquals(View.GONE, panel.getVisibility());
        main.findViewById(R.id.button_lock).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        View gate = main.findViewById(R.id.layout_parent_password);

        // Submitting with no input only shows the guide toast. A wrong answer shows its own toast
        // and starts no activity.
        gate.findViewById(R.id.button_submit).performClick();
        assertEquals(main.getString(R.string.guide_parent_password), ShadowToast.getTextOfLatestToast());
        answerParentGate(gate, false);
        assertEquals(main.getString(R.string.guide_parent_password_no_correct), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Backspace is pressed twice before the correct answer is entered. A correct answer opens
        // SettingsActivity and collapses the password panel again.
        gate.findViewById(R.id.button_backspace).performClick();
        gate.findViewById(R.id.button_backspace).performClick();
        answerParentGate(gate, true);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
