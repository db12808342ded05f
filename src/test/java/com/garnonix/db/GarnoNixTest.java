/*
 * Tests the GarnoNix translator against a TranslateServer that is started once per class from
 * stubs/translate.json and stubs under target/stubs. Each test initialises the GarnoNix singleton
 * itself, and both GarnoNix and DBMgr are released after every test so that no state carries over.
 * The tests check the translation map, that the movie-detail and kind parsers store translated
 * text in the database, region-based host choice, and that assets are read back unchanged.
 */
package com.garnonix.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.data.db.cls.DBMgr;
import com.datas.VODMovie;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import app.vod.parser.KindParser;
import app.vod.parser.MovieDetailParser;
import translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class GarnoNixTest {
    private static TranslateServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class, and stopServer shuts it down after the last test.
        server = new TranslateServer("stubs/translate.json").start("target/stubs");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void release() {
        // Both singletons keep state between calls, so each test starts uninitialised.
        GarnoNix.Ins().release();
        DBMgr.Ins().release();
    }

    @Test
    public void translationReturnsTheTranslatedLinesAndTheDetailReadsThemBack() {
        GarnoNix.Ins().init(ctx, true, false);

        // The input lines are joined by the given separator, and the result maps each source line
        // to its translation.
        Map<String, String> lines = GarnoNix.Ins().translation("电影\n大陆/香港", "zh-CN", "en", "\n");

        assertEquals("Movies", lines.get("电影"));
        assertEquals("Mainland China/Hong Kong", lines.get("大陆/香港"));
        VODMovie movie = new VODMovie();
        movie.setUuid("u1");
        // Inserts movie u1 before saving the detail, whose item_uuid matches it. The stored detail
        // must hold the translated area, not the original text.
        DBMgr.Ins().insertVodMovies(Arrays.asList(movie));
        new MovieDetailParser().saveMovieDetail(ctx, movie,
                "{\"data\":{\"videos\":[{\"url\":\"http://v.example/1.m3u8\",\"item_uuid\":\"u1\",\"area\":\"大陆/香港\"}]}}");
        assertEquals("Mainland China/Hong Kong", DBMgr.Ins().queryVodMovieDetail().getArea());
    }

    @Test
    public void kindNamesAreTranslatedIntoTheAppLanguage() {
        GarnoNix.Ins().init(ctx, true, false);

        // Each tag name is translated before it is stored, and it is read back by its id and kind.
        KindParser.saveKinds(ctx, "{\"data\":{\"tags\":[{\"id\":1,\"name\":\"电视剧\",\"kind\":10,\"sort\":1},"
                + "{\"id\":2,\"name\":\"动作/喜剧\",\"kind\":20,\"sort\":2}]}}");

        assertEquals("TV Series", DBMgr.Ins().queryVodKind(1, 10).getName());
        assertEquals("Action/Comedy", DBMgr.Ins().queryVodKind(2, 20).getName());
    }

    @Test
    public void regionDetectionPicksTheInternationalHostOutsideChina() {
        GarnoNix.Ins().init(ctx, true, false);

        // myip answers the caller's loopback address, with no location in China.
        assertEquals("https://translate.google.com", GarnoNix.Ins().getBaseHost());
    }

    @Test
    public void assetsLongerThanOneChunkAreReadUnchanged() throws Exception {
        // The private reader is called through reflection and compared with the source asset
        // decoded as UTF-8. A file longer than one read chunk must come back without lost or
        // doubled bytes.
        Method read = GarnoNix.class.getDeclaredMethod("getFileContentForAssets", Context.class, String.class);
        read.setAccessible(true);

        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/js/google_tran.js")), StandardCharsets.UTF_8),
                read.invoke(GarnoNix.Ins(), ctx, "js/google_tran.js"));
    }
}
