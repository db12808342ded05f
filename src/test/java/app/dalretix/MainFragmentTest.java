/*
 * Runs the whole MainActivity under Robolectric against VodServer with a paid account, and reads
 * catalogue.json so expected counts come from the data rather than constants. Each test starts
 * from Harness.freshProcess with saved login preferences and waits for the first kind's grid to
 * fill. It then sends keys through press(), which refocuses the current view, sends the key and
 * settles. settle() and await() advance the main looper in 100 ms steps and poll the
 * VodDataManager executor, because loading runs on that pool and posts back to the main thread.
 * stop() pauses and stops the activity and releases the DBMgr and GarnoNix singletons.
 */
package app.dalretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.garnonix.db.GarnoNix;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalvetor.MainActivity;

import org.junit.After;
import org.junit.Before;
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
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.dialog.FilterWindow;
import app.vod.ui.MovieGridAdapter;
import app.vod.loader.VodDataManager;
import testing.Harness;
import stubs.vod.VodServer;

/** The home screen driven by keys, as a user would, against the VOD stand-in with a paid account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainFragment home;
    /**
     * The catalogue read in start(); count() and inTag() derive expected totals from its movies
     * array.
     */
    private JsonObject cat;

    @Before
    public void start() throws Exception {
        Harness.freshProcess();
        cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/vod/catalogue.json")), "UTF-8")).getAsJsonObject();
        // Login id and password go into the conf preferences, and the same id is marked paid on
        // the server before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0).edit()
                .putString("usr_id", "80002").putString("usr_ps", "80002345").commit();
        VodServer.start().setPaid("80002");
        // setup() takes the activity through create, start and resume before the fragment is read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        home = MainActivity.getMainKindFragment(activity);
        // Tests begin only once the first kind's first page is in the grid.
        await(() -> home.movieAdapter.itemCount > 0);
    }

    @After
    public void stop() {
        controller.pause().stop();
        DBMgr.Ins().release();
        GarnoNix.Ins().release();
    }

    /** Runs the main looper until the app's tasks are done and its messages handled. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) VodDataManager.getInstance().executor;
        // Finishes after at least 10 polls, 5 of them in a row with no active executor task and an
        // idle looper, or after 20 s of real time. A task starting between polls resets the quiet
        // count to 0.
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0, n = 0; (quiet < 5 || n < 10) && System.currentTimeMillis() < end; n++) {
            // idleFor advances the paused looper's clock by 100 ms and runs the messages due; the
            // real sleep gives worker threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Runs the main looper until done holds (or 30 s have passed), then until the app is quiet. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Returns after 30 s even when done is still false, without failing; any check on the
        // result is left to the caller.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Settling afterwards lets work started by the state that satisfied done finish too.
        settle();
    }

    /** A remote key to the window holding root: the focused view gets it; an arrow no view takes moves the focus. */
    private static void press(View root, int code) throws InterruptedException {
        // The focused view, or root when nothing has focus, is refocused with
        // requestFocusFromTouch, which takes the window out of touch mode before the key arrives.
        View focused = root.findFocus();
        (focused != null ? focused : root).requestFocusFromTouch();
        Harness.key(root, code);
        settle();
    }

    private void press(int code) throws InterruptedException {
        press(activity.getWindow().getDecorView(), code);
    }

    private static int focusedRow(RecyclerView rv) {
        // Gives the adapter position of the item holding the focus, or -1 when focus is outside
        // rv.
        View f = rv.findFocus();
        return f == null ? -1 : rv.getChildAdapterPosition(rv.findContainingItemView(f));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private int count(Predicate<JsonObject> movie) {
        int n = 0;
        // Linear scan over every catalogue movie, counting those that pass the predicate.
        for (JsonElement m : cat.getAsJsonArray("movies")) if (movie.test(m.getAsJsonObject())) n++;
        return n;
    }

    private static boolean inTag(JsonObject movie, int tag) {
        // A movie counts for a tag when its tags array holds that tag as a JSON number.
        return movie.getAsJsonArray("tags").contains(new JsonPrimitive(tag));
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown, so an equality check against a tip fails rather than
        // throwing.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    @Test
    public void theKindsFillFromTheServiceAndTheFirstKindShowsItsMoviesWithPosters() throws Exception {
        List<String> names = new ArrayList<>();
        for (VODKind k : home.kindLeftAdapter.kinds) names.add(k.getName());
        // The service's tags by sort, then a hot kind for each tag that has one.
        assertEquals(List.of("电影", "电视剧", "综艺", "动漫", "少儿", "动画", "热播", "热播"), names);
        // Startup leaves focus on the first left kind.
        assertEquals(0, focusedRow(home.kindLeftList));
        int total = count(m -> inTag(m, 1));
        // The first page holds at most 80, so for a tag-1 total T the grid has min(80, T).
        assertEquals(Math.min(80, total), home.movieAdapter.itemCount);
        assertEquals("电影|", home.kindText.getText().toString());
        // The page label is the 1-based selected position over the kind's total; it reads 2/T once
        // item 1 is selected.
        assertEquals("1/" + total, home.pageText.getText().toString());
        MovieGridAdapter.MovieViewHolder card = (MovieGridAdapter.MovieViewHolder) home.contentList.findViewHolderForAdapterPosition(0);
        // Posters load after the grid fills, so the test waits until the first card's drawable is
        // a BitmapDrawable.
        await(() -> card.poster.getDrawable() instanceof BitmapDrawable);
        assertTrue(card.poster.getDrawable() instanceof BitmapDrawable);
    }

    private static void pick(PopupWindow popup, int id) throws InterruptedException {
        View button = popup.getContentView().findViewById(id);
        // Focusing the button and pressing CENTER in the popup's own window selects it the way a
        // remote would.
        button.requestFocusFromTouch();
        press(popup.getContentView().getRootView(), KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** A finger moving from fromY to toY on the grid, as its touch listener gets it. */
    private void fling(float fromY, float toY) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Events go straight to the grid's gesture listener: DOWN, MOVE and UP 10 ms apart at x =
        // 300, with y moving from fromY through the midpoint to toY.
        View.OnTouchListener touch = home.gestureHandler.listener;
        touch.onTouch(home.contentList, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, fromY, 0));
        touch.onTouch(home.contentList, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, (fromY + toY) / 2, 0));
        touch.onTouch(home.contentList, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, toY, 0));
        settle();
    }

    @Test
    public void aKindWithNoMoviesListsItsSubKindsOnTheRightAndShowsTheFirstOnesMovies() throws Exception {
        // Four DOWNs move the left list from row 0 to row 4.
        for (int i = 0; i < 4; i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(4, focusedRow(home.kindLeftList));
        assertEquals("少儿", home.kindLeftAdapter.kinds.get(4).getName());
        // 少儿 (kid 105) has no movies; 动画 (pid 105) is its sub-kind.
        assertEquals(1, home.kindRightAdapter.itemCount);
        assertEquals("动画", home.kindRightAdapter.getKind(0).getName());
        // The grid shows the movies tagged 105, the sub-kind's id.
        assertEquals(count(m -> inTag(m, 105)), home.movieAdapter.itemCount);
        assertEquals("动画|", home.kindText.getText().toString());
    }

    @Test
    public void dpadMovesBetweenThePanesAndAMovieClickOpensItsDetailPage() throws Exception {
        // The first RIGHT enters the grid at item 0, and the second moves to item 1.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, focusedRow(home.contentList));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, focusedRow(home.contentList));
        assertEquals("2/" + count(m -> inTag(m, 1)), home.pageText.getText().toString());
        // LEFT moves back to item 0, and LEFT from the first column returns to the left list at
        // row 0.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, focusedRow(home.contentList));
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, focusedRow(home.kindLeftList));
        // RIGHT enters the grid at item 0 again, and CENTER opens that movie's detail.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown() instanceof VodDetailFragment);
    }

    @Test
    public void dpadDownNearTheEndLoadsTheNextPageAndTheLastItemShowsTheLastPageTip() throws Exception {
        int total = count(m -> inTag(m, 1));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // With rows of four, total - total % 4 is the first index of the last row when the total
        // is not a multiple of four. DOWN is pressed until focus reaches it, at most 30 times, and
        // the next page loads on the way.
        for (int i = 0; i < 30 && focusedRow(home.contentList) < total - total % 4; i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Both the adapter and the fragment's movies list now hold every movie of the kind.
        assertEquals(total, home.movieAdapter.itemCount);
        assertEquals(total, home.movies.size());
        // RIGHT presses along the last row must end on the last movie, at total - 1.
        for (int i = 0; i < 3; i++) press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(total - 1, focusedRow(home.contentList));
        // DOWN on the last movie gives the last-page tip.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("已经是最后一页了", lastToast());
    }

    @Test
    public void flingsPageForwardAndShowTheFirstAndLastPageTips() throws Exception {
        int total = count(m -> inTag(m, 1));
        // A finger moving down the screen, 200 to 600, asks for the previous page; on page one it
        // only gives the first-page tip, and the 80 items stay.
        fling(200, 600);
        assertEquals("已经是第一页了", lastToast());
        assertEquals(80, home.movieAdapter.itemCount);
        // Moving up, 600 to 200, pages forward and loads the rest of the kind; the second forward
        // fling finds nothing more and gives the last-page tip.
        fling(600, 200);
        assertEquals(total, home.movieAdapter.itemCount);
        fling(600, 200);
        assertEquals("已经是最后一页了", lastToast());
        assertEquals(total, home.movieAdapter.itemCount);
    }

    @Test
    public void scrollingTheGridNearItsEndLoadsTheNextPage() throws Exception {
        // Scrolling alone, with no key, must trigger the load; position 55 is 24 before the last
        // loaded index, 79.
        home.contentList.smoothScrollToPosition(55);
        settle();
        assertEquals(count(m -> inTag(m, 1)), home.movieAdapter.itemCount);
    }

    @Test
    public void scrollingTheGridToItsLastLoadedMovieLoadsTheNextPage() throws Exception {
        // The same load must follow a scroll straight to index 79, the last loaded movie.
        home.contentList.smoothScrollToPosition(79);
        settle();
        assertEquals(count(m -> inTag(m, 1)), home.movieAdapter.itemCount);
    }

    @Test
    public void theFilterWindowFillsItsRowsAndAChoiceReloadsTheGridWithTheFilterKind() throws Exception {
        press(KeyEvent.KEYCODE_MENU);
        pick(home.popup.popup, R.id.main_menu_filter);
        FilterWindow filter = home.filterDialog;
        assertTrue(filter.popup.isShowing());
        // The category row holds one entry per catalogue category plus one leading entry.
        assertEquals(1 + cat.getAsJsonArray("categories").size(), filter.categoryAdapter.count);
        assertEquals("全部", filter.areaAdapter.getCategory(0).getName());
        assertEquals(41, filter.yearAdapter.count);
        View window = filter.popup.getContentView().getRootView();
        // Focus opens on the category row's first entry; DOWN moves to the area row, and RIGHT
        // moves to its second entry.
        assertEquals(0, focusedRow(filter.categoryRv));
        press(window, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, focusedRow(filter.areaRv));
        press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, focusedRow(filter.areaRv));
        String area = filter.areaAdapter.getCategory(1).getName();
        // CENTER applies that area and closes the window; the label becomes area(n), where n is
        // the catalogue count for that area, and the grid holds all n.
        press(window, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(!filter.popup.isShowing());
        int n = count(m -> m.get("area").getAsString().equals(area));
        assertEquals(area + "(" + n + ")", home.kindText.getText().toString());
        assertEquals("1/1页", home.pageText.getText().toString());
        assertEquals(n, home.movieAdapter.itemCount);
    }

    @Test
    public void theMenuOpensSearchAndFavouritesHistory() throws Exception {
        press(KeyEvent.KEYCODE_MENU);
        pick(home.popup.popup, R.id.main_menu_search);
        assertTrue(shown() instanceof SearchFragment);
        // After returning from search, CENTER on the tips view opens the same menu.
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();
        home.tipsText.requestFocusFromTouch();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(home.popup.popup.isShowing());
        pick(home.popup.popup, R.id.main_menu_fav_history);
        assertTrue(shown() instanceof DalreTixFragment);
    }

    private void chooseLanguage(int row) throws InterruptedException {
        // The language choice shows as a popup window, read as the latest one from the
        // application's shadow.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        View root = window.getContentView().getRootView();
        // Presses DOWN row times from the first entry, then CENTER.
        for (int i = 0; i < row; i++) press(root, KeyEvent.KEYCODE_DPAD_DOWN);
        press(root, KeyEvent.KEYCODE_DPAD_CENTER);
        // Choosing a language recreates the activity, so the controller holds a new instance and
        // the home fragment must be fetched again.
        assertNotSame(activity, controller.get());
        activity = controller.get();
        home = MainActivity.getMainKindFragment(activity);
        await(() -> home.movieAdapter.itemCount > 0);
    }

    private Locale locale() {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void theLanguageWindowAndMenuSaveTheLanguageAndRecreateTheActivityInIt() throws Exception {
        home.laugView.requestFocusFromTouch();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Row 1 of the window gives English; row 3, reached from the menu, gives zh-TW.
        chooseLanguage(1);
        assertEquals("en", locale().getLanguage());
        assertTrue(home.movieAdapter.itemCount > 0);
        press(KeyEvent.KEYCODE_MENU);
        pick(home.popup.popup, R.id.main_menu_language);
        chooseLanguage(3);
        assertEquals(Locale.forLanguageTag("zh-TW"), locale());
    }

    @Test
    public void theFilterRowsAddUpAndTheCategoryRowGivesTheCategory() throws Exception {
        press(KeyEvent.KEYCODE_MENU);
        pick(home.popup.popup, R.id.main_menu_filter);
        View window = home.filterDialog.popup.getContentView().getRootView();
        // Two RIGHTs along the category row reach entry 2, and CENTER applies it.
        press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(window, KeyEvent.KEYCODE_DPAD_CENTER);
        // The chosen category's kid is read so the matching count can be computed below.
        VODKind category = home.filterDialog.categoryAdapter.getCategory(2);
        press(KeyEvent.KEYCODE_MENU);
        pick(home.popup.popup, R.id.main_menu_filter);
        window = home.filterDialog.popup.getContentView().getRootView();
        // Reopened, the window takes DOWN and RIGHT to the second area; the label joins
        // category|area(n).
        press(window, KeyEvent.KEYCODE_DPAD_DOWN);
        press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
        String area = home.filterDialog.areaAdapter.getCategory(1).getName();
        press(window, KeyEvent.KEYCODE_DPAD_CENTER);
        // n counts movies matching both the category id and the area, so the two rows combine as
        // an AND.
        int n = count(m -> m.get("category").getAsInt() == category.getKid() && m.get("area").getAsString().equals(area));
        assertTrue(n > 0);
        assertEquals(category.getName() + "|" + area + "(" + n + ")", home.kindText.getText().toString());
        assertEquals(n, home.movieAdapter.itemCount);
    }

    @Test(timeout = 60000)
    public void aServerScanEndsWhenTheKindsTotalShrankPastItsCachedPages() throws Exception {
        // The saved kind claims a total of 200 in 3 cached pages with page index 2, written to the
        // database before the scan reads it.
        VODKind kind = home.kindLeftAdapter.kinds.get(0);
        kind.setTotalMovieNum(200);
        kind.setCachePageTotalNum(3);
        kind.setCachePageIndex(2);
        DBMgr.Ins().updateVodKind(kind);
        // The task runs on its own daemon thread, so a scan that loops does not keep the JVM
        // alive. join waits at most 10 s, and the thread must then be finished; the 60 s test
        // timeout bounds everything.
        Thread scan = new Thread(new VodDataManager.ScanMoviesForServerTask(VodDataManager.getInstance(), kind,
                activity, false, null, 3, ""));
        scan.setDaemon(true);
        scan.start();
        scan.join(10000);
        assertTrue(!scan.isAlive());
    }
}
