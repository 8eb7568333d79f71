/*
 * Runs the whole app once in Robolectric on a 1280x800 landscape mdpi screen, against the local
 * server and folder set up by AppTestCase, and reports what it shows. It seeds a remote version
 * taken from the current time, which differs from any stored version, along with the channel list
 * from the server's catalogue. It then lets the splash play until it starts the next activity and
 * builds MainActivity from that intent. Once trending has items, it prints titles, menu labels and
 * stored channels and draws the window to target/main-screen.png.
 */
package io.tm.kpop.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.tm.kpop.tv.data.ChannelItem;
import io.tm.kpop.tv.ui.IntroActivity;
import io.tm.kpop.tv.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, with all its stand-ins: the video site server, and a remote
 * database that announces a new channel list which storage holds. It walks from the splash to
 * MainActivity, prints what the main screen shows and saves a picture of it.
 * Run: mvn -q -Pstart test
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        seed("database/default.json", "{\"version_info\":{\"KPOP_TV\":{\"version\":\"" + System.currentTimeMillis()
                + "\",\"list_url\":\"gs://kpop-tv/channel_list.json\"}}}");
        seed("storage/kpop-tv/channel_list.json", server.catalogue().get("channels").toString());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        System.out.println("Splash: " + intro.getClass().getSimpleName());
        showAnimation(intro.findViewById(R.id.lottie_splash));
        // A lambda can only capture effectively final locals, so the found intent is written into
        // this one-element array.
        Intent[] next = new Intent[1];
        await(() -> {
            // Each pass moves the main looper's clock 500 ms ahead, so the splash's timed handover
            // runs without real waiting; await gives up after 15 real seconds.
            idleFor(Duration.ofMillis(500));
            return (next[0] = shadowOf(intro).getNextStartedActivity()) != null;
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView trending = main.findViewById(R.id.lv_trending);
        await(() -> trending.getAdapter().getItemCount() > 0);
        System.out.println("Main screen: " + main.getClass().getSimpleName());
        System.out.println("Trending:");
        for (int i = 0; i < trending.getAdapter().getItemCount(); i++) {
            // Binds each position into a new holder of view type 0 instead of reading laid-out
            // tiles, so items off screen are printed too.
            RecyclerView.ViewHolder holder = trending.getAdapter().createViewHolder(trending, 0);
            trending.getAdapter().bindViewHolder(holder, i);
            System.out.println("  " + ((TextView) holder.itemView.findViewById(R.id.text_title)).getText());
        }
        System.out.print("Menu:");
        for (int id : new int[]{R.id.text_menu_trending, R.id.text_menu_girls, R.id.text_menu_boys, R.id.text_menu_dance, R.id.text_menu_etc, R.id.text_menu_love}) {
            System.out.print(" [" + ((TextView) main.findViewById(id)).getText() + "]");
        }
        System.out.println();
        System.out.println("Channels in the app's database:");
        for (ChannelItem channel : app().getDBController().getChannelList()) {
            System.out.println("  category " + channel.getChannelCategory() + ": " + channel.getChannelTitle());
        }

        View screen = main.getWindow().getDecorView();
        // setup() has already laid out the decor view, so its size sets the bitmap size, and
        // NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
