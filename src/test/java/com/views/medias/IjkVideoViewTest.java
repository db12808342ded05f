/*
 * Plays an HLS stream from in-memory files through IjkVideoView. Each listener appends to events,
 * so the order of callbacks can be asserted as one string. The player's clock is driven by
 * advancing the main looper. The first test checks the headers sent, the duration, position after
 * pause and seek, and completion. The second checks the error path and that clearing
 * listenerHolder.listener cuts off a player's callbacks.
 */
package com.views.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Harness;
import testing.Harness.Server;

@RunWith(RobolectricTestRunner.class)
public class IjkVideoViewTest {
    private final StringBuilder events = new StringBuilder();

    private IjkVideoView view(Map<String, String> headers) {
        IjkVideoView v = new IjkVideoView(RuntimeEnvironment.getApplication());
        v.headers = headers;
        v.setOnPreparedListener(mp -> events.append("prepared "));
        // Appending never returns null, so the info and error listeners always return true.
        v.setOnInfoListener((mp, what, extra) -> events.append("info").append(what).append(' ') != null);
        v.setOnErrorListener((mp, what, extra) -> events.append("error ") != null);
        v.setOnCompletionListener(mp -> events.append("completed"));
        return v;
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsAnHlsPlaylistToTheEnd() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        // The master playlist lists one variant. Its segments last 4.0 + 4.0 + 2.5 seconds, which
        // makes the 10500 ms duration checked below.
        files.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n".getBytes(StandardCharsets.UTF_8));
        files.put("/low/index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\na.ts\n#EXTINF:4.0,\nb.ts\n"
                + "#EXTINF:2.5,\nc.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        for (String ts : new String[]{"/low/a.ts", "/low/b.ts", "/low/c.ts"}) {
            files.put(ts, new byte[188]);
        }
        try (Server server = new Server(files)) {
            IjkVideoView v = view(Collections.singletonMap("X-Token", "t1"));
            v.setVideoPath(server.url("/master.m3u8"));
            // A seek and a start before preparation are kept: playback begins only once the player
            // is prepared, and it starts at 1000 ms.
            v.seekTo(1000);
            v.start();
            assertFalse(v.isPlaying());
            Harness.await(() -> v.isPlaying());

            // The custom header goes with the variant playlist, and below with the segments as
            // well.
            assertEquals("t1", server.header("/low/index.m3u8", "X-Token"));
            assertEquals(10500, v.getDuration());
            assertTrue(v.isPlaying());
            Harness.await(() -> events.toString().contains("info702"));
            assertEquals("t1", server.header("/low/a.ts", "X-Token"));
            assertEquals("prepared info701 info702", events.toString().trim());
            advance(2000);
            // 1000 ms from the seek plus 2000 ms of looper time gives 3000.
            assertEquals(3000, v.getCurrentPosition());

            v.pause();
            advance(2000);
            // While paused, advancing the looper does not move the position.
            assertEquals(3000, v.getCurrentPosition());
            assertFalse(v.isPlaying());

            events.setLength(0);
            v.seekTo(5000);
            Harness.await(() -> events.toString().contains("info702"));
            // A seek while paused reports the two info events again, without another prepared
            // event.
            assertEquals("info701 info702", events.toString().trim());
            v.start();
            advance(1000);
            // 5000 plus 1000 gives 6000; the further 5000 ms runs past 10500, which fires
            // completion.
            assertEquals(6000, v.getCurrentPosition());
            advance(5000);
            assertEquals("info701 info702 completed", events.toString().trim());
            assertFalse(v.isPlaying());
            assertEquals(IjkVideoView.STATE_PLAYBACK_COMPLETED, v.currentState);
        }
    }

    @Test
    public void reportsAnUnreachablePlaylistAndCutCallbacks() throws Exception {
        try (Server server = new Server(new HashMap<>())) {
            IjkVideoView v = view(null);
            // The empty server answers the playlist with no file, so the only event is error and
            // the view enters STATE_ERROR.
            v.setVideoPath(server.url("/missing.m3u8"));
            Harness.await(() -> events.length() > 0);
            assertEquals("error", events.toString().trim());
            assertEquals(IjkVideoView.STATE_ERROR, v.currentState);

            // once the holder is cleared, a player's callbacks no longer reach the view
            events.setLength(0);
            v.setVideoPath(server.url("/missing.m3u8"));
            // Cleared right after the new path is set. The wait and the idle give any late player
            // callback time to run, and none may reach events.
            v.listenerHolder.listener = null;
            Thread.sleep(300);
            Harness.idle();
            assertEquals("", events.toString());
        }
    }
}
