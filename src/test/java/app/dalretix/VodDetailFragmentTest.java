package app.dalretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.PaidApp.idle;
import static testing.PaidApp.waitFor;

import android.view.KeyEvent;
import android.view.View;

import com.data.db.cls.DBMgr;
import com.example.MkcpPlayer.network.NetworkModule;
import com.example.MkcpPlayer.network.ProxyConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.Harness;
import testing.PaidApp;

/** The detail page and its player, driven by keys against the VOD, route and player stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VodDetailFragmentTest {
    /** 45 episodes of 2700 s. */
    private static final String SERIES = "25a81815cec45e04";
    private PaidApp app;
    private VodDetailFragment f;

    @Before
    public void start() throws Exception {
        app = new PaidApp("80011");
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    private void open(String uuid) throws Exception {
        f = VodDetailFragment.newInstance(app.activity, PaidApp.movie(uuid));
        app.activity.changeFragment(f);
        waitFor(() -> f.movieDetail != null && f.playButton.isFocused());
    }

    /** Presses a key and waits for the player to be playing again. */
    private void play(int key) throws Exception {
        app.key(key);
        waitFor(() -> f.isPlayerReady && f.videoView.isPlaying());
    }

    @Test
    public void playLoadsTheEpisodeFromTheRoutesHostFullScreen() throws Exception {
        open(SERIES);
        // PostTask(1) prepared the current route: makeUrl builds on the host it gave.
        String routeUrl = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/asn-routes.json")), "UTF-8"))
                .getJSONObject(ProxyConfig.INSTANCE.getCurrentAsnRouteType()).getString("asn_url");
        String host = HttpUrl.get(routeUrl).newBuilder().encodedPath("/").build().toString();
        waitFor(() -> ProxyConfig.INSTANCE.getSAMPLE_HLS_HOST().equals(host.substring(0, host.length() - 1)));

        play(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(host + "vod/" + SERIES + "/1/index.m3u8", f.videoView.uri.toString());
        assertEquals(View.VISIBLE, f.playRoot.getVisibility());
        assertEquals(View.GONE, f.contentRoot.getVisibility());
        assertTrue(f.videoView.isFocused());
        assertEquals("45:00", f.totalTimeView.getText().toString());
        assertEquals(1, DBMgr.Ins().queryHistoryMovieNum());
        // the act headers went to the network layer's clients
        try (Harness.Server server = new Harness.Server(Collections.singletonMap("/h", new byte[0]))) {
            NetworkModule.INSTANCE.getDirectClient().newCall(new Request.Builder().url(server.url("/h")).build()).execute().close();
            assertEquals(f.actManager.getHeaders(f.getContext(), false).get("token"), server.header("/h", "token"));
        }
    }
}
