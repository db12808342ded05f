/*
 * Drives the detail page through key presses, touch events and direct listener calls, then checks
 * its views, its player and the database. Each test that calls open continues only once the detail
 * is loaded and the play button holds focus, so the DPAD counts that follow start from that
 * button. play presses a key and continues once the player is ready and actually playing. Episode
 * positions are zero-based in the movie but one-based in the stream path, so position 1 plays
 * /2/index.m3u8.
 */
package app.dalretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.PaidApp.idle;
import static testing.PaidApp.waitFor;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.vod.hd.R;
import com.data.db.cls.DBMgr;
import com.example.MkcpPlayer.network.NetworkModule;
import com.example.MkcpPlayer.network.ProxyConfig;
import com.datas.VODMovie;
import com.datas.VODMovieUrl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.HostUtil;
import com.views.medias.IjkVideoView;
import com.views.medias.RenderView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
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

import helper.ViewUtils;
import testing.Harness;
import testing.PaidApp;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/** The detail page and its player, driven by keys against the VOD, route and player stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VodDetailFragmentTest {
    /** 45 episodes of 2700 s. */
    private static final String SERIES = "25a81815cec45e04";
    /**
     * Each test gets a new app in start, and stop closes it.
     */
    private PaidApp app;
    /**
     * Set by open, or directly in the favourite test, and used by the helpers and assertions.
     */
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
        // The movie comes from PaidApp.movie, the same source the detail test later compares the
        // title, director, actors and overview against.
        f = VodDetailFragment.newInstance(app.activity, PaidApp.movie(uuid));
        app.activity.changeFragment(f);
        // Both conditions matter: the detail must be loaded before its fields are read, and later
        // key sequences count their DPAD steps from the focused play button.
        waitFor(() -> f.movieDetail != null && f.playButton.isFocused());
    }

    /** Presses a key and waits for the player to be playing again. */
    private void play(int key) throws Exception {
        app.key(key);
        // Waiting on both flags means the assertions that follow see a started video, not one
        // still preparing.
        waitFor(() -> f.isPlayerReady && f.videoView.isPlaying());
    }

    @Test
    public void playLoadsTheEpisodeFromTheRoutesHostFullScreen() throws Exception {
        open(SERIES);
        // PostTask(1) prepared the current route: makeUrl builds on the host it gave.
        String routeUrl = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/asn-routes.json")), "UTF-8"))
                .getJSONObject(ProxyConfig.INSTANCE.getCurrentAsnRouteType()).getString("asn_url");
        // Resetting the route URL's path to "/" gives the host with a trailing slash; the player
        // host is stored without it, hence the substring on the next line.
        String host = HttpUrl.get(routeUrl).newBuilder().encodedPath("/").build().toString();
        // The test waits until the player host matches the route's host before pressing play, so
        // the URL check below is made against that host.
        waitFor(() -> ProxyConfig.INSTANCE.getSAMPLE_HLS_HOST().equals(host.substring(0, host.length() - 1)));

        play(KeyEvent.KEYCODE_DPAD_CENTER);
        // For episode 1 the path is the host, then vod, the uuid, the one-based episode number and
        // index.m3u8.
        assertEquals(host + "vod/" + SERIES + "/1/index.m3u8", f.videoView.uri.toString());
        assertEquals(View.VISIBLE, f.playRoot.getVisibility());
        assertEquals(View.GONE, f.contentRoot.getVisibility());
        assertTrue(f.videoView.isFocused());
        // 2700 s formats as 45:00.
        assertEquals("45:00", f.totalTimeView.getText().toString());
        // Starting playback records the movie in the history.
        assertEquals(1, DBMgr.Ins().queryHistoryMovieNum());
        // the act headers went to the network layer's clients
        try (Harness.Server server = new Harness.Server(Collections.singletonMap("/h", new byte[0]))) {
            // A request through the direct client must carry the same token header that actManager
            // builds for this context.
            NetworkModule.INSTANCE.getDirectClient().newCall(new Request.Builder().url(server.url("/h")).build()).execute().close();
            assertEquals(f.actManager.getHeaders(f.getContext(), false).get("token"), server.header("/h", "token"));
        }
    }

    @Test
    public void aUrlArrivingWhilePausedPlaysOnResume() throws Exception {
        open(SERIES);
        // play, and the page is paused before the episode's URL arrives
        f.playButton.requestFocusFromTouch();
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        app.controller.pause();
        // The URL arrived while the page was paused, so it is held as pending instead of being
        // played.
        waitFor(() -> f.pendingUrlLoad);
        assertFalse(f.videoView.isPlaying());
        app.controller.resume();
        // Resuming loads the pending URL and starts playback.
        waitFor(() -> f.isPlayerReady && f.videoView.isPlaying());
    }

    @Test
    public void okPausesLeftRightSeekAndBackSavesTheProgress() throws Exception {
        open(SERIES);
        play(KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on a playing video pauses it and shows the status view; a second OK resumes it.
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(f.videoView.isPlaying());
        assertEquals(View.VISIBLE, f.opStatusView.getVisibility());
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(f.videoView.isPlaying());

        // the first RIGHT shows the control bar, each next one steps 30 s, applied 500 ms after the last
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, f.videoCtrlRoot.getVisibility());
        // Position before the steps, in ms.
        int at = f.playPosition;
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Net effect of RIGHT, RIGHT, LEFT after the first RIGHT: 30000 + 30000 − 30000 = +30000
        // ms. This is already in playPosition and the seek bar text before the player itself
        // seeks.
        assertEquals(at + 30000, f.playPosition);
        assertEquals(ViewUtils.formatTime((at + 30000) / 1000), f.seekBar.numText);
        waitFor(() -> f.videoView.isPlaying() && f.videoView.getCurrentPosition() >= at + 30000);
        // With no key pressed for 5 s the control bar hides again.
        idle(5000);
        assertEquals(View.GONE, f.videoCtrlRoot.getVisibility());

        app.key(KeyEvent.KEYCODE_BACK);
        // BACK from the player stores the progress for this episode's URL and returns to the
        // detail content with the play button focused.
        int saved = DBMgr.Ins().queryPlayedMovieUrl(f.movieUrl).getPlayProgress();
        assertTrue(saved >= at + 30000);
        assertEquals(View.GONE, f.playRoot.getVisibility());
        assertEquals(View.VISIBLE, f.contentRoot.getVisibility());
        assertTrue(f.playButton.isFocused());
        // Play again resumes where BACK left
        play(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(f.videoView.getCurrentPosition() >= saved);
    }

    @Test
    public void bufferingShowsLoadingAndSpeedAndA30sTimeoutSwitchesTheHost() throws Exception {
        open(SERIES);
        play(KeyEvent.KEYCODE_DPAD_CENTER);
        String host = HostUtil.Ins().getCurDataHost();
        // the player reports a stall
        f.infoListener.onInfo(f.videoView.mediaPlayer, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        idle(10);
        assertEquals(View.VISIBLE, f.loadRoot.getVisibility());
        // The speed text is a decimal number followed by KB/S or MB/S.
        waitFor(() -> f.loadSpeedView.getText().toString().matches("[0-9.]+(KB|MB)/S"));
        // Kept so the replacement player can be told apart from the stalled one.
        IMediaPlayer stalled = f.videoView.mediaPlayer;
        // No buffering end is ever sent, so the stall lasts the full 30 s.
        idle(30000);
        // A new player instance that is playing, with the loading view hidden.
        waitFor(() -> f.videoView.mediaPlayer != stalled && f.videoView.isPlaying() && !f.loadRoot.isShown());
        // The data host must differ from the one in use before the stall.
        assertFalse(host.equals(HostUtil.Ins().getCurDataHost()));
    }

    /** A horizontal drag over the video view, from x0 to x1. */
    private void drag(float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        // Points of the gesture: start, 40 px in, halfway and end. For example, drag(0, 640) moves
        // through 0, 40, 320 and 640.
        float[] xs = {x0, x0 + 40, x0 + (x1 - x0) / 2, x1};
        // All events share downTime t and y 300; the moves are 10 ms apart and the up comes at t +
        // 50.
        f.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
        for (int i = 1; i < xs.length; i++) {
            f.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 300, 0));
        }
        f.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, 300, 0));
    }

    @Test
    public void aDragSeeksAndTheEndPlaysTheNextEpisode() throws Exception {
        open(SERIES);
        play(KeyEvent.KEYCODE_DPAD_CENTER);
        // The qualifiers give a 1280 px wide screen, so 0 to 640 is half the width and seeks to at
        // least half of 2700000 ms, which is 1350000.
        drag(0, 640);
        assertEquals(View.VISIBLE, f.videoCtrlRoot.getVisibility());
        waitFor(() -> f.videoView.isPlaying() && f.videoView.getCurrentPosition() >= 2700000 / 2);
        // 1280 px is the full width, so this drag reaches the end of the 2700000 ms episode.
        drag(0, 1280);
        // a drag to the very end seeks one step short of it
        waitFor(() -> f.videoView.isPlaying() && f.videoView.getCurrentPosition() >= 2700000 - 30000);
        // The remaining 30 s run out, episode 1 ends and playback moves on.
        idle(30000);
        // Zero-based position 1 is episode 2, whose path ends /2/index.m3u8.
        waitFor(() -> f.movie.getPlayPos() == 1 && f.isPlayerReady && f.videoView.isPlaying());
        assertTrue(f.videoView.uri.toString().endsWith("/vod/" + SERIES + "/2/index.m3u8"));
        // The title format takes the series name and the one-based episode number.
        assertEquals(app.activity.getString(R.string.detail_seekbar_title_fmt, "少年山城", 2), f.titleView.getText().toString());
    }

    @Test
    public void aTapPausesWhenThePlayerGaveNoDuration() throws Exception {
        open(SERIES);
        play(KeyEvent.KEYCODE_DPAD_CENTER);
        f.durationMs = 0; // as the player reports for a stream of unknown length
        long t = SystemClock.uptimeMillis();
        // A tap with no movement, down and up at the same point, must pause the video while the
        // duration is zero.
        f.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        f.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 300, 0));
        assertFalse(f.videoView.isPlaying());
    }

    @Test
    public void theDetailShowsTheMovieAndItsButtonsSetFavAndAspect() throws Exception {
        open(SERIES);
        VODMovie m = PaidApp.movie(SERIES);
        // Each text line is the movie's field put through its format string.
        assertEquals(app.activity.getString(R.string.detail_title_fmt, m.getTitle(), m.getYear()), f.mainTitleView.getText().toString());
        assertEquals(app.activity.getString(R.string.detail_dy_fmt, m.getDirector()), f.directorView.getText().toString());
        assertEquals(app.activity.getString(R.string.detail_yy_fmt, m.getActor()), f.actorView.getText().toString());
        assertEquals(app.activity.getString(R.string.detail_overview_fmt, m.getContent()), f.overviewView.getText().toString());
        // The poster loads later, so the test waits for a drawable.
        waitFor(() -> f.smallImgView.getDrawable() != null);

        // From the focused play button, RIGHT moves to the favourite button; OK sets the favourite
        // and its label turns to unfav.
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(app.activity.getString(R.string.unfav), f.favButton.getText().toString());
        // Three more RIGHT steps from the favourite button reach the 4:3 button.
        for (int i = 0; i < 3; i++) app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(f.ratio43Button.isFocused());
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(RenderView.AR_4_3_FIT_PARENT, f.videoView.renderView.aspectRatio);
        // A newly built video view also starts at 4:3, so the choice outlives this view.
        assertEquals(RenderView.AR_4_3_FIT_PARENT, new IjkVideoView(app.activity).aspectRatio);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The button to the right of 4:3 sets 16:9, and new views then start with that.
        assertEquals(RenderView.AR_16_9_FIT_PARENT, new IjkVideoView(app.activity).aspectRatio);

        // leaving the page saves the favourite
        app.key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> DBMgr.Ins().queryFavMovieNum() == 1);
    }

    @Test
    public void theNoticeScrollsForItsDuration() throws Exception {
        open(SERIES);
        // The notice text and its duration in seconds come from the catalogue file.
        JsonObject notice = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/vod/catalogue.json")), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("notice");
        assertTrue(f.scrollRoot.isShown());
        assertEquals(notice.get("text").getAsString(), f.marqueeView.content);
        // After duration × 1000 ms the notice area is hidden.
        idle(notice.get("duration").getAsLong() * 1000);
        assertFalse(f.scrollRoot.isShown());
    }

    @Test
    public void episodesShowGroupsAndPagesAndTheLastOneEndsOnTheTip() throws Exception {
        open(SERIES);
        // Three RIGHT steps from play reach the episodes button, which swaps the overview for the
        // episode panel.
        for (int i = 0; i < 3; i++) app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(f.jujiButton.isFocused());
        assertTrue(f.episodeRoot.isShown());
        assertFalse(f.overviewRoot.isShown());
        // 45 episodes split into groups of 40, giving 1-40 and 41-45; the first group's 40
        // episodes are listed.
        assertEquals(Arrays.asList("1-40", "41-45"), f.groupAdapter.labels);
        assertEquals(40, f.episodeAdapter.getItemCount());

        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN enters the group row; RIGHT then selects 41-45 and the episode list shrinks to its
        // 5 entries.
        assertTrue(f.upRecycler.hasFocus());
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5, f.episodeAdapter.getItemCount());
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(f.downRecycler.hasFocus());
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(f.upRecycler.hasFocus());
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(f.jujiButton.isFocused());
        // Two DOWN steps reach the episode list of group 41-45, and four RIGHT steps go from
        // episode 41 to 45.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 4; i++) app.key(KeyEvent.KEYCODE_DPAD_RIGHT);

        play(KeyEvent.KEYCODE_DPAD_CENTER);
        // Zero-based position 44 is episode 45, the last one.
        assertEquals(44, f.movie.getPlayPos());
        assertTrue(f.videoView.uri.toString().endsWith("/vod/" + SERIES + "/45/index.m3u8"));
        assertTrue(f.playRoot.isShown());
        drag(0, 1280);
        waitFor(() -> f.videoView.isPlaying() && f.videoView.getCurrentPosition() >= 2700000 - 30000);
        idle(30000);
        // The last episode has no next one, so the tips view shows when it ends.
        waitFor(() -> f.playTipsView.isShown());
    }

    @Test
    public void aFavouriteShowsAsOneIsKeptWhenLeftEarlyAndDroppedWhenUnset() throws Exception {
        // The favourite is stored before the page opens, and the page is built from the stored
        // favourite entry.
        DBMgr.Ins().insertFavMovie(PaidApp.movie(SERIES));
        // left before its detail loaded: the favourite stays
        f = VodDetailFragment.newInstance(app.activity, DBMgr.Ins().queryFavVodMovies(0).get(0));
        app.activity.changeFragment(f);
        // Pending transactions run at once, so BACK reaches the new page while its detail has not
        // loaded.
        app.activity.getSupportFragmentManager().executePendingTransactions();
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(f.movieDetail);
        // Gives any work started by leaving the page time to run before the count is read.
        Thread.sleep(300);
        idle(100);
        assertEquals(1, DBMgr.Ins().queryFavMovieNum());

        open(SERIES);
        // A stored favourite opens with the unfav label.
        assertEquals(app.activity.getString(R.string.unfav), f.favButton.getText().toString());
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // OK on the favourite button unsets it, and leaving with BACK removes the record.
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> DBMgr.Ins().queryFavMovieNum() == 0);
    }

    @Test
    public void aProgressShortOfTheEndResumesAndOneAtTheEndRestarts() throws Exception {
        open(SERIES);
        // The stored URL record for the current episode gets a total of 2700000 ms and a progress
        // of 2640000 ms, 60 s short of the end.
        VODMovieUrl url = DBMgr.Ins().queryVodMovieUrl(f.movie);
        url.setPlayTotalProgress(2700000);
        url.setPlayProgress(2700000 - 60000);
        DBMgr.Ins().insertPlayedMovieUrl(url);
        // Play resumes from the saved 2640000 ms.
        play(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(f.videoView.getCurrentPosition() >= 2700000 - 60000);
        app.key(KeyEvent.KEYCODE_BACK);

        // A progress equal to the total counts as finished, so play starts again below 60 s.
        url.setPlayProgress(2700000);
        DBMgr.Ins().insertPlayedMovieUrl(url);
        play(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(f.videoView.getCurrentPosition() < 60000);
    }
}
