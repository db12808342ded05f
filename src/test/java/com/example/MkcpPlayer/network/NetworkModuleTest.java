/*
 * Tests the shared NetworkModule and ProxyConfig singletons. A raw loopback socket server answers
 * only its second connection, which shows that a read timeout is retried exactly once, and that
 * the retry carries a DohRetryTag and the headers the HeadersInterceptor holds at that moment. The
 * remaining tests cover proxy port bounds and slash handling in makeUrl, and they restore any
 * global value they change.
 */
package com.example.MkcpPlayer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

public class NetworkModuleTest {
    @Test
    public void timeoutIsRetriedOnceTaggedWithTheCurrentHeaders() throws Exception {
        List<Socket> connections = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Answers only the second connection, echoing its request head; the others get no answer.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        synchronized (connections) {
                            connections.add(socket);
                        }
                        // Only the second connection is answered: the first one times out, so the
                        // answered request must be the retry. On the next call, connections 3 and
                        // 4 both stay silent.
                        if (connections.size() != 2) continue;
                        InputStream in = socket.getInputStream();
                        StringBuilder head = new StringBuilder();
                        while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.read());
                        byte[] body = head.toString().getBytes(StandardCharsets.ISO_8859_1);
                        // Connection: close, together with the socket being closed, stops the
                        // client from reusing this connection.
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: "
                                + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        socket.getOutputStream().write(body);
                        socket.close();
                    }
                } catch (Exception closed) {
                    // The test is over.
                }
            }).start();
            // The 500 ms read timeout makes a silent connection fail quickly enough to trigger the
            // retry.
            OkHttpClient client = NetworkModule.INSTANCE.getDirectClient().newBuilder()
                    .readTimeout(500, TimeUnit.MILLISECONDS).build();
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/a")
                    .header("X-B", "old").build();
            HeadersInterceptor headers = NetworkModule.INSTANCE.getHeadersInterceptor();
            headers.addHeaders(Map.of("X-A", "1", "X-B", "2"));
            // The echo holds X-B: 3 and no X-A, so this second call replaces the earlier map
            // instead of merging into it, and it also overrides the request's own X-B value.
            headers.addHeaders(Map.of("X-B", "3"));
            try (Response response = client.newCall(request).execute()) {
                String echoed = response.body().string();
                assertTrue(echoed, echoed.startsWith("GET /a HTTP/1.1") && echoed.contains("X-B: 3\r\n"));
                assertFalse(echoed.contains("X-A") || echoed.contains("old"));
                // The response's request is the retried one, and that request carries the retry
                // tag.
                assertNotNull(response.request().tag(DohRetryTag.class));
            } finally {
                // The interceptor is a process-wide singleton, so its headers are cleared even if
                // an assertion fails.
                headers.clearHeaders();
            }
            assertEquals(2, connections.size());

            // With no connection answered, the first attempt and one retry both time out and the
            // exception reaches the caller. A count of 4 proves there was one retry and no more.
            assertThrows(SocketTimeoutException.class, () -> client.newCall(request).execute());
            assertEquals(4, connections.size());
        }
    }

    @Test
    public void outOfRangePortsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> ProxyConfig.INSTANCE.assignProxyPort(49151));
        assertThrows(IllegalArgumentException.class, () -> ProxyConfig.INSTANCE.assignProxyPort(65536));
    }

    @Test
    public void makeUrlJoinsHostAndPathWithOneSlash() {
        String host = ProxyConfig.INSTANCE.getSAMPLE_HLS_HOST();
        try {
            // The host ends in a slash, yet paths with and without a leading slash both produce
            // exactly one slash, and a blank path gives null.
            ProxyConfig.INSTANCE.setSAMPLE_HLS_HOST("http://hls.example:15555/");
            assertEquals("http://hls.example:15555/vod/a.m3u8", ProxyConfig.INSTANCE.makeUrl("/vod/a.m3u8"));
            assertEquals("http://hls.example:15555/vod/a.m3u8", ProxyConfig.INSTANCE.makeUrl("vod/a.m3u8"));
            assertNull(ProxyConfig.INSTANCE.makeUrl(" "));
        } finally {
            ProxyConfig.INSTANCE.setSAMPLE_HLS_HOST(host);
        }
    }
}
