/*
 * Drives ChannelManagerActivity over three channels written straight into the database: category
 * 1, category 2, and a loved channel in category 4 with added set. The first tab opens on category
 * 1. The boys button shows category 2, and a tap there cuts the channel off in the database. In
 * the loved tab, edit mode makes a tap open a MessageDialog, and its positive button deletes the
 * row, empties the list and shows the completion toast.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;
import io.tm.kpop.tv.data.ChannelItem;
import io.tm.kpop.tv.ui.dialog.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChannelManagerActivityTest extends AppTestCase {

    @Test
    public void tabsListTheirChannelsATapCutsOffAndTheLovedTabDeletes() {
        app().getDBController().insertOrUpdateChannelItem(new ChannelItem().setChannelId("UCpinkstars").setChannelTitle("Pink Stars").setChannelCategory(1));
        app().getDBController().insertOrUpdateChannelItem(new ChannelItem().setChannelId("blueboys").setChannelTitle("Blue Boys").setChannelCategory(2));
        app().getDBController().insertOrUpdateChannelItem(new ChannelItem().setChannelId("UCkpopkids").setChannelTitle("K-pop Kids").setChannelCategory(4)
                .setChannelAdded(true).setChannelAddedAt(100));
        ChannelManagerActivity manager = Robolectric.buildActivity(ChannelManagerActivity.class).setup().get();
        // list and lv are the activity's own fields, read directly to see what each tab holds.
        assertEquals("UCpinkstars", manager.list.get(0).getChannelId());

        manager.findViewById(R.id.button_boys).performClick();
        assertEquals("blueboys", manager.list.get(0).getChannelId());
        // itemView waits until the RecyclerView has laid out position 0 before the click.
        itemView(manager.lv, 0).performClick();
        assertTrue(app().getDBController().getChannelItem("blueboys").isChannelCutOff());

        manager.findViewById(R.id.button_love).performClick();
        assertEquals("UCkpopkids", manager.list.get(0).getChannelId());
        manager.findViewById(R.id.button_edit).performClick();
        itemView(manager.lv, 0).performClick();
        // The dialog is added by a fragment transaction run on the main looper, so it is awaited
        // before its button can be found.
        await(() -> manager.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG) != null);
        ((MessageDialog) manager.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG)).requireView()
                .findViewById(R.id.button_positive).performClick();
        // getChannelItem gives null once the row is deleted.
        assertNull(app().getDBController().getChannelItem("UCkpopkids"));
        assertTrue(manager.list.isEmpty());
        assertEquals(manager.getString(R.string.message_channel_delete_complete), ShadowToast.getTextOfLatestToast());
    }
}
