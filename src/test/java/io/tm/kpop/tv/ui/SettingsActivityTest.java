/*
 * Robolectric tests open SettingsActivity and check that the time-limit and control radios are
 * stored in preferences and shown again by a new instance. They also check that each link starts
 * its screen and that the in-house banner disappears once closed. Each call to open builds a
 * separate activity, so a second instance reads only what the first one wrote to preferences.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTestCase {

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static boolean checked(SettingsActivity settings, int id) {
        return ((RadioButton) settings.findViewById(id)).isChecked();
    }

    @Test
    public void radiosAreStoredAndShownAgain() {
        SettingsActivity settings = open();
        // With no stored values, the checked radios are no limit and off. radio_limit_3 stores 3
        // and radio_on stores true.
        assertTrue(checked(settings, R.id.radio_limit_none));
        assertTrue(checked(settings, R.id.radio_off));
        settings.findViewById(R.id.radio_limit_3).performClick();
        settings.findViewById(R.id.radio_on).performClick();
        assertEquals(3, app().getSPController().getTimeLimitSettings());
        assertTrue(app().getSPController().isSettingsControlLimit());

        SettingsActivity again = open();
        assertTrue(checked(again, R.id.radio_limit_3));
        assertTrue(checked(again, R.id.radio_on));
    }

    @Test
    public void linksOpenHistoryChannelManagerAndSupport() {
        SettingsActivity settings = open();
        // The two arrays are paired by index, so the link at position i must start the screen at
        // position i.
        int[] links = {R.id.button_history, R.id.button_channel_manager, R.id.layout_set_support};
        Class<?>[] screens = {HistoryActivity.class, ChannelManagerActivity.class, SupportActivity.class};
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void inHouseBannerShowsUntilItIsClosed() throws Exception {
        // This ad feed is a JSON object keyed by id, not an array.
        loadAdItems("{\"-a\":{\"title\":\"Math Kids\",\"package\":\"com.example.mathkids\",\"icon\":\"" + seedAdIcon()
                + "\",\"message\":[\"Count with friends\"]}}");
        SettingsActivity settings = open();
        View a = settings.findViewById(R.id.layout_root_ad_a);
        // The banner appears in slot a or slot b. The test follows whichever slot is visible and
        // picks the matching title, icon and close views from it.
        View shown = a.getVisibility() == View.VISIBLE ? a : settings.findViewById(R.id.layout_root_ad_b);
        assertEquals(View.VISIBLE, shown.getVisibility());
        String suffix = shown == a ? "a" : "b";
        int title = suffix.equals("a") ? R.id.text_title_ad_a : R.id.text_title_ad_b;
        assertEquals("Math Kids", ((TextView) settings.findViewById(title)).getText().toString());
        ImageView icon = settings.findViewById(suffix.equals("a") ? R.id.image_icon_ad_a : R.id.image_icon_ad_b);
        await(() -> icon.getDrawable() != null);

        settings.findViewById(suffix.equals("a") ? R.id.button_ad_close_a : R.id.button_ad_close_b).performClick();
        assertEquals(View.GONE, shown.getVisibility());
        SettingsActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.layout_root_ad_a).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.layout_root_ad_b).getVisibility());
        // Closing hides the slot and stores the banner preference as false, so a new instance
        // shows neither slot.
        assertFalse(app().getSPController().isShowBannerAd());
    }
}
