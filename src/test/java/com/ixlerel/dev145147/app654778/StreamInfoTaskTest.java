/*
 * Runs StreamInfoTask against a StandInServer of its own on a free port, switching what the
 * server's /stream path reports from one check to the next. fetch() starts one task, blocks on its
 * result, then idles the main looper so the listener's callbacks run. Every fetch must yield
 * exactly one onStreamInfo call, null on failure. Failures are also reported through onStatus with
 * the URI and a code.
 */
package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The live-stream status fetch against the stand-in stream server. */
@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {
    private static StandInServer server;

    /**
     * Both lists are shared by every fetch in a test; statuses keeps each failure in the order it
     * happened.
     */
    private final List<String> statuses = new ArrayList<>();
    private final List<StreamInfo> infos = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back through getPort(); the asset path
        // is relative, so the test runs from the project root.
        server = new StandInServer(0, new File("src/main/assets"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private StreamInfo fetch(String uri) throws Exception {
        StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.PlaybackListener() {
            @Override
            public void onStreamInfo(StreamInfo info) {
                infos.add(info);
            }

            @Override
            public void onStatus(String streamUri, int code) {
                statuses.add(streamUri + " " + code);
            }
        });
        task.execute(uri);
        // get waits up to 20 seconds for the background work, but the listener is called only once
        // the main looper idles.
        task.get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // Exactly one info per fetch, which is removed so the next fetch starts from an empty
        // list.
        assertEquals(1, infos.size());
        return infos.remove(0);
    }

    private String stream() {
        return "http://127.0.0.1:" + server.getPort() + "/stream";
    }

    @Test
    public void readsTheStatusLineOfAnOnlineStream() throws Exception {
        // With ONLINE, the server's reply gives these listener counts, bitrate and song title, and
        // no failure reaches onStatus.
        server.setStreamStatus(StandInServer.ONLINE);
        StreamInfo info = fetch(stream());
        assertEquals(3, info.currentListeners);
        assertEquals(1, info.status);
        assertEquals(10, info.peakListeners);
        assertEquals(100, info.maxListeners);
        assertEquals(2, info.uniqueListeners);
        assertEquals(128, info.bitrate);
        assertEquals("Test Artist - Test, Song", info.getSongTitle());
        assertEquals(0, statuses.size());
    }

    @Test
    public void reportsEachFailureWithTheStreamUriAndItsCode() throws Exception {
        // A null status gives code -1, NO_STATUS_LINE gives -3 and a refused connection gives -2,
        // in the order that the final check lists them.
        server.setStreamStatus(null);
        assertNull(fetch(stream()));
        server.setStreamStatus(StandInServer.NO_STATUS_LINE);
        assertNull(fetch(stream()));
        int closedPort;
        // A socket bound to port 0 and closed at once leaves a port with nothing listening on it,
        // so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/stream";
        assertNull(fetch(refused));
        assertEquals(List.of(stream() + " -1", stream() + " -3", refused + " -2"), statuses);
    }
}
