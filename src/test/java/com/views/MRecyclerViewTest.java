/*
 * Checks that in MRecyclerView with a four-column MGridLayoutManager, a DPAD move onto a row that
 * is not laid out yet scrolls to it and then notifies the select listener with that item's
 * position.
 */
package com.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;

import app.vod.ui.EpisodeNumberAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Harness;
import utils.MGridLayoutManager;

@RunWith(RobolectricTestRunner.class)
public class MRecyclerViewTest {
    @Test
    public void movingOntoARowNotLaidOutScrollsAndSelectsIt() {
        Activity activity = Harness.activity();
        MRecyclerView rv = new MRecyclerView(activity);
        MGridLayoutManager layout = new MGridLayoutManager(activity);
        rv.setLayoutManager(layout);
        EpisodeNumberAdapter adapter = new EpisodeNumberAdapter(100);
        // 200 items are far more than fit on screen, so rows below the last visible one are not
        // laid out.
        adapter.count = 200;
        rv.setAdapter(adapter);
        List<Integer> selected = new ArrayList<>();
        rv.addSelectListener(selected::add);
        Harness.show(activity, rv);

        int last = layout.findLastVisibleItemPosition();
        Harness.item(rv, 4).requestFocus();
        // Moving up from item 4 lands on a row already on screen, and no selection is recorded for
        // it.
        rv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        Harness.item(rv, last).requestFocus();
        // Moving down from the last visible item targets position last+4, one row further down,
        // which is not laid out yet. Idling lets the scroll finish and report the selection.
        rv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        Harness.idle();

        assertEquals(List.of(last + 4), selected);
        assertEquals(4, layout.getSpanCount());
    }
}
