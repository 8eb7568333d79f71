/*
 * A Robolectric test walks SupportActivity through a report from start to finish: picking a
 * category, being refused for a blank message and having long input cut at 300 characters. It then
 * confirms in a MessageDialog, and the test checks the remote push, the thank-you toast and that
 * the screen finishes.
 */
package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;
import io.tm.kpop.tv.ui.dialog.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SupportActivityTest extends AppTestCase {

    @Test
    public void reportIsCutAtItsLimitConfirmedPushedAndTheScreenCloses() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The send button and the detail area stay hidden until a category is chosen.
        assertEquals(View.GONE, support.findViewById(R.id.button_send).getVisibility());
        support.findViewById(R.id.layout_category_sel).performClick();
        support.findViewById(R.id.radio_category_report).performClick();
        assertEquals(View.VISIBLE, support.findViewById(R.id.layout_support_detail).getVisibility());
        assertEquals(support.getString(R.string.set_support_category_report), ((TextView) support.findViewById(R.id.text_category)).getText().toString());

        EditText message = support.findViewById(R.id.edit_message);
        // A message of only spaces counts as empty and shows the report guide instead of sending.
        message.setText("   ");
        support.findViewById(R.id.button_send).performClick();
        assertEquals(support.getString(R.string.guide_set_support_report), ShadowToast.getTextOfLatestToast());

        StringBuilder longText = new StringBuilder();
        // Each chunk "The video 0N " is 13 characters, so 32 chunks make 416. The field keeps the
        // first 300 and shows the input-limit toast.
        for (int i = 0; i < 32; i++) {
            longText.append("The video 0").append(i % 10).append(" ");
        }
        message.setText(longText);
        assertEquals(300, message.length());
        assertEquals(String.format(support.getString(R.string.message_input_limit), 300), ShadowToast.getTextOfLatestToast());

        support.findViewById(R.id.button_send).performClick();
        await(() -> support.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG) != null);
        ((MessageDialog) support.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG)).requireView()
                .findViewById(R.id.button_positive).performClick();
        String pushed = remoteFile("database/YOUR_PROJECT_ID.firebaseio.com.json");
        assertTrue(pushed, pushed.contains("\"support_category\":\"CATEGORY_REPORT\""));
        // The pushed report carries the first 300 characters exactly, so the cut text is what gets
        // sent.
        assertTrue(pushed.contains(longText.substring(0, 300)));
        assertEquals(support.getString(R.string.message_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(support.isFinishing());
    }
}
