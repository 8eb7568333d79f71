/*
 * Checks HistoryActivity with two watched videos written into the database. The empty view is
 * hidden, and the grid shows the later-watched video first, history time 200 before 100. Delete
 * all opens a MessageDialog. Confirming it clears the history table, shows the empty view and
 * hides the delete all button.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;
import io.tm.kpop.tv.data.VideoItem;
import io.tm.kpop.tv.ui.dialog.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryActivityTest extends AppTestCase {

    @Test
    public void gridShowsWatchedVideosUntilDeleteAllIsConfirmed() {
        app().getDBController().insertOrUpdateVideoHistoryItem(new VideoItem().setVideoId("pinkstars01").setTitle("Candy Heart").setHistoryAt(100));
        app().getDBController().insertOrUpdateVideoHistoryItem(new VideoItem().setVideoId("blueboys01").setTitle("Brave Heart").setHistoryAt(200));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(View.GONE, history.findViewById(R.id.layout_empty).getVisibility());
        assertEquals("Brave Heart", ((TextView) itemView(history.lv, 0).findViewById(R.id.text_title)).getText().toString());

        history.findViewById(R.id.button_delete_all).performClick();
        // The dialog is added by a fragment transaction run on the main looper, so it is awaited
        // before its view is reached.
        await(() -> history.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG) != null);
        ((MessageDialog) history.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG)).requireView()
                .findViewById(R.id.button_positive).performClick();
        assertEquals(0, app().getDBController().getVideoHistoryList().size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.button_delete_all).getVisibility());
    }
}
