/*
 * Checks KTV_network's video and search lists against the local server. Each call returns an
 * Observable of one Pair: first tells success, and second holds a JsonArray on success. The second
 * test covers failures: the server's error text as a String, an empty JsonObject for an empty or
 * null argument, and "Network Error" for a wrong path or a closed port.
 */
package io.tm.kpop.tv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.tm.kpop.tv.AppTestCase;
import io.tm.kpop.tv.common.Common;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import rx.Observable;

public class KTV_networkTest extends AppTestCase {

    private static Pair<Boolean, Object> single(Observable<Pair<Boolean, Object>> call) {
        // single() throws if the observable emits nothing or more than one item, so each call must
        // answer exactly once.
        return call.toBlocking().single();
    }

    @Test
    public void videoAndSearchListsOfKnownChannels() throws Exception {
        Pair<Boolean, Object> videos = single(KTV_network.getVideoList("UCkpopkids", "1"));
        assertTrue(videos.first);
        JsonArray items = (JsonArray) videos.second;
        // The channel's page "1" holds four videos, with kpopkids01 first.
        assertEquals(4, items.size());
        assertEquals("kpopkids01", items.get(0).getAsJsonObject().get("video_id").getAsString());

        Pair<Boolean, Object> channels = single(KTV_network.getSearchList("dance"));
        assertTrue(channels.first);
        assertEquals("UCdancecrew", ((JsonArray) channels.second).get(0).getAsJsonObject().get("channel_id").getAsString());
    }

    @Test
    public void errorRepliesFailuresAndEmptyArgumentsGiveFalse() throws Exception {
        // An error reply from the server reaches second as its message text.
        assertEquals(Pair.create(false, (Object) "Unknown channel"), single(KTV_network.getVideoList("nobody", "1")));
        assertEquals(Pair.create(false, (Object) "No channel matches"), single(KTV_network.getSearchList("nothing like this")));
        // An empty channel id and a null keyword both give false with an empty JsonObject.
        assertEquals(Pair.create(false, (Object) new JsonObject()), single(KTV_network.getVideoList("", "1")));
        assertEquals(Pair.create(false, (Object) new JsonObject()), single(KTV_network.getSearchList(null)));
        // The extra path makes every request miss the server's routes, which reads as "Network
        // Error", the same as no connection.
        Common.DATA_API_ORIGIN = server.origin() + "/missing";
        assertEquals(Pair.create(false, (Object) "Network Error"), single(KTV_network.getVideoList("UCkpopkids", "1")));

        // The socket closes when the block ends, so the origin names a port nothing listens on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Common.DATA_API_ORIGIN = "http://127.0.0.1:" + socket.getLocalPort();
        }
        assertEquals(Pair.create(false, (Object) "Network Error"), single(KTV_network.getSearchList("star")));
        // getVideoList fails against the closed port as well.
        assertFalse(single(KTV_network.getVideoList("UCkpopkids", "1")).first);
    }
}
