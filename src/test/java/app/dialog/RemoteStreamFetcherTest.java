/*
 * Loads data through RemoteStreamFetcher from a local server and checks that the bytes arrive
 * unchanged. It also checks that the GlideUrl's header and the extra header map both reach the
 * server. Failures come back through the callback: a 404 as an HttpException carrying that status,
 * and a string that is no URL as an IllegalArgumentException.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Harness.Server;

@RunWith(RobolectricTestRunner.class)
public class RemoteStreamFetcherTest {
    /**
     * Fixed bytes the server returns and the test compares unchanged.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Loads url and returns the bytes it delivered, or the exception it failed with.
     */
    private static Object load(String url) throws Exception {
        // Completed by whichever callback fires, with either the bytes or an exception.
        CompletableFuture<Object> result = new CompletableFuture<>();
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("X-Url", "u").build());
        // Headers come from two places: the GlideUrl's own header and the map given to the
        // fetcher.
        RemoteStreamFetcher fetcher = new RemoteStreamFetcher(new OkHttpClient(), glideUrl,
                Collections.singletonMap("X-Token", "t1"));
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream data) {
                try {
                    // The stream is read inside the callback, before cleanup runs.
                    result.complete(data.readAllBytes());
                } catch (Exception e) {
                    result.complete(e);
                }
            }

            @Override
            public void onLoadFailed(Exception e) {
                result.complete(e);
            }
        });
        // Waits at most 10 s; if no callback fires, the test fails with a timeout.
        Object got = result.get(10, TimeUnit.SECONDS);
        // cleanup is called only after the result is in.
        fetcher.cleanup();
        return got;
    }

    @Test
    public void loadsAnImageWithItsHeadersAndReportsFailures() throws Exception {
        try (Server server = new Server(Collections.singletonMap("/poster.png", IMAGE))) {
            assertArrayEquals(IMAGE, (byte[]) load(server.url("/poster.png")));
            assertEquals("u", server.header("/poster.png", "X-Url"));
            assertEquals("t1", server.header("/poster.png", "X-Token"));

            Object missing = load(server.url("/none.png"));
            assertEquals(404, ((HttpException) missing).getStatusCode());
        }
        // Runs after the server is closed and needs no server.
        assertTrue(load("not a url") instanceof IllegalArgumentException);
    }
}
