/*
 * Checks what Api.getMainUrlList reports to its listener. call() clears the collected messages,
 * starts the request and waits for the first message. The first test uses the local server's
 * catalogue and also reads a stored item back from the database. The second test points
 * DATA_API_ORIGIN at a one-off HTTP server with a fixed answer and then at a closed port, to see
 * an empty list, an HTTP status in arg2, and -2 when no connection is made.
 */
package io.tm.kpop.tv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import androidx.fragment.app.FragmentManager;

import com.sun.net.httpserver.HttpServer;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.common.Common;
import io.tm.kpop.tv.data.MainURLItem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ApiTest extends AppTestCase {

    private final List<Message> messages = new ArrayList<>();

    private final Api.ApiListener listener = new Api.ApiListener() {
        @Override
        public void handleApiMessage(Message m) {
            // The handler's Message can be recycled once it has been handled, so a copy is kept.
            messages.add(Message.obtain(m));
        }

        @Override
        public FragmentManager getApiFragmentManager() {
            // These tests need neither a fragment manager nor an activity, so both answer null.
            return null;
        }

        @Override
        public BaseActivity getApiActivity() {
            return null;
        }
    };

    private Message call() {
        messages.clear();
        new Api(app(), listener).getMainUrlList();
        // await runs the main looper until the reply posted from the background arrives, or fails
        // after 15 seconds.
        await(() -> !messages.isEmpty());
        return messages.get(0);
    }

    /** A server that answers every request with this status and body. */
    private static String answering(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port. The server is never stopped.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The length counts characters, which equals the bytes written for ASCII bodies such
            // as "{}" and "busy".
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void mainUrlListReachesTheListenerAndTheDatabase() {
        Message m = call();
        assertEquals(Common.API_CODE_MAIN_URL_LIST, m.what);
        ArrayList<MainURLItem> urls = m.getData().getParcelableArrayList("main_url_list");
        assertEquals(3, urls.size());
        assertEquals("Video site mobile", urls.get(1).getMainUrlTitle());
        // Item "2" being readable with title "Search" shows the reply was also written to the
        // database, not only passed to the listener.
        MainURLItem stored = MainURLItem.getMainUrlItem(app().getDBController().getReadableDatabase(), "2");
        assertEquals("Search", stored.getMainUrlTitle());
    }

    @Test
    public void emptyReplyGivesAnEmptyListAndFailuresGiveTheirStatus() throws IOException {
        Common.DATA_API_ORIGIN = answering(200, "{}");
        Message m = call();
        assertTrue(m.getData().getParcelableArrayList("main_url_list").isEmpty());

        Common.DATA_API_ORIGIN = answering(503, "busy");
        m = call();
        // A non-2xx reply gives arg1 -1, the HTTP status in arg2 and no list in the data.
        assertEquals(-1, m.arg1);
        assertEquals(503, m.arg2);
        assertNull(m.getData().getParcelableArrayList("main_url_list"));

        int closedPort;
        // Binding and then closing a socket leaves a port that nothing listens on, so the
        // connection is refused; arg2 -2 marks a failure with no HTTP status.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Common.DATA_API_ORIGIN = "http://127.0.0.1:" + closedPort;
        m = call();
        assertEquals(-1, m.arg1);
        assertEquals(-2, m.arg2);
    }
}
