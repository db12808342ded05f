/*
 * Feeds JSON answers to the kind, movie-list, movie-detail, filter and app-update parsers. It
 * checks what they store in DBMgr or keep on the parser. The list helper wraps movie entries in a
 * data object with a totalCount, and titles reduces movies to their titles so their order can be
 * compared. Input with missing keys, wrong types, nulls and truncated JSON is also covered, each
 * checked for its defaults or its failure.
 */
package app.vod.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.android.vod.hd.R;
import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.garnonix.db.cls.TranslationDBMgr;
import com.google.gson.JsonSyntaxException;
import com.rendara.utils.HostUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import filter.FilterParser;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        DBMgr.Ins().release();
        TranslationDBMgr.Ins().release();
    }

    private static String list(int total, String... movies) {
        return "{\"data\":{\"totalCount\":" + total + ",\"list\":[" + String.join(",", movies) + "]}}";
    }

    private static List<String> titles(List<VODMovie> movies) {
        List<String> titles = new ArrayList<>();
        for (VODMovie m : movies) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void kindsAreStoredWithAHotKindForATagThatHasOne() {
        // Only the first tag has have_hot 1, so only it gets a hot child kind; two tags plus one
        // hot kind make the three kinds counted below.
        KindParser.saveKinds(ctx, "{\"data\":{\"tags\":[{\"id\":1,\"name\":\"电影\",\"kind\":10,\"sort\":1,\"have_hot\":1},"
                + "{\"id\":2,\"name\":\"电视剧\",\"kind\":20,\"sort\":2}]}}");

        List<VODKind> kinds = DBMgr.Ins().queryVodKinds();
        assertEquals(3, kinds.size());
        assertEquals("电影", kinds.get(0).getName());
        // A kind's kid comes from the tag's kind field, not its id.
        assertEquals(10, kinds.get(0).getKid());
        assertEquals(-1, kinds.get(0).getUiPageIndex());
        // The hot kind is stored with the tag's kind value 10 as its pid.
        VODKind hot = DBMgr.Ins().queryVodKindsForPid(10).get(0);
        assertEquals(ctx.getString(R.string.kind_hot), hot.getName());
        assertEquals(0x7FFFFFFB, hot.getKid());
    }

    @Test
    public void aMovieListIsStoredPagedAndItsImagesJoinedToTheDataHost() {
        // Relative image paths are joined to this data host.
        HostUtil.Ins().setDataHosts(Arrays.asList("http://data.vodhost.example"));
        KindParser.saveKinds(ctx, "{\"data\":{\"tags\":[{\"id\":1,\"name\":\"电影\",\"kind\":10}]}}");
        VODKind kind = DBMgr.Ins().queryVodKind(1, 10);

        MovieListParser parser = new MovieListParser();
        parser.parseMovies(ctx, list(170, "{\"id\":5,\"name\":\"A\",\"img\":\"/img/a.jpg\",\"uuid\":\"u5\"}",
                "{\"id\":6,\"name\":\"B\",\"img\":\"http://cdn.example/b.jpg\",\"uuid\":\"u6\"}"), kind, true);

        List<VODMovie> stored = DBMgr.Ins().queryVodMoviesForKind(10, 0);
        assertEquals(Arrays.asList("A", "B"), titles(stored));
        // "/img/a.jpg" is appended to the data host, while B's absolute URL is kept as given.
        assertEquals("http://data.vodhost.example/img/a.jpg", stored.get(0).getImg());
        assertEquals("http://cdn.example/b.jpg", stored.get(1).getImg());
        VODKind paged = DBMgr.Ins().queryVodKind(1, 10);
        // The totalCount of 170 and the paging figures derived from it are written back to the
        // stored kind, with cache page index 1.
        assertEquals(170, paged.getTotalMovieNum());
        assertEquals(3, paged.getCachePageTotalNum());
        assertEquals(22, paged.getUiPageTotalNum());
        assertEquals(1, paged.getCachePageIndex());
    }

    @Test
    public void aDetailIsStoredWithItsEpisodeUrlsAndPageTitles() {
        VODMovie movie = new VODMovie();
        movie.setUuid("u5");
        movie.setTitle("A");
        movie.setKid(10);
        movie.setPid(1);
        movie.setMid(5);
        DBMgr.Ins().insertVodMovies(Arrays.asList(movie));
        StringBuilder videos = new StringBuilder();
        // 41 episode entries, numbered 0 to 40 in their URLs, all for u5 and area 大陆.
        for (int i = 0; i < 41; i++) {
            videos.append(i == 0 ? "" : ",").append("{\"url\":\"http://v.example/").append(i)
                    .append(".m3u8\",\"item_uuid\":\"u5\",\"area\":\"大陆\"}");
        }

        new MovieDetailParser().saveMovieDetail(ctx, movie, "{\"data\":{\"videos\":[" + videos + "]}}");

        // The title comes from the stored movie u5 and the area from the videos.
        VODMovieDetail detail = DBMgr.Ins().queryVodMovieDetail();
        assertEquals("A", detail.getTitle());
        assertEquals("大陆", detail.getArea());
        assertEquals(41, detail.getPlayUrlNum());
        // 41 episodes give one full group of 40 and a last group holding only episode 41.
        assertEquals(Arrays.asList("1-40", "41-41"), detail.getPageTitles());
        // Position 40 is zero-based: it is the 41st entry, whose URL ends 40.m3u8.
        movie.setPlayPos(40);
        assertEquals("http://v.example/40.m3u8", DBMgr.Ins().queryVodMovieUrl(movie).getUrl());
    }

    @Test
    public void aDetailOfAMovieNoLongerInTheCatalogueUsesTheMovieGiven() {
        VODMovie movie = new VODMovie();
        movie.setUuid("u9");
        movie.setTitle("Fav");
        // Movie u9 was never inserted, so the title comes from the movie passed in.
        new MovieDetailParser().saveMovieDetail(ctx, movie,
                "{\"data\":{\"videos\":[{\"url\":\"http://v.example/9.m3u8\",\"item_uuid\":\"u9\"}]}}");

        assertEquals("Fav", DBMgr.Ins().queryVodMovieDetail().getTitle());
    }

    @Test
    public void filterOptionsAreStoredWhereTheFilterReadsThem() {
        FilterParser.saveFilters(ctx, "{\"data\":{\"categories\":[{\"id\":3,\"name\":\"动作\"},{\"id\":4,\"name\":\"喜剧\"}],"
                + "\"areas\":[{\"name\":\"大陆\"},{\"name\":\"香港\"}],\"languages\":[{\"name\":\"国语\"}]}}");

        // Categories go under pid 0 in answer order, each kid taken from the category id.
        List<VODKind> categories = DBMgr.Ins().queryVodKindsForPid(0);
        assertEquals(2, categories.size());
        assertEquals("喜剧", categories.get(1).getName());
        assertEquals(4, categories.get(1).getKid());
        // Areas are read back under pid -4 and kid -2, languages under pid -4 and kid -3, each in
        // answer order.
        assertEquals("香港", DBMgr.Ins().queryVodKindsForPidKid(-4, -2).get(1).getName());
        assertEquals("国语", DBMgr.Ins().queryVodKindsForPidKid(-4, -3).get(0).getName());
    }

    @Test
    public void anUpdateIsFoundOnlyForThisPackageWithAHigherVersion() {
        AppUpdateParser parser = new AppUpdateParser();
        // Neither entry qualifies: one is another package, and the other has exactly the current
        // versionCode.
        String entries = "{\"url\":\"http://x/other.apk\",\"version\":\"99\",\"package_name\":\"com.other\"},"
                + "{\"url\":\"http://x/same.apk\",\"version\":\"" + parser.versionCode + "\",\"package_name\":\"com.android.vod.hd\"}";
        parser.parseJson("[" + entries + "]");
        assertNull(parser.updateUrl);

        // A bare 7 and an entry with an extra notes array are mixed in. The version given as a
        // number rather than a string still counts, and versionCode + 1 is higher.
        parser.parseJson("[" + entries + ",7,{\"url\":\"http://x/new.apk\",\"notes\":[1],\"version\":"
                + (parser.versionCode + 1) + ",\"package_name\":\"com.android.vod.hd\"}]");
        assertEquals("http://x/new.apk", parser.updateUrl);
    }

    @Test
    public void anUpdateEntryWithANullFieldOrAnAnswerWithoutArrayLeavesTheRestRead() {
        AppUpdateParser parser = new AppUpdateParser();
        // The entry with a null url is passed over and the next entry is still found.
        parser.parseJson("[{\"url\":null,\"version\":\"99\",\"package_name\":\"com.android.vod.hd\"},"
                + "{\"url\":\"http://x/new.apk\",\"version\":" + (parser.versionCode + 1) + ",\"package_name\":\"com.android.vod.hd\"}]");
        assertEquals("http://x/new.apk", parser.updateUrl);

        // An object and a plain string are not arrays, and neither clears the URL found before.
        parser.parseJson("{\"url\":\"http://x/other.apk\"}");
        parser.parseJson("\"none\"");
        assertEquals("http://x/new.apk", parser.updateUrl);
    }

    @Test
    public void missingKeysAndWrongTypesGiveTheDefaults() {
        VODKind kind = new VODKind();
        kind.setPid(1);
        kind.setKid(10);
        MovieListParser parser = new MovieListParser();
        // totalCount is a string here and year is null, and the entry has no name, img or content.
        parser.parseMovies(ctx, "{\"data\":{\"totalCount\":\"many\",\"list\":[{\"id\":7,\"year\":null}]}}", kind, true);
        VODMovie movie = parser.movies.get(0);
        assertEquals("", movie.getTitle());
        assertEquals("", movie.getImg());
        assertEquals("未知", movie.getYear());
        assertEquals("无", movie.getContent());
        // The unreadable totalCount leaves 0 on the kind.
        assertEquals(0, kind.getTotalMovieNum());

        // tags given as an object instead of an array stores no kinds.
        KindParser.saveKinds(ctx, "{\"data\":{\"tags\":{\"id\":1}}}");
        assertTrue(DBMgr.Ins().queryVodKinds().isEmpty());

        // A detail with no language field stores an empty language.
        new MovieDetailParser().saveMovieDetail(ctx, movie, "{\"data\":{\"videos\":[{\"url\":\"u\"}]}}");
        assertEquals("", DBMgr.Ins().queryVodMovieDetail().getLanguage());
    }

    @Test
    public void malformedJsonThrowsToTheKindCallerButLeavesNoUpdate() {
        try {
            // The JSON is cut off mid-array, and KindParser lets the JsonSyntaxException reach the
            // caller.
            KindParser.saveKinds(ctx, "{\"data\":{\"tags\":[");
            fail();
        } catch (JsonSyntaxException expected) {
        }
        AppUpdateParser parser = new AppUpdateParser();
        // AppUpdateParser does not throw on the truncated answer, and updateUrl stays unset.
        parser.parseJson("[{\"url\":\"http://x/new.apk\",\"version\":");
        assertNull(parser.updateUrl);
    }

    @Test
    public void searchResultsAreSortedByTitleLength() {
        VODKind search = new VODKind();
        // A kind with pid and kid -1 gets its results reordered.
        search.setPid(-1);
        search.setKid(-1);
        MovieListParser parser = new MovieListParser();
        parser.parseMovies(ctx, list(4, "{\"name\":\"ABCD\",\"uuid\":\"s1\"}", "{\"name\":\"XY\",\"uuid\":\"s2\"}",
                "{\"name\":\"A\",\"uuid\":\"s3\"}", "{\"name\":\"AB\",\"uuid\":\"s4\"}"), search, true);

        // Ordered by title length 1, 2, 2, 4; the two 2-letter titles keep their input order, so
        // XY comes before AB.
        assertEquals(Arrays.asList("A", "XY", "AB", "ABCD"), titles(parser.movies));
    }
}
