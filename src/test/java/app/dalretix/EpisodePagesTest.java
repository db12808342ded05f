/*
 * Calls VodDetailFragment's group listener directly on hand-built adapters, with a movie of 95
 * episodes playing at position 85. The checks cover which episodes a group's page covers, and
 * where the playing mark and selection land.
 */
package app.dalretix;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.datas.VODMovie;
import com.datas.VODMovieDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.vod.ui.EpisodeListAdapter;
import app.vod.ui.JujiCategoryAdapter;

/** Episodes are paged 40 per group; a group's page marks the playing episode only when it holds it. */
@RunWith(RobolectricTestRunner.class)
public class EpisodePagesTest {
    @Test
    public void aGroupShowsItsFortyEpisodesOrTheRestAndMarksThePlayingOneInside() {
        VodDetailFragment f = new VodDetailFragment();
        f.groupAdapter = new JujiCategoryAdapter();
        f.episodeAdapter = new EpisodeListAdapter();
        new RecyclerView(RuntimeEnvironment.getApplication()).setAdapter(f.episodeAdapter);
        f.movie = new VODMovie();
        f.movie.setPlayPos(85);
        f.movieDetail = new VODMovieDetail();
        f.movieDetail.setPlayUrlNum(95);
        VodDetailFragment.GroupItemListener groups = new VodDetailFragment.GroupItemListener(f);

        // Group 2 starts at 2 * 40 = 80 and holds the remaining 95 - 80 = 15; 85 lies inside, so
        // focusPosition is 85 and selectedPosition is its offset 85 - 80 = 5.
        groups.onItemSelected(2);
        assertEquals(80, f.episodeAdapter.startIndex);
        assertEquals(15, f.episodeAdapter.getItemCount());
        assertEquals(85, f.episodeAdapter.focusPosition);
        assertEquals(5, f.episodeAdapter.selectedPosition);

        // Group 1 covers 40 to 79, a full 40; 85 lies outside, so focusPosition is -1 and the
        // selection falls to the first item.
        groups.onItemSelected(1);
        assertEquals(40, f.episodeAdapter.startIndex);
        assertEquals(40, f.episodeAdapter.getItemCount());
        assertEquals(-1, f.episodeAdapter.focusPosition);
        assertEquals(0, f.episodeAdapter.selectedPosition);
        // the group already shown is not loaded again
        f.movie.setPlayPos(45);
        groups.onItemSelected(1);
        assertEquals(-1, f.episodeAdapter.focusPosition);
    }
}
