/*
 * Drives the favourites and history screen with remote keys over the app's database through
 * PaidApp, which start() builds for one account and stop() closes. Each test inserts favourites or
 * history rows with DBMgr from the shared catalogue, then open() swaps the fragment in and waits
 * for the expected item count with the left kind list focused. Key presses go through app.key.
 * shown(), toast() and confirm() read the grid's titles, read the latest toast, and press the
 * latest dialog's positive button, so assertions compare grid, labels and database.
 */
package app.dalretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.PaidApp.waitFor;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.vod.hd.R;
import com.data.db.cls.DBMgr;
import com.datas.VODMovie;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.PaidApp;

/** Favourites and history, driven by keys, over the app's own database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DalreTixFragmentTest {
    /**
     * Built in start() for account 80021 and closed in stop(), so each test gets its own app.
     */
    private PaidApp app;
    private DalreTixFragment f;
    /**
     * Catalogue movies in catalogue order; tests index into it both to insert rows and to build
     * the expected titles.
     */
    private List<VODMovie> all;

    @Before
    public void start() throws Exception {
        app = new PaidApp("80021");
        all = PaidApp.catalogue();
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** Opens the screen as the home screen's favourites button does, once n movies show. */
    private void open(int n) throws Exception {
        f = new DalreTixFragment();
        app.activity.changeFragment(f);
        // Assertions run only when all three hold: the adapter exists, its first load has the
        // expected count, and focus sits on the left kind list.
        waitFor(() -> f.contentAdapter != null && f.contentAdapter.itemCount == n && f.kindLeftList.hasFocus());
    }

    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        // Each adapter entry is cast to VODMovie, and the list keeps the grid's order, so equality
        // checks order as well.
        for (Object m : f.contentAdapter.movies) titles.add(((VODMovie) m).getTitle());
        return titles;
    }

    private static String toast() {
        // Returns null when no toast has been shown, so a comparison against an expected tip fails
        // instead of throwing.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Requires the latest dialog to be an AlertDialog; its positive button accepts the delete
     * confirmation.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theListsLoadPanesTakeTheArrowsAndAMovieOpensItsDetail() throws Exception {
        // Favourites are inserted as 0 then 1 and history as 2; the expected order [1, 0] below
        // shows the newest favourite first, and movie 2 must stay hidden until the history kind is
        // chosen.
        DBMgr.Ins().insertFavMovie(all.get(0));
        DBMgr.Ins().insertFavMovie(all.get(1));
        DBMgr.Ins().insertHistoryMovie(all.get(2));
        open(2);
        assertEquals(List.of(all.get(1).getTitle(), all.get(0).getTitle()), shown());
        // The kind label is the favourites name formatted with the count, here 2.
        assertEquals(app.activity.getString(R.string.fav_history_kind_fmt, app.activity.getString(R.string.fav_jl), 2),
                f.kindText.getText().toString());
        // DOWN on the left list switches to history, whose one movie replaces the grid; UP then
        // returns to the two favourites.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> shown().equals(List.of(all.get(2).getTitle())));
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> f.contentAdapter.itemCount == 2);

        // Each RIGHT moves one pane: left list, right list, grid; each LEFT moves one pane back.
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(f.kindRightList.hasFocus());
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(f.contentList.hasFocus());
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(f.kindRightList.hasFocus());
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(f.kindLeftList.hasFocus());
        // Two RIGHTs land on the grid's first item, which is all.get(1), so CENTER must open that
        // movie's detail, as the uuid check confirms.
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> app.activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof VodDetailFragment);
        VodDetailFragment detail = (VodDetailFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertEquals(all.get(1).getUuid(), detail.movie.getUuid());
    }

    @Test
    public void downNearTheEndLoadsTheNextPageAndTheEndsShowTheirTips() throws Exception {
        // 85 favourites give two pages: 80 on the first load and the last 5 after the paging
        // request.
        for (int i = 0; i < 85; i++) DBMgr.Ins().insertFavMovie(all.get(i));
        open(80);
        // the page label counts every favourite, not just the 80 of the first page
        assertEquals(app.activity.getString(R.string.main_page_fmt_new, 1, 85), f.pageText.getText().toString());
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // UP on the grid's first row is refused with the first-page tip.
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> app.activity.getString(R.string.first_page_tips).equals(toast()));
        // down to the last row; the press there asks for the next page, and a further press would cancel that load
        int before;
        // The loop stops when a press leaves selectedIndex unchanged or the count leaves 80, so no
        // further DOWN follows the press that starts the load.
        do {
            before = f.contentAdapter.selectedIndex;
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        } while (f.contentAdapter.selectedIndex != before && f.contentAdapter.itemCount == 80);
        waitFor(() -> f.contentAdapter.itemCount == 85);
        while (f.contentAdapter.selectedIndex < 84) app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(app.activity.getString(R.string.last_page_tips), toast());
    }

    @Test
    public void theSelectedMovieGivesItsGridRow() throws Exception {
        // Eight favourites fill exactly two rows of four.
        for (int i = 0; i < 8; i++) DBMgr.Ins().insertFavMovie(all.get(i));
        open(8);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // four columns: positions 0 to 3 are the first row, 7 is on the second
        int[] keys = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN};
        // Three RIGHTs move along row 1 from 0 to 3, then DOWN from 3 goes to 3 + 4 = 7; scrollPos
        // is the 1-based row, so 7 / 4 + 1 = 2.
        int[] positions = {0, 1, 2, 3, 7};
        int[] rows = {1, 1, 1, 1, 2};
        for (int i = 0; i < rows.length; i++) {
            // The first check runs before any key, on the initial selection at position 0.
            if (i > 0) app.key(keys[i - 1]);
            assertEquals(positions[i], f.contentAdapter.selectedIndex);
            assertEquals(rows[i], f.contentAdapter.scrollPos);
        }
    }

    @Test
    public void menuDeletesAMovieAndTheRightItemEmptiesTheList() throws Exception {
        for (int i = 0; i < 3; i++) DBMgr.Ins().insertFavMovie(all.get(i));
        open(3);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // MENU on the grid's first item, all.get(2) as the newest, asks to delete it; confirm()
        // accepts.
        app.key(KeyEvent.KEYCODE_MENU);
        confirm();
        // the reloaded page replaces the old one: no repeats, the first shown movie gone
        waitFor(() -> f.progressDialog == null && shown().equals(List.of(all.get(1).getTitle(), all.get(0).getTitle())));
        // The table agrees with the grid: 3 - 1 = 2 favourites.
        assertEquals(2, DBMgr.Ins().queryFavMovieNum());

        // LEFT goes back to the right list, where CENTER asks to empty the list; once confirmed,
        // grid and table both hold 0.
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        confirm();
        // Waiting for progressDialog to be null ensures the operation has finished before the
        // count is read.
        waitFor(() -> f.progressDialog == null && f.contentAdapter.itemCount == 0);
        assertEquals(0, DBMgr.Ins().queryFavMovieNum());
    }
}
