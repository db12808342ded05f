/*
 * Exercises DBMgr and TranslationDBMgr under Robolectric: kinds, pages of movies, the shared
 * favourite and history row, played-URL progress and translation lookup. Small factories build the
 * test rows, and objects that would arrive through a Bundle are first sent through a Parcel. After
 * every test both managers are released.
 */
package com.data.db.cls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.datas.SrcName2Oth;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.query.TranslationQuery;

@RunWith(RobolectricTestRunner.class)
public class DBMgrTest {
    /**
     * Obtained once per test instance; closeDatabases releases it and TranslationDBMgr's instance
     * after every test.
     */
    private final DBMgr db = DBMgr.Ins();

    @After
    public void closeDatabases() {
        db.release();
        TranslationDBMgr.Ins().release();
    }

    private static VODKind kind(int pid, int kid, int sort, String name) {
        VODKind kind = new VODKind();
        kind.setPid(pid);
        kind.setKid(kid);
        kind.setSort(sort);
        kind.setName(name);
        return kind;
    }

    /** A movie as it comes through a Bundle: no database id. */
    private static VODMovie movie(int kid, int mid) {
        VODMovie movie = new VODMovie();
        movie.setKid(kid);
        // The pid is derived as kid × 10, so kid 1 gives pid 10, and url copies kid, pid and mid
        // from the movie.
        movie.setPid(kid * 10);
        movie.setMid(mid);
        movie.setTitle("m" + mid);
        return movie;
    }

    private static VODMovieUrl url(VODMovie movie, int index) {
        VODMovieUrl url = new VODMovieUrl();
        url.setKid(movie.getKid());
        url.setPid(movie.getPid());
        url.setMid(movie.getMid());
        url.setUrl("http://vod.example/" + movie.getMid() + "/" + index + ".m3u8");
        url.setUrlIndex(index);
        return url;
    }

    private static <T extends android.os.Parcelable> T throughParcel(T value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The rewind is needed because a Parcel reads from its current data position, which is the
        // end after writing.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private int playedUrls(VODMovie movie) {
        // Counts the played-URL rows stored for the movie.
        return db.queryPlayedMovieUrlsForVodMovie(movie).size();
    }

    @Test
    public void kindsAreReadByPidKidAndSort() {
        db.insertVodKinds(Arrays.asList(kind(10, 1, 2, "电影"), kind(11, 2, 1, "剧集"),
                kind(1, 0x7FFFFFFB, 0x7FFFFFFB, "热播"), kind(-4, -2, 0, "大陆"), kind(-4, -2, 3, "香港")));

        List<String> names = new ArrayList<>();
        for (VODKind k : db.queryVodKinds()) names.add(k.getName());
        // The expected order follows ascending sort, 0, 1, 2 and 3, with the largest sort value
        // last, whatever the pid.
        assertEquals(Arrays.asList("大陆", "剧集", "电影", "香港", "热播"), names);
        assertEquals("电影", db.queryVodKind(10, 1).getName());
        assertEquals("剧集", db.queryVodKindByPid(11).getName());
        assertEquals(2, db.queryVodKindsForPid(-4).size());
        // A pid and kid pair that matches no row yields null.
        assertNull(db.queryVodKind(10, 2));
    }

    @Test
    public void kindBackFromBundleReplacesItsRowWithItsPagingState() {
        // All three kinds share pid -4 and differ only by kid.
        db.insertVodKinds(Arrays.asList(kind(-4, -4, 0, "filter"), kind(-4, -2, 0, "大陆"), kind(-4, -3, 0, "国语")));
        VODKind shown = throughParcel(db.queryVodKind(-4, -4), VODKind.CREATOR);
        shown.setUiPageIndex(3);
        shown.setCachePageIndex(2);
        shown.setTotalMovieNum(170);
        db.insertOrReplaceVodKind(shown);
        db.clearVodKindCache();
        // Inserting the parcelled copy replaces the existing row instead of adding a fourth one.
        assertEquals(3, db.queryVodKinds().size());
        assertEquals(3, db.queryVodKind(-4, -4).getUiPageIndex());

        // paging state of a kind that shares its pid with other rows is updated too
        shown.setCachePageTotalNum(3);
        db.updateVodKind(shown);
        VODKind stored = db.queryVodKind(-4, -4);
        assertEquals(3, stored.getCachePageTotalNum());
        // updateVodKind keeps the paging values set before the earlier insert: a total of 170 and
        // a page index of 2.
        assertEquals(170, stored.getTotalMovieNum());
        assertEquals(2, stored.getCachePageIndex());
    }

