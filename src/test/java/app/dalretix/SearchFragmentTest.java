/*
 * Drives SearchFragment inside the full MainActivity with remote keys against VodServer, started
 * once for the class, and checks results against catalogue.json read at the same time. Each test
 * gets a fresh process; start() then writes any app settings and the paid login, builds the
 * activity, and waits for the home grid with the start view gone. press() turns key names into
 * codes and sends each to window(), which is the T9 popup while it shows, settling after every
 * key. key(), result() and focused() let assertions check focus by view identity.
 */
package app.dalretix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testing.Harness.waitFor;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vod.hd.R;
import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.garnonix.db.GarnoNix;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvetor.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import app.vod.loader.VodDataManager;
import stubs.vod.VodServer;
import testing.Harness;

/**
 * The search screen driven with remote keys against the VOD stand-in, whose catalogue has 96
 * movies (pages of 80): 12 with initials C..., 6 of them CH...
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchFragmentTest {
    /**
     * Shared by all tests: started in startServer() and marked paid for the login in each start().
     */
    private static VodServer vod;
    /**
     * Catalogue movies as JSON objects, filled once; titles() and the hot-list check read them.
     */
    private static final List<JsonObject> movies = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainFragment home;
    private SearchFragment search;

    @BeforeClass
    public static void startServer() throws Exception {
        vod = VodServer.start();
        JsonObject cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/vod/catalogue.json")), "UTF-8")).getAsJsonObject();
        for (JsonElement m : cat.getAsJsonArray("movies")) movies.add(m.getAsJsonObject());
    }

    @Before
    public void freshProcess() {
        Harness.freshProcess();
    }

    @After
    public void stop() {
        controller.pause().stop();
        // shutdownNow interrupts running tasks and drops queued ones before the databases are
        // released.
        VodDataManager.getInstance().executor.shutdownNow();
        DBMgr.Ins().release();
        GarnoNix.Ins().release();
    }

    /** Starts the app on a paid account with the given app settings (name, value, ...) and waits for the home screen. */
    private void start(Object... settings) throws Exception {
        SharedPreferences.Editor app = RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit();
        // Settings come as name and value pairs: an Integer value goes in with putInt, and any
        // other is cast to String. An odd count throws ArrayIndexOutOfBoundsException at the last
        // name.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Integer) app.putInt((String) settings[i], (Integer) settings[i + 1]);
            else app.putString((String) settings[i], (String) settings[i + 1]);
        }
        // commit writes synchronously, so the activity built below reads these settings.
        app.commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0).edit()
                .putString("usr_id", "80010").putString("usr_ps", "80010234").commit();
        vod.setPaid("80010");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        home = MainActivity.getMainKindFragment(activity);
        // Besides the first grid page, the start view must be GONE before a test continues.
        waitFor(() -> home.movieAdapter.itemCount > 0 && MainActivity.getStartV(activity).getVisibility() == View.GONE);
    }

    private void waitForSearch() throws Exception {
        waitFor(() -> shown() instanceof SearchFragment);
        search = (SearchFragment) shown();
        // Waits for the first results to arrive, then settles so remaining loading and focus
        // messages are handled.
        waitFor(() -> search.movieAdapter != null && search.movieAdapter.itemCount > 0);
        settle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Runs the main looper until the service tasks are done and no message is due. */
    private void settle() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) VodDataManager.getInstance().executor;
        // Five quiet polls in a row end the wait; passing 300 polls, about 30 s of looper time,
        // fails the test.
        for (int quiet = 0, n = 0; quiet < 5; n++) {
            if (n > 300) fail("never settled");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** The window keys go to: the T9 popup while it shows, else the activity's. */
    private View window() {
        // search and t9Popup are each checked for null before the popup's showing state is read.
        boolean popup = search != null && search.t9Popup != null && search.t9Popup.popup.isShowing();
        return popup ? search.t9Popup.popup.getContentView().getRootView() : activity.getWindow().getDecorView();
    }

    /** Presses remote keys (KeyEvent names without KEYCODE_) in the window that has them, and lets the app settle. */
    private void press(String... keys) throws InterruptedException {
        for (String key : keys) {
            // keyCodeFromString resolves a name such as DPAD_DOWN through its KEYCODE_ form.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
            Harness.key(window(), code);
            settle();
        }
    }

    /** From the first tab down to the keys, along the first row and on into the results. */
    private void toResults() throws InterruptedException {
        // Two DOWNs reach key 0, five RIGHTs reach key 5 at the row's end, and the sixth RIGHT
        // enters the results at item 0.
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertSame(result(0), focused());
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private View focused() {
        return window().findFocus();
    }

    private View key(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // these helpers throw NullPointerException for items off screen.
        return search.keyList.findViewHolderForAdapterPosition(position).itemView;
    }

    private View result(int position) {
        return search.contentList.findViewHolderForAdapterPosition(position).itemView;
    }

    private Set<String> shownTitles() {
        Set<String> titles = new HashSet<>();
        // Titles are compared as sets, so order and duplicates do not count.
        for (Object m : search.movieAdapter.movies) titles.add(((VODMovie) m).getTitle());
        return titles;
    }

    private Set<String> titles(String initials) {
        Set<String> titles = new HashSet<>();
        for (JsonObject m : movies) {
            // Expected results are the movies whose letter field starts with the typed initials.
            if (m.get("letter").getAsString().startsWith(initials)) titles.add(m.get("title").getAsString());
        }
        return titles;
    }

    private static String appLanguage() {
        return RuntimeEnvironment.getApplication().getString(R.string.app_language);
    }

    private String[] array(int id) {
        return activity.getResources().getStringArray(id);
    }

    @Test
    public void theHomeSearchButtonShowsTheHotListWithTheLocalesZhuyinKeys() throws Exception {
        // The app_language string names the preference the language is stored under; zh-TW sets
        // the locale.
        start(appLanguage(), "zh-TW");
        home.searchView.performClick();
        waitForSearch();

        // The header counts all 96 hot-list movies, and the page label reads 1/96, though only 80
        // are loaded.
        assertEquals("热门搜索(96)", search.inputText.getText().toString());
        assertEquals("1/96", search.pageText.getText().toString());
        assertEquals(80, search.movieAdapter.itemCount);
        Set<String> hot = new HashSet<>();
        for (JsonObject m : movies) if (m.get("hot").getAsBoolean()) hot.add(m.get("title").getAsString());
        Set<String> first = new HashSet<>();
        // The first hot.size() entries must be exactly the hot movies, so hot ones lead the list.
        for (int i = 0; i < hot.size(); i++) first.add(((VODMovie) search.movieAdapter.movies.get(i)).getTitle());
        assertEquals(hot, first);
        // No saved choice: the locale's country (TW) picks zhuyin, on the full keyboard.
        assertArrayEquals(array(R.array.zhuyin_key_full), search.keyAdapter.keys);
        assertEquals(6, search.keyLayoutManager.getSpanCount());
        assertSame(search.zhuyinTab, focused());
    }

    @Test
    public void theMainMenuOpensItWithTheSavedKeyboard() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Input type 0 with key type 1 selects pinyin on the T9 layout, as the assertions below
        // confirm.
        start(appLanguage(), "zh-TW", res.getString(R.string.type_input_key), 0, res.getString(R.string.type_key_key), 1);
        press("MENU");
        assertTrue(home.popup.popup.isShowing());
        home.popup.popup.getContentView().findViewById(R.id.main_menu_search).performClick();
        waitForSearch();

        assertArrayEquals(array(R.array.pinyin_key_t9), search.keyAdapter.keys);
        // T9 keys sit in 3 columns; the full keyboard uses 6.
        assertEquals(3, search.keyLayoutManager.getSpanCount());
        assertSame(search.pinyinTab, focused());
    }

    @Test
    public void theTabsSwitchTheKeyboardsAndSaveTheChoice() throws Exception {
        start();
        home.searchView.performClick();
        waitForSearch();
        SharedPreferences app = activity.getSharedPreferences("app", 0);
        // A one-element step only moves focus. A four-element step presses CENTER on the focused
        // tab, then checks the named key array, the item count and both saved ints: input 0 pinyin
        // or 1 zhuyin, key 0 full or 1 T9.
        String[][] steps = {
                // key pressed, then the keys shown, the saved input type and key type
                {"DPAD_RIGHT"}, {"DPAD_CENTER", "zhuyin_key_full", "1", "0"},
                {"DPAD_DOWN"}, {"DPAD_CENTER", "zhuyin_key_t9", "1", "1"},
                {"DPAD_UP"}, {"DPAD_CENTER", "pinyin_key_t9", "0", "1"},
                {"DPAD_DOWN"}, {"DPAD_LEFT"}, {"DPAD_CENTER", "pinyin_key_full", "0", "0"}};
        for (String[] step : steps) {
            press(step[0]);
            if (step.length == 1) continue;
            // getIdentifier finds the array resource by its name in the step.
            String[] keys = array(activity.getResources().getIdentifier(step[1], "array", activity.getPackageName()));
            assertArrayEquals(step[1], keys, search.keyAdapter.keys);
            assertEquals(keys.length, search.keyList.getAdapter().getItemCount());
            // The default of -1 makes a missing preference fail the check.
            assertEquals(Integer.parseInt(step[2]), app.getInt(activity.getString(R.string.type_input_key), -1));
            assertEquals(Integer.parseInt(step[3]), app.getInt(activity.getString(R.string.type_key_key), -1));
        }
    }

    @Test
    public void theKeysEditTheInputAndEachChangeSearchesTheInitials() throws Exception {
        start();
        home.searchView.performClick();
        waitForSearch();
        // Two DOWNs leave the tabs and land on key 0.
        press("DPAD_DOWN", "DPAD_DOWN");
        assertSame(key(0), focused());

        // Two RIGHTs reach key 2, and CENTER types C.
        press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("C", search.inputEdit.getText().toString());
        assertEquals("(C)共12部", search.inputText.getText().toString());
        // One colour span covers the typed letter, from offset 1 to 2, just after the opening
        // bracket.
        ForegroundColorSpan[] spans = ((Spanned) search.inputText.getText()).getSpans(0, 9, ForegroundColorSpan.class);
        assertEquals(0xff1478fb, spans[0].getForegroundColor());
        assertEquals(1, ((Spanned) search.inputText.getText()).getSpanStart(spans[0]));
        assertEquals(2, ((Spanned) search.inputText.getText()).getSpanEnd(spans[0]));
        assertEquals(titles("C"), shownTitles());

        // DOWN then LEFT reaches H, and the results narrow to initials starting with CH.
        press("DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");
        assertEquals("CH", search.inputEdit.getText().toString());
        assertEquals("(CH)共6部", search.inputText.getText().toString());
        assertEquals(titles("CH"), shownTitles());

        // del and empty sit at the foot of the keys
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER");
        assertEquals("C", search.inputEdit.getText().toString());
        assertEquals(titles("C"), shownTitles());
        // RIGHT moves from del to empty, which clears the input and brings back the hot list and
        // its first 80.
        press("DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("", search.inputEdit.getText().toString());
        assertEquals("热门搜索(96)", search.inputText.getText().toString());
        assertEquals(80, search.movieAdapter.itemCount);
    }

    @Test
    public void delOnAnEmptyInputKeepsTheResultsAndTheNextPageAddsToThem() throws Exception {
        start();
        home.searchView.performClick();
        waitForSearch();
        // down to the keys and on to del at the foot
        for (int i = 0; i < 8; i++) press("DPAD_DOWN");
        // The eight DOWNs end on key 36, which is del.
        assertSame(key(36), focused());
        // del on the empty input, then past empty into the results, whose next page DOWN asks for
        press("DPAD_CENTER", "DPAD_RIGHT", "DPAD_RIGHT");
        assertSame(result(0), focused());
        // After 14 DOWNs the second page has been added: 80 + 16 = 96.
        for (int i = 0; i < 14; i++) press("DPAD_DOWN");
        assertEquals(96, search.movieAdapter.itemCount);
    }

    @Test
    public void aT9KeyOpensThePopupWhoseFiveDirectionsPickALetter() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Input type 1 with key type 1 selects zhuyin on T9.
        start(res.getString(R.string.type_input_key), 1, res.getString(R.string.type_key_key), 1);
        home.searchView.performClick();
        waitForSearch();
        // zhuyin tab, T9 tab, then down to the fourth row's first key
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        // Three DOWNs from key 0 in rows of three give 3 * 3 = 9, the fourth row's first key.
        View key = key(9);
        assertEquals("ㄢㄣㄤㄥㄦ", search.keyAdapter.keys[9]);
        assertSame(key, focused());

        // Direction i picks the key's i-th symbol: CENTER the first, then LEFT, UP, RIGHT and
        // DOWN. Each pick closes the popup, appends the symbol to the input and an initial to
        // inputBuffer, and returns focus to the key.
        String[] directions = {"DPAD_CENTER", "DPAD_LEFT", "DPAD_UP", "DPAD_RIGHT", "DPAD_DOWN"};
        String[] initials = {"a", "e", "a", "e", "e"};
        for (int i = 0; i < 5; i++) {
            press("DPAD_CENTER");
            assertTrue(search.t9Popup.popup.isShowing());
            assertEquals("ㄢㄣㄤㄥㄦ".substring(i, i + 1), search.t9Popup.digitViews[i].getText().toString());
            press(directions[i]);
            assertFalse(search.t9Popup.popup.isShowing());
            assertEquals("ㄢㄣㄤㄥㄦ".substring(0, i + 1), search.inputEdit.getText().toString());
            assertTrue(search.inputBuffer.toString().endsWith(initials[i]));
            assertTrue(search.inputText.getText().toString().startsWith("(ㄢㄣㄤㄥㄦ".substring(0, i + 2) + ")"));
            assertSame(key, focused());
        }
        // an empty slot picks nothing and leaves the popup open
        press("DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN");
        // Three UPs from key 9 reach key 0, and two RIGHTs reach key 2, which has three symbols,
        // so DOWN, the fifth slot, has nothing.
        assertEquals("ㄍㄎㄏ", search.keyAdapter.keys[2]);
        assertTrue(search.t9Popup.popup.isShowing());
        assertEquals("ㄢㄣㄤㄥㄦ", search.inputEdit.getText().toString());
    }

    @Test
    public void theArrowsMoveBetweenTabsKeysAndResults() throws Exception {
        start();
        home.searchView.performClick();
        waitForSearch();
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        // Five RIGHTs from key 0 reach key 5, the last of six columns.
        assertSame(key(5), focused());
        // the row's end leads into the results, the first column back to the keys, the first row up to the tabs
        press("DPAD_RIGHT");
        assertSame(result(0), focused());
        // RIGHT then LEFT inside the grid returns to result 0; LEFT from that first column goes to
        // key 0, not back to key 5.
        press("DPAD_RIGHT", "DPAD_LEFT");
        assertSame(result(0), focused());
        press("DPAD_LEFT");
        assertSame(key(0), focused());
        press("DPAD_UP");
        assertSame(search.fullKeyTab, focused());
    }

    @Test
    public void theResultsPageAndTellTheFirstAndLastPage() throws Exception {
        start();
        home.searchView.performClick();
        waitForSearch();
        toResults();

        // UP on the first row gives the first-page tip.
        press("DPAD_UP");
        assertEquals(activity.getString(R.string.first_page_tips), toast());
        // four columns: DOWN within 30 of the end asks the service for the next page
        for (int i = 0; i < 13; i++) press("DPAD_DOWN");
        assertEquals(80, search.movieAdapter.itemCount);
        press("DPAD_DOWN");
        assertEquals(96, search.movieAdapter.itemCount);
        Set<String> all = new HashSet<>();
        for (JsonObject m : movies) all.add(m.get("title").getAsString());
        assertEquals(all, shownTitles());
        for (int i = 0; i < 26; i++) press("DPAD_DOWN");
        press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        // The last row of four starts at 92, so the three RIGHTs end on result 95, and the label
        // reads 96/96.
        assertSame(result(95), focused());
        assertEquals("96/96", search.pageText.getText().toString());
        press("DPAD_DOWN");
        assertEquals(activity.getString(R.string.last_page_tips), toast());
    }

    @Test
    public void aResultOpensItsDetailPage() throws Exception {
        start();
        home.searchView.performClick();
        waitForSearch();
        toResults();
        // RIGHT moves to result 1, so the opened detail must carry that movie, read from the
        // fragment's arguments under the load_datas key.
        press("DPAD_RIGHT", "DPAD_CENTER");
        waitFor(() -> shown() instanceof VodDetailFragment);
        VODMovie movie = shown().getArguments().getParcelable(activity.getString(R.string.load_datas));
        assertEquals(((VODMovie) search.movieAdapter.movies.get(1)).getTitle(), movie.getTitle());
    }
}
