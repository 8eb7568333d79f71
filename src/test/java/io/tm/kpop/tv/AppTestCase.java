package io.tm.kpop.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kpop.tv.common.Common;
import io.tm.kpop.tv.data.ChannelItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.VideoSiteServer;

/**
 * Runs the app with its stand-ins: the video site and data API server on this machine, and a
 * fresh folder for the remote database and storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static VideoSiteServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File remote;

    @Before
    public void startStandIns() throws IOException {
        // The looper clock, which the app reads, starts at today's date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        if (server == null) {
            server = new VideoSiteServer(new File("stubs/catalogue.json"));
        }
        Common.VIDEO_SITE_ORIGIN = server.origin();
        Common.DATA_API_ORIGIN = server.origin();
        remote = folder.newFolder("remote");
        System.setProperty("firebase.stand-in.dir", remote.getPath());
    }

    protected BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** A channel of the stand-in's catalogue, read as the channel list's entries are. */
    protected static ChannelItem catalogueChannel(String channelId) throws JSONException {
        for (com.google.gson.JsonElement channel : server.catalogue().getAsJsonArray("channels")) {
            if (channel.getAsJsonObject().get("channel_id").getAsString().equals(channelId)) {
                return new ChannelItem(new JSONObject(channel.toString()));
            }
        }
        throw new IllegalArgumentException(channelId);
    }

    /** The shown tile at the position, once the list has laid it out. */
    protected static View itemView(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the answer to the parent gate's question shown in the view, or a wrong one, and submits it. */
    protected static void answerParentGate(View gate, boolean right) {
        String[] question = ((TextView) gate.findViewById(R.id.text_password_hint)).getText().toString().split(" ");
        int answer = Integer.parseInt(question[0]) * Integer.parseInt(question[2]) + (right ? 0 : 1);
        int[] digits = {R.id.button_pw_0, R.id.button_pw_1, R.id.button_pw_2, R.id.button_pw_3, R.id.button_pw_4,
                R.id.button_pw_5, R.id.button_pw_6, R.id.button_pw_7, R.id.button_pw_8, R.id.button_pw_9};
        gate.findViewById(digits[answer / 10 % 10]).performClick();
        gate.findViewById(digits[answer % 10]).performClick();
        gate.findViewById(R.id.button_submit).performClick();
    }

    /** Writes a file of the remote database ("database/default.json") or storage ("storage/bucket/path"). */
    protected void seed(String path, String content) throws IOException {
        seed(path, content.getBytes(StandardCharsets.UTF_8));
    }

    protected void seed(String path, byte[] content) throws IOException {
        File file = new File(remote, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Puts a small PNG in storage for an ad item's icon, and gives its storage URL. */
    protected String seedAdIcon() throws IOException {
        seed("storage/kpop-tv/ad/icon.png", Files.readAllBytes(new File("src/main/res/drawable/dot_indicator_selected.png").toPath()));
        return "gs://kpop-tv/ad/icon.png";
    }

    /** Puts in-house ad items under ad_info/KPOP_TV and lets the application load them, as it does at its start. */
    protected void loadAdItems(String adInfo) throws IOException {
        seed("database/default.json", "{\"ad_info\":{\"KPOP_TV\":" + adInfo + "}}");
        app().onCreate();
        await(() -> !app().getAdInfoItems().isEmpty());
        // Storage then swaps each icon's storage URL for its download URL.
        await(() -> app().getAdInfoItems().stream().noneMatch(item -> item.getIcon() != null && item.getIcon().startsWith("gs:")));
    }

    /** Background tasks that the app starts, held from holdTasks() on until runHeldTasks(). */
    protected final List<Runnable> heldTasks = new ArrayList<>();

    protected void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    /** Lets the held tasks run, and the app's later tasks too. */
    protected void runHeldTasks() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        heldTasks.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    }

    protected String remoteFile(String path) throws IOException {
        File file = new File(remote, path);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Runs the main thread's work, and that which background threads post to it, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets an animation play as on a screen: Robolectric's windows are not marked visible. */
    protected static void showAnimation(LottieAnimationView view) {
        await(() -> view.getComposition() != null);
        view.getDrawable().setVisible(true, false);
    }
}