    @Test
    public void aKindIsReadInPagesOf80Movies() {
        List<VODMovie> movies = new ArrayList<>();
        // 170 movies of kind 1 read in pages of 80 give 80, 80 and 10 rows, whose first mids are
        // 0, 80 and 160; page 3 is empty.
        for (int i = 0; i < 170; i++) movies.add(movie(1, i));
        movies.add(movie(2, 1000));
        db.insertOrReplaceVodMovies(movies);

        List<VODMovie> first = db.queryVodMoviesForKind(1, 0);
        assertEquals(80, first.size());
        assertEquals(0, first.get(0).getMid());
        assertEquals(80, db.queryVodMoviesForKind(1, 1).get(0).getMid());
        List<VODMovie> last = db.queryVodMoviesForKind(1, 2);
        assertEquals(10, last.size());
        assertEquals(160, last.get(0).getMid());
        assertTrue(db.queryVodMoviesForKind(1, 3).isEmpty());
        // The single kind-2 movie appears only under its own kid.
        assertEquals(1, db.queryVodMoviesForKind(2, 0).size());
    }

    @Test
    public void favouriteAndHistoryShareOneRowUntilBothAreRemoved() {
        VODMovie fav = movie(1, 1);
        // Every call below builds a new movie(1, 1), so the rows are matched by their values, not
        // by object identity.
        db.insertFavMovie(fav);
        db.insertHistoryMovie(movie(1, 1));
        db.insertPlayedMovieUrl(url(fav, 0));
        VODMovie row = db.queryVodMovieForOthDB(fav);
        // Both flags sit on one row rather than on two.
        assertTrue(row.getIsFav() && row.getIsHistory());
        assertEquals(1, db.queryFavMovieNum());
        assertEquals("m1", db.queryFavVodMovies(0).get(0).getTitle());

        db.delFavMovie(movie(1, 1));
        assertEquals(0, db.queryFavMovieNum());
        assertEquals(1, db.queryHistoryVodMovies().size());
        // The played URL stays while the movie is still in history.
        assertEquals(1, playedUrls(fav));
        db.delHistoryMovie(movie(1, 1));
        // Once neither flag remains, the row and its played URLs are both gone.
        assertNull(db.queryVodMovieForOthDB(fav));
        assertEquals(0, playedUrls(fav));

        VODMovie seen = movie(1, 2);
        db.insertHistoryMovie(seen);
        db.insertFavMovie(movie(1, 2));
        db.insertPlayedMovieUrl(url(seen, 0));
        // The reverse order: removing history first keeps the favourite and its URL.
        db.delHistoryMovie(movie(1, 2));
        assertEquals(0, db.queryHistoryMovieNum());
        assertEquals(1, db.queryFavVodMovies().size());
        assertEquals(1, playedUrls(seen));
        db.delFavMovie(movie(1, 2));
        assertNull(db.queryVodMovieForOthDB(seen));
        assertEquals(0, playedUrls(seen));
    }

