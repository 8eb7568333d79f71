package io.tm.kpop.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kpop.tv.BaseApplication;
import io.tm.kpop.tv.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedVersionHandsOverToMain() throws Exception {
        System.setProperty("firebase.stand-in.dir", folder.getRoot().getPath());
        File database = new File(folder.getRoot(), "database/default.json");
        database.getParentFile().mkdirs();
        Files.write(database.toPath(), "{\"version_info\":{\"KPOP_TV\":{\"version\":\"7\",\"list_url\":\"gs://kpop/list.json\"}}}".getBytes());
        ((BaseApplication) RuntimeEnvironment.getApplication()).getSPController().setChannelListVersion("7");

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        LottieAnimationView splash = intro.findViewById(R.id.lottie_splash);
        for (int i = 0; i < 100 && splash.getComposition() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        splash.getDrawable().setVisible(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_bottom_menu) != null);
    }
}
