/*
 * Checks two things about the time-over screen: the back key does not close it, and answering the
 * parent gate's question from its lock button lifts the time limit, starts the main screen and
 * finishes this one.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TimeOverActivityTest extends AppTestCase {

    @Test
    public void backDoesNothingAndTheParentGateReleasesTheLimit() {
        // A limit is set and 30 minutes (30 * 60 * 1000 ms) of watching are logged, so the screen
        // opens with time already counted against that limit.
        app().getSPController().setTimeLimitSettings(1);
        app().getSPController().addTimeHistory(30 * 60 * 1000);
        TimeOverActivity timeOver = Robolectric.buildActivity(TimeOverActivity.class).setup().get();

        timeOver.onBackPressed();
        assertFalse(timeOver.isFinishing());

        timeOver.findViewById(R.id.button_lock).performClick();
        View gate = timeOver.findViewById(R.id.layout_parent_password);
        assertEquals(timeOver.getString(R.string.title_release_time_limit), ((android.widget.TextView) gate.findViewById(R.id.text_title)).getText().toString());
        // Types the product of the two numbers shown in the gate's hint, as two digits, then
        // submits.
        answerParentGate(gate, true);
        assertFalse(app().getSPController().isTimeOver());
        assertEquals(MainActivity.class.getName(), shadowOf(timeOver).getNextStartedActivity().getComponent().getClassName());
        assertTrue(timeOver.isFinishing());
    }
}
