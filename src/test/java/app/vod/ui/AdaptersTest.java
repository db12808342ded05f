package app.vod.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Harness;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Activity activity = Harness.activity();
    private final Harness.Log log = new Harness.Log();

    private RecyclerView list(RecyclerView.Adapter<?> adapter, int orientation) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity, orientation, false));
        rv.setAdapter(adapter);
        return Harness.show(activity, rv);
    }

    /**
     * The texts of the first count items, each from the view with id textId (0: the item itself).
     */
    private static String texts(RecyclerView rv, int count, int textId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View v = Harness.item(rv, i);
            sb.append(i == 0 ? "" : "|").append(((TextView) (textId == 0 ? v : v.findViewById(textId))).getText());
        }
        return sb.toString();
    }

    private static int color(RecyclerView rv, int position, int textId) {
        View v = Harness.item(rv, position);
        return ((TextView) (textId == 0 ? v : v.findViewById(textId))).getCurrentTextColor();
    }

    @Test
    public void episodeNumberAdapterCountsDownAfterItsLabel() {
        EpisodeNumberAdapter adapter = new EpisodeNumberAdapter(120);
        adapter.firstLabel = "All";
        adapter.maxNumber = 2026;
        adapter.count = 4;
        adapter.selectedIndex = 2;
        adapter.addRvItemListener(log);
        RecyclerView rv = list(adapter, RecyclerView.HORIZONTAL);
        int text = R.id.vod_filter_category_item_text_v;

        assertEquals("All|2026|2025|2024", texts(rv, 4, text));
        assertEquals(Color.parseColor("#2cfcf9"), color(rv, 2, text));
        assertEquals(Color.WHITE, color(rv, 1, text));
        assertEquals(120, Harness.item(rv, 0).getWidth());
        assertEquals("click1 focus1 key1:20", Harness.events(rv, 1, log));

        new SelectEpisodeRunnable(adapter, 3).run();
        assertTrue(Harness.item(rv, 3).isFocused());
        assertSame(rv.findViewHolderForAdapterPosition(3), adapter.selectedHolder);
    }

    @Test
    public void fragmentLanguageMenuAdapterListsTheSupportedLanguages() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "menu").commitNow();
        FragmentLanguageMenuAdapter adapter = new FragmentLanguageMenuAdapter(fragment);
        adapter.addRvItemListener(log);
        RecyclerView rv = list(adapter, RecyclerView.VERTICAL);

        assertEquals("跟随系统|English|简体中文|繁體中文", texts(rv, 4, R.id.language_menu_item_v));
        assertEquals("sys", adapter.languageTags[0]);
        assertEquals("click3 focus3 key3:20", Harness.events(rv, 3, log));
    }
}
