package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroActivityTest extends AppTestCase {

    @Test
    public void storedVersionHandsOverToMain() throws Exception {
        seed("database/default.json", "{\"version_info\":{\"KPOP_TV\":{\"version\":\"7\",\"list_url\":\"gs://kpop-tv/channel_list.json\"}}}");
        app().getSPController().setChannelListVersion("7");

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        showAnimation(intro.findViewById(R.id.lottie_splash));
        idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_bottom_menu));
    }
}
