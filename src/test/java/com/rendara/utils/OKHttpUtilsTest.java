/*
 * Tests the OKHttpUtils singleton against a loopback HttpServer that echoes the request method,
 * Content-Type, X-Token and body. The singleton is initialised before each test and released after
 * it. The tests check that each helper sends the method, headers and encoding it should, and that
 * failures return null or an HttpResult with an error message.
 */
package com.rendara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.collection.ArrayMap;

import com.rendara.data.HttpResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OKHttpUtilsTest {
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {
        // Echoes "METHOD content-type x-token body"; /missing answers 404.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // getFirst gives null for an absent header, so the echo shows the literal word "null".
        server.createContext("/", ex -> {
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + ex.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // /missing still sends the echoed body along with its 404 status.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
        OKHttpUtils.getIns().initNetTools(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        OKHttpUtils.getIns().release();
        server.stop(0);
    }

    @Test
    public void requestMethodsSendWhatTheyAreGiven() {
        OKHttpUtils http = OKHttpUtils.getIns();
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("X-Token", "t1");
        ArrayMap<String, String> form = new ArrayMap<>();
        form.put("id", "a b&c");

        // getUrlStr returns the body even for a 404. The trailing space stands for the empty body.
        assertEquals("GET null null ", http.getUrlStr(url + "/missing"));
        assertEquals("GET null t1 ", http.getUrlStr(url, headers));
        assertEquals("POST application/json; charset=utf-8 null {\"a\":1}", http.getJsonUrlStr(url, "{\"a\":1}"));
        // This variant returns an HttpResult that keeps the status code, here 404, next to the
        // body.
        HttpResult result = http.getJsonUrlStrNew(url + "/missing", "{}");
        assertEquals(404, result.getCode());
        assertEquals("POST application/json; charset=utf-8 null {}", result.getResult());
        // A non-empty form map is posted url-encoded; the space becomes %20 and & becomes %26.
        assertEquals("POST application/x-www-form-urlencoded t1 id=a%20b%26c", http.getJsonUrlStr(url, headers, form));
        // An empty form map turns the call into a GET with no body.
        assertEquals("GET null t1 ", http.getJsonUrlStr(url, headers, new ArrayMap<>()));
    }

    @Test
    public void failuresGiveNullOrAnErrorResult() {
        OKHttpUtils http = OKHttpUtils.getIns();
        // With the server stopped, each connection fails. The string helpers return null, and the
        // result form reports code 0 with an error message.
        server.stop(0);
        assertNull(http.getUrlStr(url));
        assertNull(http.getJsonUrlStr(url, "{}"));
        HttpResult result = http.getJsonUrlStrNew(url, "{}");
        assertEquals(0, result.getCode());
        assertEquals(true, result.getErrMsg() != null);
    }
}
