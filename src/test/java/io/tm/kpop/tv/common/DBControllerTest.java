/*
 * Checks DBController's channel queries on the application's database. The loved list holds only
 * added channels, ordered by added time with the newest first. Category lists carry each row's
 * cut-off flag. insertOrUpdateChannelItem then changes an existing row by channel id instead of
 * adding a second one.
 */
package io.tm.kpop.tv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.tm.kpop.tv.BaseApplication;
import io.tm.kpop.tv.data.ChannelItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

    private final DBController db = ((BaseApplication) RuntimeEnvironment.getApplication()).getDBController();

    /**
     * Reduces channels to their ids in list order, so one assertEquals checks both membership and
     * order.
     */
    private static List<String> ids(List<ChannelItem> channels) {
        List<String> ids = new ArrayList<>();
        for (ChannelItem channel : channels) {
            ids.add(channel.getChannelId());
        }
        return ids;
    }

    @Test
    public void lovedChannelsComeLatestFirstAndCategoriesKeepTheirCutOffFlags() {
        db.insertOrUpdateChannelItem(new ChannelItem().setChannelId("a").setChannelCategory(1).setChannelAdded(true).setChannelAddedAt(100));
        db.insertOrUpdateChannelItem(new ChannelItem().setChannelId("b").setChannelCategory(1).setChannelCutOff(true));
        db.insertOrUpdateChannelItem(new ChannelItem().setChannelId("c").setChannelCategory(2).setChannelAdded(true).setChannelAddedAt(300));
        db.insertOrUpdateChannelItem(new ChannelItem().setChannelId("d").setChannelCategory(5).setChannelAdded(true).setChannelAddedAt(200));

        // Only the three added channels appear, whatever their category, ordered by added time
        // 300, 200, 100. b is not added and is left out.
        assertEquals(Arrays.asList("c", "d", "a"), ids(db.getChannelItemByLove()));
        List<ChannelItem> girls = db.getChannelItemByCategory(1);
        // Category 1 holds a and b, and b's cut-off flag survives the read.
        assertEquals(Arrays.asList("a", "b"), ids(girls));
        assertFalse(girls.get(0).isChannelCutOff());
        assertTrue(girls.get(1).isChannelCutOff());

        // An update keys on the channel id: the row changes, no second row appears.
        db.insertOrUpdateChannelItem(db.getChannelItem("b").setChannelCutOff(false).setChannelCategory(2));
        // b, moved from category 1 to 2, now lists in category 2, and the total stays at four
        // rows.
        assertEquals(Arrays.asList("b", "c"), ids(db.getChannelItemByCategory(2)));
        assertEquals(4, db.getChannelList().size());
    }
}