    @Test
    public void emptyingFavouritesKeepsHistoryAndTheReverse() {
        VODMovie fav = movie(1, 1), seen = movie(1, 2), both = movie(1, 3);
        db.insertFavMovie(fav);
        db.insertHistoryMovie(seen);
        db.insertFavMovie(both);
        db.insertHistoryMovie(movie(1, 3));
        for (VODMovie m : Arrays.asList(fav, seen, both)) db.insertPlayedMovieUrl(url(m, 0));

        // Clearing favourites drops the favourite-only movie and its URL, but "both" keeps its URL
        // because it is still history.
        db.emptyFavMovies();
        assertEquals(0, db.queryFavMovieNum());
        assertEquals(2, db.queryHistoryMovieNum());
        assertEquals(0, playedUrls(fav));
        assertEquals(1, playedUrls(both));

        db.emptyHistoryMovies();
        assertEquals(0, db.queryHistoryMovieNum());
        // Clearing history then removes the last row, that of "both".
        assertNull(db.queryVodMovieForOthDB(both));
        assertEquals(0, playedUrls(seen) + playedUrls(both));
    }

    @Test
    public void playedUrlKeepsItsProgress() {
        VODMovie other = movie(2, 9);
        db.insertPlayedMovieUrl(url(other, 0));
        // Two URLs of another movie, so the later count is checked per movie.
        db.insertPlayedMovieUrl(url(other, 1));

        VODMovie movie = movie(1, 7);
        VODMovieDetail detail = new VODMovieDetail();
        detail.setPlayUrlNum(45);
        detail.setPageTitles(Arrays.asList("1-40", "41-45"));
        db.insertVodMovieDetail(detail);
        db.insertVodMovieUrls(Arrays.asList(url(movie, 0), url(movie, 1), url(movie, 2)));
        db.clearVodMovieDetailCache();
        assertEquals(Arrays.asList("1-40", "41-45"), db.queryVodMovieDetail().getPageTitles());

        // the URL read from data.db gets its own row in oth.db, whatever its data.db id
        movie.setPlayPos(1);
        // playPos 1 selects the URL with index 1.
        VODMovieUrl playing = db.queryVodMovieUrl(movie);
        assertEquals(1, playing.getUrlIndex());
        playing.setPlayProgress(5000);
        playing.setPlayTotalProgress(60000);
        db.insertPlayedMovieUrl(playing);
        VODMovieUrl shown = throughParcel(playing, VODMovieUrl.CREATOR);
        shown.setPlayProgress(7000);
        // Inserting again from a parcelled copy with new progress updates the same row: progress
        // 7000, the total of 60000 kept, and one row for the movie.
        db.insertPlayedMovieUrl(shown);

        VODMovieUrl played = db.queryPlayedMovieUrl(url(movie, 1));
        assertEquals(7000, played.getPlayProgress());
        assertEquals(60000, played.getPlayTotalProgress());
        assertEquals(1, playedUrls(movie));
        assertEquals(2, playedUrls(other));
    }

    @Test
    public void translationIsFoundBySourceTextAndLanguage() {
        TranslationDBMgr tdb = TranslationDBMgr.Ins();
        tdb.insertTranslationEntries(Arrays.asList(new TranslationEntry(null, "大陆", "en", "Mainland"),
                new TranslationEntry(null, "大陆", "ja", "大陸")));
        // A second entry for the same text and language replaces the first.
        tdb.insertTranslationEntries(Arrays.asList(new TranslationEntry(null, "大陆", "en", "Mainland China")));

        // Parameters are bound by index: 0 is the source text and 1 the language.
        TranslationQuery<TranslationEntry> query = tdb.getTranslationEntryQuery("", "");
        query.bind(0, "大陆");
        query.bind(1, "en");
        assertEquals("Mainland China", query.query().getTranslationText());
        query.bind(1, "fr");
        // No French entry exists, so the query returns null.
        assertNull(query.query());
    }

    @Test
    public void aNameMappingForAStoredSourceNameReplacesItsName() {
        for (String enName : new String[]{"Film", "Movies"}) {
            SrcName2Oth mapping = new SrcName2Oth();
            mapping.setSrcName("电影");
            mapping.setEnName(enName);
            db.insertSrcName2Oth(mapping);
        }
        // Both mappings share one source name; the later one, "Movies", is the one read back.
        assertEquals("Movies", db.querySrcName2OthForName("电影").getEnName());
    }
}
