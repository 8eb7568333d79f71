/*
 * Checks SPController's viewing time limit. Before any setting, 30 minutes less 1 ms is not over.
 * Settings 1, 2 and 3 allow 30, 60 and 180 minutes, and the limit is reached at exactly that many
 * milliseconds. releaseSettingsTimeLimit resets the counted history to 0, and setting 0 never
 * times out, even after 1000 minutes.
 */
package io.tm.kpop.tv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.tm.kpop.tv.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPControllerTest {

    private final SPController sp = ((BaseApplication) RuntimeEnvironment.getApplication()).getSPController();

    @Test
    public void timeLimitSettingsGiveThirtySixtyAndHundredEightyMinutesAndReleaseStartsAgain() {
        long minute = 60 * 1000;
        sp.addTimeHistory(30 * minute - 1);
        assertFalse(sp.isTimeOver());
        // Index 0 is unused by the loop, so minutes[settings] lines up with settings 1 to 3.
        int[] minutes = {0, 30, 60, 180};
        for (int settings = 1; settings <= 3; settings++) {
            sp.setTimeLimitSettings(settings);
            // Releasing first keeps time from the previous round from counting. For example, the
            // 60-minute round starts from 0, not from the 30 minutes already added.
            sp.releaseSettingsTimeLimit();
            sp.addTimeHistory(minutes[settings] * minute - 1);
            assertFalse(sp.isTimeOver());
            sp.addTimeHistory(1);
            assertTrue(sp.isTimeOver());
        }
        sp.releaseSettingsTimeLimit();
        assertEquals(0, sp.getSettingsTimeLimitHistory());
        assertFalse(sp.isTimeOver());

        sp.setTimeLimitSettings(0);
        sp.addTimeHistory(1000 * minute);
        assertFalse(sp.isTimeOver());
    }
}
