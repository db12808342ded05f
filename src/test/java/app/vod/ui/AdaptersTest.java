/*
 * Drives each list, grid and filter adapter of the package under Robolectric, one test per
 * adapter. Each test puts an empty RecyclerView with a chosen layout manager into the activity,
 * builds the adapter on that view, and fills its data fields and item count by hand. It then
 * attaches the adapter and calls idle() before reading item texts, text colours, focus state and
 * the adapter's own selection fields. The listener log is compared with a fixed click, focus and
 * key record for one item position. The runnable and task classes are run directly against an
 * adapter to check where they leave focus and selection.
 */
package app.vod.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testing.Harness.events;
import static testing.Harness.idle;
import static testing.Harness.item;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.peldarel.scanning.library.ScanningView;
import com.views.MRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Harness;
import utils.MGridLayoutManager;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * JUnit builds a new instance for every test method, so these three fields are initialised
     * again for each test.
     */
    private final Activity activity = Harness.activity();
    /**
     * Registered on each adapter through addRvItemListener; what it records comes back as
     * space-separated strings such as the one log.take() returns.
     */
    private final Harness.Log log = new Harness.Log();
    /**
     * The colour expected on a selected or highlighted text, read from the app's resources rather
     * than written as a literal.
     */
    private final int highlight = activity.getColor(R.color.main_kind_text_color);

    /**
     * An empty list shown in the activity (the adapters read its parent when they are made).
     */
    private <T extends RecyclerView> T shown(T rv, RecyclerView.LayoutManager layout) {
        rv.setLayoutManager(layout);
        // Returns the view typed as the caller's own subclass, so MRecyclerView callers need no
        // cast.
        return Harness.show(activity, rv);
    }

    private RecyclerView list() {
        // Plain vertical list, used by the kind-style adapters and the language menu.
        return shown(new RecyclerView(activity), new LinearLayoutManager(activity));
    }

    private RecyclerView attach(RecyclerView rv, RecyclerView.Adapter<?> adapter) {
        rv.setAdapter(adapter);
        idle();
        // Returns the view so calls can be chained, as in attach(list(), adapter).
        return rv;
    }

    private static ArrayList<VODKind> kinds(int n) {
        ArrayList<VODKind> kinds = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            VODKind kind = new VODKind();
            // Only the first name holds a slash: MainKindAdapter is expected to show it as
            // "Movie\nFilm", while the other kind adapters show it unchanged.
            kind.setName(i == 0 ? "Movie/Film" : "K" + i);
            kinds.add(kind);
        }
        return kinds;
    }

    private static ArrayList<VODMovie> movies(int n, int firstPid) {
        ArrayList<VODMovie> movies = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            VODMovie movie = new VODMovie();
            // Pids count up from firstPid and titles from M0; for example movies(40, 100) gives
            // pids 100 to 139 and titles M0 to M39.
            movie.setPid(firstPid + i);
            movie.setTitle("M" + i);
            movies.add(movie);
        }
        return movies;
    }

    private static TextView text(RecyclerView rv, int position, int textId) {
        View v = item(rv, position);
        // An id of 0 means the item view itself is the TextView; otherwise the child with that id
        // is looked up, and the cast assumes it is a TextView.
        return (TextView) (textId == 0 ? v : v.findViewById(textId));
    }

    /**
     * The texts of the first count items, each from the view with id textId (0: the item itself).
     */
    private static String texts(RecyclerView rv, int count, int textId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The separator goes before every text but the first; for example a count of 2 yields
            // "M0|M1".
            sb.append(i == 0 ? "" : "|").append(text(rv, i, textId).getText());
        }
        return sb.toString();
    }

    private static boolean focused(RecyclerView rv, int position) {
        // hasFocus is also true when a descendant holds focus, so cards whose focus sits on a
        // child still count as focused.
        return item(rv, position).hasFocus();
    }

    /**
     * Focus on card a starts its light sweep; moving on to card b stops and resets it.
     */
    private static void assertSweep(RecyclerView rv, int a, int b) {
        // The light view is found by its tag, not by an id.
        ScanningView light = item(rv, a).findViewWithTag("scanning_view");
        item(rv, a).requestFocus();
        // Queued main-looper tasks are run one at a time until the view's animator field is set,
        // rather than running a fixed number of tasks.
        while (light.animator == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(light.animator.isRunning());
        item(rv, b).requestFocus();
        assertFalse(light.animator.isRunning());
        // A delta of 0 means stopping must put offset back to exactly initialOffset.
        assertEquals(light.initialOffset, light.offset, 0f);
    }

    @Test
    public void mainKindAdapterShowsKindsAndSelectsThem() {
        RecyclerView rv = list();
        MainKindAdapter adapter = new MainKindAdapter(rv);
        adapter.kinds = kinds(30);
        adapter.itemCount = 30;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        // MainKindAdapter turns the slash into a line break, so "Movie/Film" reads back as
        // "Movie\nFilm".
        assertEquals("Movie\nFilm|K1", texts(rv, 2, 0));
        assertEquals("click1 focus1 key1:20", events(rv, 1, log));
        // Position 25 of 30 items; after idle() it is expected both to be focused and to be stored
        // as selectedPosition.
        adapter.selectPosition(25);
        idle();
        assertTrue(focused(rv, 25));
        assertEquals(25, adapter.selectedPosition);

        // With descendants blocked, the restore task cannot focus an item, so only the highlight
        // colour on item 25 is expected.
        adapter.parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        new FocusRestoreTask(adapter).run();
        assertEquals(highlight, text(rv, 25, 0).getCurrentTextColor());
        adapter.parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Once focus is allowed again, the same task is expected to move focus to item 0.
        new FocusRestoreTask(adapter).run();
        idle();
        assertTrue(focused(rv, 0));
        // The log is expected to hold two focus events, for 25 and then for 0, with no clicks or
        // keys in between.
        assertEquals("focus25 focus0", log.take());
    }

    @Test
    public void kindAdapterHighlightsRestoresAndScrolls() {
        RecyclerView rv = list();
        KindAdapter adapter = new KindAdapter(rv);
        adapter.kinds = kinds(30);
        adapter.itemCount = 30;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        // Unlike MainKindAdapter, KindAdapter keeps the slash as it is.
        assertEquals("Movie/Film|K1", texts(rv, 2, 0));
        assertEquals("click2 focus2 key2:20", events(rv, 2, log));
        adapter.selectedIndex = 1;
        // highlightSelected reads selectedIndex, so setting the field first makes item 1 the one
        // that takes the highlight colour.
        adapter.highlightSelected();
        assertEquals(highlight, text(rv, 1, 0).getCurrentTextColor());
        adapter.restoreSelectedFocus();
        idle();
        // When restoreSelectedFocus puts focus back on the item, its text is expected to turn
        // white instead of keeping the highlight.
        assertEquals(Color.WHITE, text(rv, 1, 0).getCurrentTextColor());
        assertTrue(focused(rv, 1));
        // 28 of 30 items; after idle() it is expected to be focused.
        adapter.scrollToAndFocus(28);
        idle();
        assertTrue(focused(rv, 28));
        assertEquals("K28", adapter.getKind(28).getName());
        // getKind returns null, not an exception, for an index equal to the count.
        assertNull(adapter.getKind(30));

        // The runnable is expected to reset selectedIndex to 0 and to focus the first item.
        new KindRestoreRunnable(adapter).run();
        idle();
        assertTrue(focused(rv, 0));
        assertEquals(0, adapter.selectedIndex);
    }

    @Test
    public void dalreTixKindAdapterAndChannelSelectRunnable() {
        RecyclerView rv = list();
        DalreTixKindAdapter adapter = new DalreTixKindAdapter(rv);
        adapter.kinds = kinds(2);
        // This adapter takes its size from count rather than itemCount.
        adapter.count = 2;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        assertEquals("Movie/Film|K1", texts(rv, 2, 0));
        assertEquals("click1 focus1 key1:20", events(rv, 1, log));
        adapter.selectedPosition = 1;
        // getSelectedKind reads selectedPosition, so it returns the kind at index 1, "K1".
        assertEquals("K1", adapter.getSelectedKind().getName());
        adapter.updateSelectedTextColor();
        assertEquals(highlight, text(rv, 1, 0).getCurrentTextColor());

        // The focus check follows without idle(), so the runnable must focus item 0 synchronously
        // and reset selectedPosition to 0.
        new ChannelSelectRunnable(adapter).run();
        assertTrue(focused(rv, 0));
        assertEquals(0, adapter.selectedPosition);
    }

    @Test
    public void textKindAdapterAndItsRestoreRunnable() {
        RecyclerView rv = list();
        TextKindAdapter adapter = new TextKindAdapter(rv);
        adapter.texts = Arrays.asList("empty", "other");
        adapter.itemCount = 2;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        assertEquals("empty|other", texts(rv, 2, 0));
        assertEquals("click1 focus1 key1:20", events(rv, 1, log));
        adapter.selectedIndex = 1;
        adapter.highlightSelected();
        assertEquals(highlight, text(rv, 1, 0).getCurrentTextColor());
        // Focus is moved to item 0 first, so restoreSelectedFocus has to move it back to the
        // selected item 1.
        item(rv, 0).requestFocus();
        adapter.restoreSelectedFocus();
        idle();
        assertTrue(focused(rv, 1));

        // As with the other restore runnables, it is expected to reset to index 0 and focus the
        // first item, here without idle().
        new TextKindRestoreRunnable(adapter).run();
        assertTrue(focused(rv, 0));
        assertEquals(0, adapter.selectedIndex);
    }

    @Test
    public void keyboardAdapterDrawsIconKeysAndFocusesTheFirst() {
        RecyclerView rv = shown(new RecyclerView(activity), new GridLayoutManager(activity, 6));
        KeyboardAdapter adapter = new KeyboardAdapter(rv);
        adapter.keys = new String[]{"del", "empty", "A", "B"};
        adapter.keyCount = 4;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        // The first two keys are expected to show no text, which gives the two leading separators
        // in "||A|B"; the letter keys show themselves.
        assertEquals("||A|B", texts(rv, 4, 0));
        // The view type is a layout resource id: the T9 layout by default and the full layout once
        // fullLayout is set.
        assertEquals(R.layout.search_key_t9_item, adapter.getItemViewType(0));
        assertEquals("click2 focus2 key2:20", events(rv, 2, log));
        // With an argument of 3, item 0 is still the one expected to take focus.
        adapter.focusFirstItem(3);
        assertTrue(focused(rv, 0));
        adapter.fullLayout = true;
        assertEquals(R.layout.search_key_full_item, adapter.getItemViewType(0));
    }

    @Test
    public void movieGridAdapterShowsCardsFocusesAndSweeps() {
        MRecyclerView rv = shown(new MRecyclerView(activity), new GridLayoutManager(activity, 4));
        MovieGridAdapter adapter = new MovieGridAdapter(rv);
        ArrayList<VODMovie> page = movies(40, 100);
        // The adapter's own movies list is filled in place, and itemCount is set to match it
        // separately.
        adapter.movies.addAll(page);
        adapter.itemCount = 40;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        assertEquals("M0|M1", texts(rv, 2, R.id.main_movie_text_v));
        assertNotNull(((ImageView) item(rv, 0).findViewById(R.id.main_movie_img_v)).getDrawable());
        assertEquals("click1 focus1 key1:20", events(rv, 1, log));
        // The title of the item that was focused is expected to be in the selected state; item 0's
        // title is expected to lose it once focus moves on.
        assertTrue(text(rv, 1, R.id.main_movie_text_v).isSelected());
        assertSweep(rv, 0, 1);
        assertFalse(text(rv, 0, R.id.main_movie_text_v).isSelected());

        // Position 37 of 40; after idle() it is expected to be focused and stored as
        // focusedPosition.
        adapter.setFocusPosition(37);
        idle();
        assertTrue(focused(rv, 37));
        assertEquals(37, adapter.focusedPosition);
        // a new list goes back to the first card; the same list keeps the focused one
        new MovieListRefreshTask(adapter, page).run();
        idle();
        assertTrue(focused(rv, 0));
        adapter.setFocusPosition(5);
        new MovieListRefreshTask(adapter, page).run();
        assertEquals(5, adapter.focusedPosition);
        // An empty raw list is also run through the task; the test only requires that this does
        // not throw.
        new MovieListRefreshTask(adapter, new ArrayList()).run();
    }

    @Test
    public void movieAdapterFocusesTheClampedIndexAfterALoad() {
        MRecyclerView rv = shown(new MRecyclerView(activity), new MGridLayoutManager(activity));
        MovieAdapter adapter = new MovieAdapter(rv);
        adapter.movies.addAll(movies(6, 1));
        adapter.itemCount = 6;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        // The span count is not set here; the adapter is expected to read 4 from
        // MGridLayoutManager.
        assertEquals(4, adapter.spanCount);
        assertEquals("M0|M1", texts(rv, 2, R.id.main_movie_text_v));
        assertEquals("click5 focus5 key5:20", events(rv, 5, log));
        adapter.selectedIndex = 20;
        // selectedIndex 20 is past the 6 movies, so the load runnable with false is expected to
        // clamp it to the last index, 5. It should then focus and select that card and clear
        // firstLoad.
        new MovieLoadRunnable(adapter, false).run();
        assertEquals(5, adapter.selectedIndex);
        assertTrue(focused(rv, 5));
        assertTrue(text(rv, 5, R.id.main_movie_text_v).isSelected());
        assertFalse(adapter.firstLoad);
    }

    @Test
    public void searchMovieAdapterSelectsAndSweeps() {
        RecyclerView rv = shown(new RecyclerView(activity), new GridLayoutManager(activity, 4));
        SearchMovieAdapter adapter = new SearchMovieAdapter(rv);
        adapter.movies.addAll(movies(40, 1));
        adapter.itemCount = 40;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        assertEquals("M0|M1", texts(rv, 2, R.id.search_movie_text_v));
        assertEquals("click1 focus1 key1:20", events(rv, 1, log));
        // The sweep is checked on cards 2 and 3, which differ from the items used in the events
        // check.
        assertSweep(rv, 2, 3);
        // Position 38 of 40; it is expected to be focused and stored as selectedPosition.
        adapter.selectPosition(38);
        idle();
        assertTrue(focused(rv, 38));
        assertEquals(38, adapter.selectedPosition);
        // The reset task is expected to set selectedPosition back to 0.
        new FocusResetTask(adapter).run();
        assertEquals(0, adapter.selectedPosition);
    }

    @Test
    public void jujiCategoryAdapterMarksThePlayingGroup() {
        RecyclerView rv = shown(new RecyclerView(activity), new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        JujiCategoryAdapter adapter = new JujiCategoryAdapter();
        adapter.labels = Arrays.asList("1-40", "41-80", "81-90");
        adapter.count = 3;
        adapter.addRvItemListener(log);
        attach(rv, adapter);

        assertEquals("1-40|41-80|81-90", texts(rv, 3, 0));
        assertEquals("click2 focus2 key2:20", events(rv, 2, log));
        // Only the given index takes the highlight colour; the previously marked index goes back
        // to white, as the switch from 1 to 2 shows.
        adapter.setSourceIndex(1);
        assertEquals(highlight, text(rv, 1, 0).getCurrentTextColor());
        assertEquals(Color.WHITE, text(rv, 0, 0).getCurrentTextColor());
        adapter.setSourceIndex(2);
        assertEquals(Color.WHITE, text(rv, 1, 0).getCurrentTextColor());
        assertEquals(highlight, text(rv, 2, 0).getCurrentTextColor());
        // setSelection both focuses the item and stores its index as selectedIndex.
        adapter.setSelection(0);
        assertTrue(focused(rv, 0));
        assertEquals(0, adapter.selectedIndex);
    }

    @Test
    public void episodeListAdapterShowsAPageOfEpisodes() {
        RecyclerView rv = shown(new RecyclerView(activity), new GridLayoutManager(activity, 10));
        EpisodeListAdapter adapter = new EpisodeListAdapter();
        adapter.addRvItemListener(log);
        attach(rv, adapter);
        // Arguments (40, 45, 42) give labels 41 to 45, and a number n maps to position n − 40. So
        // 42 selects position 2, labelled 43, and setFocusPosition(43) highlights position 3.
        adapter.loadDatas(40, 45, 42);
        idle();

        assertEquals("41|42|43|44|45", texts(rv, 5, 0));
        assertEquals(2, adapter.selectedPosition);
        assertEquals(highlight, text(rv, 2, 0).getCurrentTextColor());
        assertEquals("click4 focus4 key4:20", events(rv, 4, log));
        adapter.setFocusPosition(43);
        assertEquals(highlight, text(rv, 3, 0).getCurrentTextColor());
        // setSelection(1) moves focus and selectedPosition to position 1 directly, without the
        // number offset.
        adapter.setSelection(1);
        assertTrue(focused(rv, 1));
        assertEquals(1, adapter.selectedPosition);
    }

    @Test
    public void filterCategoryAdapterShowsAndSelectsCategories() {
        RecyclerView rv = shown(new RecyclerView(activity), new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The constructor value is the item width that is checked later, 150.
        FilterCategoryAdapter adapter = new FilterCategoryAdapter(150);
        adapter.addRvItemListener(log);
        attach(rv, adapter);
        List<VODKind> kinds = kinds(3);
        // A copy is passed so that kinds keeps the original objects for the assertSame check
        // against getCategory.
        ArrayList<VODKind> shownKinds = new ArrayList<>(kinds);
        adapter.setCategories(shownKinds);
        // the same list again refreshes it and keeps its items
        adapter.setCategories(shownKinds);
        idle();
        // Passing the adapter's own list back leaves its size at 3, neither cleared nor doubled.
        assertEquals(3, shownKinds.size());
        int textId = R.id.vod_filter_category_item_text_v;

        assertEquals("Movie/Film|K1|K2", texts(rv, 3, textId));
        // Item 0 carries the colour the adapter gives its selected category; the
        // EpisodeNumberAdapter test shows the same colour on its selectedIndex.
        assertEquals(Color.parseColor("#2cfcf9"), text(rv, 0, textId).getCurrentTextColor());
        assertEquals(150, item(rv, 1).getWidth());
        assertEquals("click1 focus1 key1:20", events(rv, 1, log));
        assertTrue(text(rv, 1, textId).isSelected());
        // getCategory returns the stored object itself, and null for an index equal to the size.
        assertSame(kinds.get(2), adapter.getCategory(2));
        assertNull(adapter.getCategory(3));
        // The runnable is expected to focus item 2 and record that item's holder as
        // selectedHolder.
        new SelectItemRunnable(adapter, 2).run();
        assertTrue(focused(rv, 2));
        assertSame(rv.findViewHolderForAdapterPosition(2), adapter.selectedHolder);
    }

    @Test
    public void episodeNumberAdapterCountsDownAfterItsLabel() {
        RecyclerView rv = shown(new RecyclerView(activity), new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        EpisodeNumberAdapter adapter = new EpisodeNumberAdapter(120);
        adapter.firstLabel = "All";
        adapter.maxNumber = 2026;
        adapter.count = 4;
        adapter.selectedIndex = 2;
        adapter.addRvItemListener(log);
        attach(rv, adapter);
        int textId = R.id.vod_filter_category_item_text_v;

        // Item 0 shows firstLabel and item i shows maxNumber − (i − 1), which gives 2026, 2025 and
        // 2024 for i = 1 to 3.
        assertEquals("All|2026|2025|2024", texts(rv, 4, textId));
        // Only selectedIndex 2 takes the selected colour; its neighbours stay white.
        assertEquals(Color.parseColor("#2cfcf9"), text(rv, 2, textId).getCurrentTextColor());
        assertEquals(Color.WHITE, text(rv, 1, textId).getCurrentTextColor());
        assertEquals(120, item(rv, 0).getWidth());
        assertEquals("click1 focus1 key1:20", events(rv, 1, log));
        new SelectEpisodeRunnable(adapter, 3).run();
        assertTrue(focused(rv, 3));
        assertSame(rv.findViewHolderForAdapterPosition(3), adapter.selectedHolder);
    }

    @Test
    public void fragmentLanguageMenuAdapterListsTheSupportedLanguages() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already added when the adapter
        // is built from it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "menu").commitNow();
        FragmentLanguageMenuAdapter adapter = new FragmentLanguageMenuAdapter(fragment);
        adapter.addRvItemListener(log);
        RecyclerView rv = attach(list(), adapter);

        // The adapter supplies its own four entries; no list is filled in by the test.
        assertEquals("跟随系统|English|简体中文|繁體中文", texts(rv, 4, R.id.language_menu_item_v));
        assertEquals("sys", adapter.languageTags[0]);
        assertEquals("click3 focus3 key3:20", events(rv, 3, log));
    }
}
